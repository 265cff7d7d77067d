/*
 * Holds a customer order id and two separate Locale values, one customer-side and one
 * company-side, as a single argument object; all three stay null until set.
 */
package com.selnenix.core.dto;

import java.util.Locale;

public class GetOrderDetailsHtmlDTO {

  private Integer customerOrderId;
  private Locale customerLocale;
  private Locale companyLocale;

  public void setCustomerOrderId(Integer customerOrderId) {
    this.customerOrderId = customerOrderId;
  }

  public void setCustomerLocale(Locale customerLocale) {
    this.customerLocale = customerLocale;
  }

  public void setCompanyLocale(Locale companyLocale) {
    this.companyLocale = companyLocale;
  }
}
