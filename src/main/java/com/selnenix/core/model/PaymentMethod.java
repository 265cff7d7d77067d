package com.selnenix.core.model;

import java.math.BigDecimal;

public class PaymentMethod {

  private Integer id;
  private String orderType;
  private String paymentType;
  private BigDecimal surcharge;
  private Integer surchargeMode;
  private PaymentMethodIntegration paymentMethodIntegration;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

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

  public BigDecimal getSurcharge() {
    return surcharge;
  }

  public void setSurcharge(BigDecimal surcharge) {
    this.surcharge = surcharge;
  }

  public Integer getSurchargeMode() {
    return surchargeMode;
  }

  public void setSurchargeMode(Integer surchargeMode) {
    this.surchargeMode = surchargeMode;
  }

  public PaymentMethodIntegration getPaymentMethodIntegration() {
    return paymentMethodIntegration;
  }

  public void setPaymentMethodIntegration(PaymentMethodIntegration paymentMethodIntegration) {
    this.paymentMethodIntegration = paymentMethodIntegration;
  }
}
