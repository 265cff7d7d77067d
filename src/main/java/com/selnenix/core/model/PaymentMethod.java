/*
 * A store's payment method: an order type, a payment type, a surcharge with an Integer surcharge
 * mode, and an optional processor integration. Only the payment type can be changed once loaded;
 * the surcharge mode's values are not interpreted here.
 */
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

  public String getOrderType() {
    return orderType;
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

  public Integer getSurchargeMode() {
    return surchargeMode;
  }

  public PaymentMethodIntegration getPaymentMethodIntegration() {
    return paymentMethodIntegration;
  }
}
