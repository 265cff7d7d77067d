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

  public String getDate() {
    return date;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public Integer getPaymentMethodID() {
    return paymentMethodID;
  }

  public void setPaymentMethodID(Integer paymentMethodID) {
    this.paymentMethodID = paymentMethodID;
  }

  public Integer getCustomerID() {
    return customerID;
  }

  public void setCustomerID(Integer customerID) {
    this.customerID = customerID;
  }

  public String getCustomerOrderID() {
    return customerOrderID;
  }

  public void setCustomerOrderID(String customerOrderID) {
    this.customerOrderID = customerOrderID;
  }

  public String getClientSecret() {
    return clientSecret;
  }

  public void setClientSecret(String clientSecret) {
    this.clientSecret = clientSecret;
  }
}
