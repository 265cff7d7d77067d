/*
 * Wraps one Company for a create request; it can be set but not read.
 */
package com.selnenix.core.request.api.v1;

import com.selnenix.core.model.Company;

public class CreateCompanyRequest {

  private Company company;

  public void setCompany(Company company) {
    this.company = company;
  }
}
