package com.selnenix.core.model;

import java.math.BigDecimal;

public class DeliveryZone {

  private String zipCode;
  private String firstPartZipCode;
  private String secondPartZipCode;
  private String city;
  private String area;
  private BigDecimal radius;
  private BigDecimal deliveryFee;
  private BigDecimal minimumDelivery;

  public String getZipCode() {
    return zipCode;
  }

  public void setZipCode(String zipCode) {
    this.zipCode = zipCode;
  }

  public String getFirstPartZipCode() {
    return firstPartZipCode;
  }

  public void setFirstPartZipCode(String firstPartZipCode) {
    this.firstPartZipCode = firstPartZipCode;
  }

  public String getSecondPartZipCode() {
    return secondPartZipCode;
  }

  public void setSecondPartZipCode(String secondPartZipCode) {
    this.secondPartZipCode = secondPartZipCode;
  }

  public String getCity() {
    return city;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public String getArea() {
    return area;
  }

  public void setArea(String area) {
    this.area = area;
  }

  public BigDecimal getRadius() {
    return radius;
  }

  public void setRadius(BigDecimal radius) {
    this.radius = radius;
  }

  public BigDecimal getDeliveryFee() {
    return deliveryFee;
  }

  public void setDeliveryFee(BigDecimal deliveryFee) {
    this.deliveryFee = deliveryFee;
  }

  public BigDecimal getMinimumDelivery() {
    return minimumDelivery;
  }

  public void setMinimumDelivery(BigDecimal minimumDelivery) {
    this.minimumDelivery = minimumDelivery;
  }
}
