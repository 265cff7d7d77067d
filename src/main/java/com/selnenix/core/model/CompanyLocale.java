/*
 * Holds a company id with language and country strings; only country can be changed through a
 * setter, while id and language are read-only here.
 */
package com.selnenix.core.model;

public class CompanyLocale {

  private Integer companyId;
  private String language;
  private String country;

  public Integer getCompanyId() {
    return companyId;
  }

  public String getLanguage() {
    return language;
  }

  public String getCountry() {
    return country;
  }

  public void setCountry(String country) {
    this.country = country;
  }
}
