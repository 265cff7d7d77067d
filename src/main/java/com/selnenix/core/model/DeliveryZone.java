/*
 * Read-only model of a delivery zone: a zip code with its two split parts, city, area, radius,
 * delivery fee and minimum delivery amount, the money and distance values held as BigDecimal.
 * There are no setters or constructor arguments, so the fields can only be filled reflectively,
 * for example by a JSON mapper; otherwise every getter returns null.
 */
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

  public String getFirstPartZipCode() {
    return firstPartZipCode;
  }

  public String getSecondPartZipCode() {
    return secondPartZipCode;
  }

  public String getCity() {
    return city;
  }

  public String getArea() {
    return area;
  }

  public BigDecimal getRadius() {
    return radius;
  }

  public BigDecimal getDeliveryFee() {
    return deliveryFee;
  }

  public BigDecimal getMinimumDelivery() {
    return minimumDelivery;
  }
}
