package com.selnenix.core.dto;

import java.util.Locale;

public class IsFullPostCodeDTO {

  private Locale companyLocale;
  private String postCode;

  public Locale getCompanyLocale() {
    return companyLocale;
  }

  public void setCompanyLocale(Locale companyLocale) {
    this.companyLocale = companyLocale;
  }

  public String getPostCode() {
    return postCode;
  }

  public void setPostCode(String postCode) {
    this.postCode = postCode;
  }
}
