/*
 * Read-only language and country codes, plus a Boolean default flag that may be null.
 */
package com.selnenix.core.model;

public class LanguageLocale {

  private String language;
  private String country;
  private Boolean isDefault;

  public String getLanguage() {
    return language;
  }

  public String getCountry() {
    return country;
  }

  public Boolean getIsDefault() {
    return isDefault;
  }
}
