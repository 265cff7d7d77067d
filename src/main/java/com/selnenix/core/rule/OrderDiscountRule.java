/*
 * Read-only order discount rule. It holds an order type and a payment type, a charge mode, a
 * discount and a sub-total amount, an expiry date kept as text, nullable active and archive flags,
 * and a use-once flag. When unset, the primitive chargeMode and useOnceOnly default to 0 and
 * false, while the Boolean flags stay null.
 */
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

  public String getPaymentType() {
    return paymentType;
  }

  public int getChargeMode() {
    return chargeMode;
  }

  public BigDecimal getDiscount() {
    return discount;
  }

  public BigDecimal getSubTotal() {
    return subTotal;
  }

  public String getExpiryDate() {
    return expiryDate;
  }

  public Boolean getActive() {
    return active;
  }

  public Boolean getArchive() {
    return archive;
  }

  public boolean isUseOnceOnly() {
    return useOnceOnly;
  }
}
