/*
 * Gathers a Company, a Branch, a Customer and a Locale into one argument object; each setter
 * stores its reference as given, and unset fields remain null.
 */
package com.selnenix.core.dto;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.Customer;

import java.util.Locale;

public class SendPasswordDTO {

  private Company company;
  private Branch branch;
  private Customer customer;
  private Locale locale;

  public void setCompany(Company company) {
    this.company = company;
  }

  public void setBranch(Branch branch) {
    this.branch = branch;
  }

  public void setCustomer(Customer customer) {
    this.customer = customer;
  }

  public void setLocale(Locale locale) {
    this.locale = locale;
  }
}
