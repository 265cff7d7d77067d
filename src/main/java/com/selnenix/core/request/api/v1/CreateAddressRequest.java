/*
 * Wraps one Address for a create request; it can be set but not read.
 */
package com.selnenix.core.request.api.v1;

import com.selnenix.core.model.Address;

public class CreateAddressRequest {

  private Address address;

  public void setAddress(Address address) {
    this.address = address;
  }
}
