/*
 * Pairs a post code string with a company Locale in one holder; both start null.
 */
package com.selnenix.core.dto;

import java.util.Locale;

public class IsFullPostCodeDTO {

  private Locale companyLocale;
  private String postCode;

  public void setCompanyLocale(Locale companyLocale) {
    this.companyLocale = companyLocale;
  }

  public void setPostCode(String postCode) {
    this.postCode = postCode;
  }
}
