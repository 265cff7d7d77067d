/*
 * Stripe payment intent exchange. The caller sets the amount as a string, the date, the payment
 * method id, the customer id and the order id. It reads back the amount and the client secret. The
 * date and the ids have no getters.
 */
package com.selnenix.core.paymentgateway.stripe.model;

public class PaymentIntent {

  private String amount;
  private String date;
  private Integer paymentMethodID;
  private Integer customerID;
  private String customerOrderID;
  private String clientSecret;

  public String getAmount() {
    return amount;
  }

  public void setAmount(String amount) {
    this.amount = amount;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public void setPaymentMethodID(Integer paymentMethodID) {
    this.paymentMethodID = paymentMethodID;
  }

  public void setCustomerID(Integer customerID) {
    this.customerID = customerID;
  }

  public void setCustomerOrderID(String customerOrderID) {
    this.customerOrderID = customerOrderID;
  }

  public String getClientSecret() {
    return clientSecret;
  }
}
