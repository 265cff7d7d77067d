/*
 * Pairs a StoreSignUpDetails object with a Company and a Locale as a single argument; each setter
 * stores the reference it receives, and unset fields stay null.
 */
package com.selnenix.core.dto;

import com.selnenix.core.model.Company;
import com.selnenix.core.model.StoreSignUpDetails;

import java.util.Locale;

public class SendStoreSignUpDetailsToClientDTO {

  private StoreSignUpDetails storeSignUpDetails;
  private Company company;
  private Locale locale;

  public void setStoreSignUpDetails(StoreSignUpDetails storeSignUpDetails) {
    this.storeSignUpDetails = storeSignUpDetails;
  }

  public void setCompany(Company company) {
    this.company = company;
  }

  public void setLocale(Locale locale) {
    this.locale = locale;
  }
}
