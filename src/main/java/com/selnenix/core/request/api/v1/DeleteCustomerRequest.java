/*
 * Write-only request pairing a customer id with a password, for deleting that account.
 */
package com.selnenix.core.request.api.v1;

public class DeleteCustomerRequest {

  private String password;
  private Integer customerId;

  public void setPassword(String password) {
    this.password = password;
  }

  public void setCustomerId(Integer customerId) {
    this.customerId = customerId;
  }
}
