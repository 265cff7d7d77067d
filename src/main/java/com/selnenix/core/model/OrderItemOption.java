/*
 * One chosen option on a basket line, with the option itself, the option and option group it sits
 * under, a quantity and a purchase sub-total. ShoppingCart.getValue reads only the option's own
 * price, once per line unit.
 */
package com.selnenix.core.model;

import java.math.BigDecimal;

public class OrderItemOption {

  private Option option;
  private Option parentOption;
  private OptionGroup parentOptionGroup;
  /**
   * Has a setter but no getter, so ShoppingCart cannot use it and counts each option once.
   */
  private Integer quantity;
  /**
   * Kept alongside the option's price but not used by ShoppingCart's total.
   */
  private BigDecimal purchaseSubTotal;

  public Option getOption() {
    return option;
  }

  public void setOption(Option option) {
    this.option = option;
  }

  public Option getParentOption() {
    return parentOption;
  }

  public void setParentOption(Option parentOption) {
    this.parentOption = parentOption;
  }

  public OptionGroup getParentOptionGroup() {
    return parentOptionGroup;
  }

  public void setParentOptionGroup(OptionGroup parentOptionGroup) {
    this.parentOptionGroup = parentOptionGroup;
  }

  public void setQuantity(Integer quantity) {
    this.quantity = quantity;
  }

  public BigDecimal getPurchaseSubTotal() {
    return purchaseSubTotal;
  }

  public void setPurchaseSubTotal(BigDecimal purchaseSubTotal) {
    this.purchaseSubTotal = purchaseSubTotal;
  }
}
