/*
 * Bundles a BecomeADriverSignUpDetails object, a Company and a Locale into one mutable argument;
 * each field is set through its own setter, stores the reference it receives and defaults to null.
 */
package com.selnenix.core.dto;

import com.selnenix.core.model.BecomeADriverSignUpDetails;
import com.selnenix.core.model.Company;

import java.util.Locale;

public class SendBecomeADriverSignUpDetailsToClientDTO {

  private BecomeADriverSignUpDetails becomeADriverSignUpDetails;
  private Company company;
  private Locale locale;

  public void setBecomeADriverSignUpDetails(BecomeADriverSignUpDetails becomeADriverSignUpDetails) {
    this.becomeADriverSignUpDetails = becomeADriverSignUpDetails;
  }

  public void setCompany(Company company) {
    this.company = company;
  }

  public void setLocale(Locale locale) {
    this.locale = locale;
  }
}
