package com.selnenix.core.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;

/**
 * The basket. It keeps the collection it is given (screens share it and edit it in place), so
 * count and value always reflect the items as they are now.
 */
public class ShoppingCart {

  private Collection<OrderItem> items = new ArrayList<>();

  public Collection<OrderItem> getItems() {
    return items;
  }

  public void setItems(Collection<OrderItem> items) {
    // Keeps the caller's collection itself; null is allowed and reads as an empty basket.
    this.items = items;
  }

  /**
   * The number of lines in the basket, not the sum of their quantities.
   */
  public int getItemCount() {
    return items == null ? 0 : items.size();
  }

  /**
   * The basket total: for each line, its quantity times the product price plus the prices of its
   * options (each chosen once). The options' own prices are read, as the order upload sets their
   * purchase sub-totals to zero. A missing price counts as zero.
   */
  public BigDecimal getValue() {
    BigDecimal value = BigDecimal.ZERO;
    if (items == null) {
      return value;
    }
    for (OrderItem item : items) {
      BigDecimal unit = BigDecimal.ZERO;
      if (item.getProduct() != null && item.getProduct().getPrice() != null) {
        unit = item.getProduct().getPrice();
      }
      if (item.getOrderItemOptions() != null) {
        for (OrderItemOption option : item.getOrderItemOptions()) {
          if (option.getOption() != null && option.getOption().getPrice() != null) {
            unit = unit.add(option.getOption().getPrice());
          }
        }
      }
      // Quantity multiplies the whole unit, options included. E.g. product 5.00, options 1.50 and
      // 0.50, quantity 2: (5.00 + 1.50 + 0.50) x 2 = 14.00.
      value = value.add(unit.multiply(BigDecimal.valueOf(item.getQuantity())));
    }
    return value;
  }

  /**
   * Empties the basket in place, so views built over getItems() see it empty.
   */
  public void clear() {
    if (items == null) {
      // A null collection gets a fresh list, so later calls see a non-null, empty basket.
      items = new ArrayList<>();
    } else {
      items.clear();
    }
  }
}
