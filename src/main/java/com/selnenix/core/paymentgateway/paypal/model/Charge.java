/*
 * Write-only charge request for the PayPal gateway. It carries the amount, the store's payment
 * method id, the customer and order ids, a date and time zone, an idempotency key, the payment
 * method nonce, the currency and device data. Every field has a setter but none has a getter, so
 * the values can only leave the object reflectively, for example through a JSON serialiser.
 */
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

  public void setAmount(BigDecimal amount) {
    this.amount = amount;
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

  public void setDate(String date) {
    this.date = date;
  }

  public void setTimeZone(String timeZone) {
    this.timeZone = timeZone;
  }

  public void setIdempotencyKey(String idempotencyKey) {
    this.idempotencyKey = idempotencyKey;
  }

  public void setPaymentMethodNonce(String paymentMethodNonce) {
    this.paymentMethodNonce = paymentMethodNonce;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  public void setDeviceData(String deviceData) {
    this.deviceData = deviceData;
  }
}
