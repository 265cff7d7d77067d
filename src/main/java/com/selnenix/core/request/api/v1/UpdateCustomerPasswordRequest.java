/*
 * Write-only request with a customer id and both the old and the new password for that customer's
 * change; it has no getters.
 */
package com.selnenix.core.request.api.v1;

public class UpdateCustomerPasswordRequest {

  private String oldPassword;
  private String newPassword;
  private Integer customerId;

  public void setOldPassword(String oldPassword) {
    this.oldPassword = oldPassword;
  }

  public void setNewPassword(String newPassword) {
    this.newPassword = newPassword;
  }

  public void setCustomerId(Integer customerId) {
    this.customerId = customerId;
  }
}
