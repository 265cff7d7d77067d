/*
 * Describes a company by id, name, a company-type string, a delivery-zone-type string, a logo URL,
 * one CompanyLocale and a collection of LanguageLocale entries. The type fields are plain Strings
 * with no checking in this class, and setters exist only for the two type strings and the locale.
 */
package com.selnenix.core.model;

import java.util.Collection;

public class Company {

  private Integer id;
  private String name;
  private String companyType;
  private String deliveryZoneType;
  private String locationWebLogoUrl;
  /**
   * A single CompanyLocale object, separate from the languageLocales collection; the getter and
   * setter hand over the same reference with no copy.
   */
  private CompanyLocale companyLocale;
  private Collection<LanguageLocale> languageLocales;

  public Integer getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getCompanyType() {
    return companyType;
  }

  public void setCompanyType(String companyType) {
    this.companyType = companyType;
  }

  public String getDeliveryZoneType() {
    return deliveryZoneType;
  }

  public void setDeliveryZoneType(String deliveryZoneType) {
    this.deliveryZoneType = deliveryZoneType;
  }

  public String getLocationWebLogoUrl() {
    return locationWebLogoUrl;
  }

  public CompanyLocale getCompanyLocale() {
    return companyLocale;
  }

  public void setCompanyLocale(CompanyLocale companyLocale) {
    this.companyLocale = companyLocale;
  }

  public Collection<LanguageLocale> getLanguageLocales() {
    return languageLocales;
  }
}
