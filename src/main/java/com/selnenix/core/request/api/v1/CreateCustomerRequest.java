/*
 * Wraps one Customer model for a create request; it can be set but not read.
 */
package com.selnenix.core.request.api.v1;

import com.selnenix.core.model.Customer;

public class CreateCustomerRequest {

  private Customer customer;

  public void setCustomer(Customer customer) {
    this.customer = customer;
  }
}
