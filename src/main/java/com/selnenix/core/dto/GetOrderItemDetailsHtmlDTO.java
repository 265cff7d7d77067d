package com.selnenix.core.dto;

import java.util.Locale;

public class GetOrderItemDetailsHtmlDTO {

  private Integer customerOrderId;
  private Locale customerLocale;
  private Locale companyLocale;

  public Integer getCustomerOrderId() {
    return customerOrderId;
  }

  public void setCustomerOrderId(Integer customerOrderId) {
    this.customerOrderId = customerOrderId;
  }

  public Locale getCustomerLocale() {
    return customerLocale;
  }

  public void setCustomerLocale(Locale customerLocale) {
    this.customerLocale = customerLocale;
  }

  public Locale getCompanyLocale() {
    return companyLocale;
  }

  public void setCompanyLocale(Locale companyLocale) {
    this.companyLocale = companyLocale;
  }
}
