/*
 * Models one branch: its identity and contact fields, address and coordinates, a time-zone string,
 * status flags, and collections of metadata, services, payment methods, discount rules, cuisine
 * types, sub-categories and delivery zones. Getters return the stored references directly, so a
 * caller that changes a returned collection changes the branch's own state. Only some fields have
 * setters; the rest can be read but not changed through this class.
 */
package com.selnenix.core.model;

import com.selnenix.core.rule.OrderDiscountRule;

import java.util.Collection;

public class Branch {

  private Integer id;
  private String name;
  private String phone;
  private String addressLine1;
  private String addressLine2;
  private String postCode;
  /**
   * Coordinates are stored as Strings, so any distance or map arithmetic must parse them first and
   * cope with null or malformed text.
   */
  private String latitude;
  private String longitude;
  /**
   * Time zone kept as a raw String identifier; it is not validated here.
   */
  private String timeZone;
  private String locationWebLogoUrl;
  private String orderConfirmationSetting;
  /**
   * These three flags are primitive booleans, so a branch whose flags were never set reads as not
   * active, not offline and not archived, rather than null.
   */
  private boolean active;
  private boolean offline;
  private boolean archive;
  /**
   * Boxed Boolean, unlike the flags above: getHasReviews can return null, and unboxing that into a
   * boolean throws NullPointerException.
   */
  private Boolean hasReviews;
  /**
   * Every collection field starts null until assigned; of these, only the metadata collection has
   * a setter in this class.
   */
  private Collection<LocationMetaData> locationMetaDatas;
  private Collection<Service> services;
  private Collection<PaymentMethod> paymentMethods;
  private Collection<OrderDiscountRule> orderDiscountRules;
  private Collection<CuisineType> cuisineTypes;
  private Collection<BusinessSubCategory> businessSubCategories;
  private Collection<DeliveryZone> deliveryZones;

  public Integer getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getPhone() {
    return phone;
  }

  public String getAddressLine1() {
    return addressLine1;
  }

  public String getAddressLine2() {
    return addressLine2;
  }

  public String getPostCode() {
    return postCode;
  }

  public String getLatitude() {
    return latitude;
  }

  public String getLongitude() {
    return longitude;
  }

  public String getTimeZone() {
    return timeZone;
  }

  public String getLocationWebLogoUrl() {
    return locationWebLogoUrl;
  }

  public String getOrderConfirmationSetting() {
    return orderConfirmationSetting;
  }

  public void setOrderConfirmationSetting(String orderConfirmationSetting) {
    this.orderConfirmationSetting = orderConfirmationSetting;
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public boolean isOffline() {
    return offline;
  }

  public void setOffline(boolean offline) {
    this.offline = offline;
  }

  public boolean isArchive() {
    return archive;
  }

  public void setArchive(boolean archive) {
    this.archive = archive;
  }

  public Boolean getHasReviews() {
    return hasReviews;
  }

  public Collection<LocationMetaData> getLocationMetaDatas() {
    return locationMetaDatas;
  }

  public void setLocationMetaDatas(Collection<LocationMetaData> locationMetaDatas) {
    this.locationMetaDatas = locationMetaDatas;
  }

  public Collection<Service> getServices() {
    return services;
  }

  public Collection<PaymentMethod> getPaymentMethods() {
    return paymentMethods;
  }

  public Collection<OrderDiscountRule> getOrderDiscountRules() {
    return orderDiscountRules;
  }

  public Collection<CuisineType> getCuisineTypes() {
    return cuisineTypes;
  }

  public Collection<BusinessSubCategory> getBusinessSubCategories() {
    return businessSubCategories;
  }

  public Collection<DeliveryZone> getDeliveryZones() {
    return deliveryZones;
  }
}
