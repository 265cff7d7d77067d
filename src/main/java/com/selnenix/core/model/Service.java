package com.selnenix.core.model;

public class Service {

  private String orderType;
  private boolean active;
  private Integer deliveryTime;
  private Integer collectionTime;

  public String getOrderType() {
    return orderType;
  }

  public void setOrderType(String orderType) {
    this.orderType = orderType;
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public Integer getDeliveryTime() {
    return deliveryTime;
  }

  public void setDeliveryTime(Integer deliveryTime) {
    this.deliveryTime = deliveryTime;
  }

  public Integer getCollectionTime() {
    return collectionTime;
  }

  public void setCollectionTime(Integer collectionTime) {
    this.collectionTime = collectionTime;
  }
}
