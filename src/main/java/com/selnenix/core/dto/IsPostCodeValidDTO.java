/*
 * Holds a post code, a company Locale and a second search string together; each of the three
 * fields is null until its setter runs.
 */
package com.selnenix.core.dto;

import java.util.Locale;

public class IsPostCodeValidDTO {

  private Locale companyLocale;
  private String postCode;
  private String searchFor;

  public void setCompanyLocale(Locale companyLocale) {
    this.companyLocale = companyLocale;
  }

  public void setPostCode(String postCode) {
    this.postCode = postCode;
  }

  public void setSearchFor(String searchFor) {
    this.searchFor = searchFor;
  }
}
