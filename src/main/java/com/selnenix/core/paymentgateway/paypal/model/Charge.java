package com.selnenix.core.paymentgateway.paypal.model;

import java.math.BigDecimal;

public class Charge {

  private BigDecimal amount;
  private Integer paymentMethodID;
  private Integer customerID;
  private String customerOrderID;
  private String date;
  private String timeZone;
  private String idempotencyKey;
  private String paymentMethodNonce;
  private String currency;
  private String deviceData;

  public BigDecimal getAmount() {
    return amount;
  }

  public void setAmount(BigDecimal amount) {
    this.amount = amount;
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

  public String getDate() {
    return date;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public String getTimeZone() {
    return timeZone;
  }

  public void setTimeZone(String timeZone) {
    this.timeZone = timeZone;
  }

  public String getIdempotencyKey() {
    return idempotencyKey;
  }

  public void setIdempotencyKey(String idempotencyKey) {
    this.idempotencyKey = idempotencyKey;
  }

  public String getPaymentMethodNonce() {
    return paymentMethodNonce;
  }

  public void setPaymentMethodNonce(String paymentMethodNonce) {
    this.paymentMethodNonce = paymentMethodNonce;
  }

  public String getCurrency() {
    return currency;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  public String getDeviceData() {
    return deviceData;
  }

  public void setDeviceData(String deviceData) {
    this.deviceData = deviceData;
  }
}
