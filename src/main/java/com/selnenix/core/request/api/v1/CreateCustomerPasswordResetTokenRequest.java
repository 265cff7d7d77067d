/*
 * Write-only request carrying the customer id a reset token is for.
 */
package com.selnenix.core.request.api.v1;

public class CreateCustomerPasswordResetTokenRequest {

  private Integer customerId;

  public void setCustomerId(Integer customerId) {
    this.customerId = customerId;
  }
}
