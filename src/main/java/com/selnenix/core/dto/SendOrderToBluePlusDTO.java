/*
 * Holds the same order data as SendOrderDTO (cart, company, branch, customer, order, payment
 * method and last-order date) but with a single Locale instead of separate company and customer
 * locales. Each setter stores the reference it receives, and unset fields stay null.
 */
package com.selnenix.core.dto;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.model.ShoppingCart;

import java.util.Locale;

public class SendOrderToBluePlusDTO {

  private ShoppingCart shoppingCart;
  private Company company;
  private Branch branch;
  private Customer customer;
  private CustomerOrder customerOrder;
  private PaymentMethod paymentMethod;
  /**
   * Kept as text rather than a date type, so any formatting is fixed by whoever sets it.
   */
  private String lastOrderDate;
  /**
   * One Locale covers the whole payload here; there is no separate company-side and customer-side
   * locale.
   */
  private Locale locale;

  public void setShoppingCart(ShoppingCart shoppingCart) {
    this.shoppingCart = shoppingCart;
  }

  public void setCompany(Company company) {
    this.company = company;
  }

  public void setBranch(Branch branch) {
    this.branch = branch;
  }

  public void setCustomer(Customer customer) {
    this.customer = customer;
  }

  public void setCustomerOrder(CustomerOrder customerOrder) {
    this.customerOrder = customerOrder;
  }

  public void setPaymentMethod(PaymentMethod paymentMethod) {
    this.paymentMethod = paymentMethod;
  }

  public void setLastOrderDate(String lastOrderDate) {
    this.lastOrderDate = lastOrderDate;
  }

  public void setLocale(Locale locale) {
    this.locale = locale;
  }
}
