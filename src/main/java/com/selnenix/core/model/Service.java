/*
 * One order type with an active flag, false when unset, and delivery and collection times as
 * nullable Integers.
 */
package com.selnenix.core.model;

public class Service {

  private String orderType;
  private boolean active;
  private Integer deliveryTime;
  private Integer collectionTime;

  public String getOrderType() {
    return orderType;
  }

  public boolean isActive() {
    return active;
  }

  public Integer getDeliveryTime() {
    return deliveryTime;
  }

  public Integer getCollectionTime() {
    return collectionTime;
  }
}
