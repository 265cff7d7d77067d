package com.selnenix.core.rule;

import java.math.BigDecimal;

public class OrderDiscountRule {

  private String orderType;
  private String paymentType;
  private int chargeMode;
  private BigDecimal discount;
  private BigDecimal subTotal;
  private String expiryDate;
  private Boolean active;
  private Boolean archive;
  private boolean useOnceOnly;

  public String getOrderType() {
    return orderType;
  }

  public void setOrderType(String orderType) {
    this.orderType = orderType;
  }

  public String getPaymentType() {
    return paymentType;
  }

  public void setPaymentType(String paymentType) {
    this.paymentType = paymentType;
  }

  public int getChargeMode() {
    return chargeMode;
  }

  public void setChargeMode(int chargeMode) {
    this.chargeMode = chargeMode;
  }

  public BigDecimal getDiscount() {
    return discount;
  }

  public void setDiscount(BigDecimal discount) {
    this.discount = discount;
  }

  public BigDecimal getSubTotal() {
    return subTotal;
  }

  public void setSubTotal(BigDecimal subTotal) {
    this.subTotal = subTotal;
  }

  public String getExpiryDate() {
    return expiryDate;
  }

  public void setExpiryDate(String expiryDate) {
    this.expiryDate = expiryDate;
  }

  public Boolean getActive() {
    return active;
  }

  public void setActive(Boolean active) {
    this.active = active;
  }

  public Boolean getArchive() {
    return archive;
  }

  public void setArchive(Boolean archive) {
    this.archive = archive;
  }

  public boolean isUseOnceOnly() {
    return useOnceOnly;
  }

  public void setUseOnceOnly(boolean useOnceOnly) {
    this.useOnceOnly = useOnceOnly;
  }
}
