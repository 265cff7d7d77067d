package com.selnenix.core.paymentgateway.stripe.model;

public class Customer {

  private String id;
  private String email;
  private Integer paymentMethodID;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public Integer getPaymentMethodID() {
    return paymentMethodID;
  }

  public void setPaymentMethodID(Integer paymentMethodID) {
    this.paymentMethodID = paymentMethodID;
  }
}
