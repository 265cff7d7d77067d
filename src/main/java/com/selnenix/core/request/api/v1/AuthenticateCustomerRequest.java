/*
 * Write-only login request carrying a user name, a password and a company id, with no getters.
 */
package com.selnenix.core.request.api.v1;

public class AuthenticateCustomerRequest {

  private String userName;
  private String password;
  private Integer companyId;

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setCompanyId(Integer companyId) {
    this.companyId = companyId;
  }
}
