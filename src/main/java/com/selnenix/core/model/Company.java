package com.selnenix.core.model;

import java.util.Collection;
import java.util.Locale;

public class Company {

  private Integer id;
  private String name;
  private String companyType;
  private String deliveryZoneType;
  private String locationWebLogoUrl;
  private CompanyLocale companyLocale;
  private Collection<LanguageLocale> languageLocales;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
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

  public void setLocationWebLogoUrl(String locationWebLogoUrl) {
    this.locationWebLogoUrl = locationWebLogoUrl;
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

  public void setLanguageLocales(Collection<LanguageLocale> languageLocales) {
    this.languageLocales = languageLocales;
  }
}
