/*
 * One basket line: a product, a quantity and the options chosen for it. ShoppingCart reads all
 * three to price the line.
 */
package com.selnenix.core.model;

import java.util.ArrayList;
import java.util.Collection;

public class OrderItem {

  /**
   * A primitive int, so an unset line has quantity 0 and adds nothing to the cart value.
   */
  private int quantity;
  private Product product;
  /**
   * Starts as an empty list so a new line can take options without a null check; the setter can
   * still replace it with null, which ShoppingCart skips.
   */
  private Collection<OrderItemOption> orderItemOptions = new ArrayList<>();

  public int getQuantity() {
    return quantity;
  }

  public void setQuantity(int quantity) {
    this.quantity = quantity;
  }

  public Product getProduct() {
    return product;
  }

  public void setProduct(Product product) {
    this.product = product;
  }

  public Collection<OrderItemOption> getOrderItemOptions() {
    return orderItemOptions;
  }

  public void setOrderItemOptions(Collection<OrderItemOption> orderItemOptions) {
    this.orderItemOptions = orderItemOptions;
  }
}
