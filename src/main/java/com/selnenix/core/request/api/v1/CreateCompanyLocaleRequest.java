/*
 * Wraps one CompanyLocale as the body of a create request; it can be set but not read.
 */
package com.selnenix.core.request.api.v1;

import com.selnenix.core.model.CompanyLocale;

public class CreateCompanyLocaleRequest {

  private CompanyLocale companyLocale;

  public void setCompanyLocale(CompanyLocale companyLocale) {
    this.companyLocale = companyLocale;
  }
}
