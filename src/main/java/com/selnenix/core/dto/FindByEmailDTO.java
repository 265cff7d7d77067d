/*
 * Pairs an email string with an Integer company id; unset fields remain null.
 */
package com.selnenix.core.dto;

public class FindByEmailDTO {

  private String email;
  private Integer companyId;

  public void setEmail(String email) {
    this.email = email;
  }

  public void setCompanyId(Integer companyId) {
    this.companyId = companyId;
  }
}
