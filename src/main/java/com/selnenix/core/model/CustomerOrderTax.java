/*
 * Records one tax line on an order: the order type it applies to, a charge mode, a BigDecimal
 * rate, a label and a tax amount. Rate and amount are stored side by side; the class does not
 * derive one from the other, so keeping them consistent is up to the caller.
 */
package com.selnenix.core.model;

import java.math.BigDecimal;

public class CustomerOrderTax {

  private String orderType;
  /**
   * Charge mode is a primitive int, so a line whose mode was never set reads as 0 rather than
   * null; its values are not interpreted in this class.
   */
  private int chargeMode;
  private BigDecimal rate;
  private String taxLabel;
  private BigDecimal taxAmount;

  public String getOrderType() {
    return orderType;
  }

  public void setOrderType(String orderType) {
    this.orderType = orderType;
  }

  public int getChargeMode() {
    return chargeMode;
  }

  public void setChargeMode(int chargeMode) {
    this.chargeMode = chargeMode;
  }

  public BigDecimal getRate() {
    return rate;
  }

  public void setRate(BigDecimal rate) {
    this.rate = rate;
  }

  public String getTaxLabel() {
    return taxLabel;
  }

  public void setTaxLabel(String taxLabel) {
    this.taxLabel = taxLabel;
  }

  public BigDecimal getTaxAmount() {
    return taxAmount;
  }

  public void setTaxAmount(BigDecimal taxAmount) {
    this.taxAmount = taxAmount;
  }
}
