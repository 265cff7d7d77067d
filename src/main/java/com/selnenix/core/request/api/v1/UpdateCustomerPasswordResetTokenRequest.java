/*
 * Wraps an empty CustomerPasswordResetToken model as the body of an update request. It can be set
 * but not read.
 */
package com.selnenix.core.request.api.v1;

import com.selnenix.core.model.CustomerPasswordResetToken;

public class UpdateCustomerPasswordResetTokenRequest {

  private CustomerPasswordResetToken customerPasswordResetToken;

  public void setCustomerPasswordResetToken(CustomerPasswordResetToken customerPasswordResetToken) {
    this.customerPasswordResetToken = customerPasswordResetToken;
  }
}
