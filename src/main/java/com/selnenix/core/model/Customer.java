/*
 * Represents a customer record: name and contact fields, password and salt strings, promotion
 * opt-in flags, an IP address, a registration date, company and branch ids, a customer type,
 * country and language, plus a collection of Address objects. Setters store values as given, with
 * no validation, trimming or copying, so any format rules must be applied before they are called.
 */
package com.selnenix.core.model;

import java.util.Collection;

public class Customer {

  private Integer id;
  private String firstName;
  private String lastName;
  private String email;
  /**
   * Password and salt are both plain String fields; this class does no hashing or checking of
   * them, so the form they hold depends entirely on the caller.
   */
  private String password;
  private String salt;
  private String phone;
  /**
   * Boxed Booleans, so each opt-in can be null as well as true or false; unboxing a null throws
   * NullPointerException.
   */
  private Boolean promotionSms;
  private Boolean promotionEmail;
  private String ipAddress;
  /**
   * Registration date stored as a String, not a date type, so its format is set by whoever writes
   * it.
   */
  private String registrationDate;
  private Integer companyId;
  private Integer branchId;
  private String customerType;
  private String country;
  private String language;
  /**
   * The addresses collection is stored and returned by reference; callers share one mutable
   * collection with this object.
   */
  private Collection<Address> addresses;

  public Integer getId() {
    return id;
  }

  public String getFirstName() {
    return firstName;
  }

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public String getLastName() {
    return lastName;
  }

  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setSalt(String salt) {
    this.salt = salt;
  }

  public String getPhone() {
    return phone;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public void setPromotionSms(Boolean promotionSms) {
    this.promotionSms = promotionSms;
  }

  public void setPromotionEmail(Boolean promotionEmail) {
    this.promotionEmail = promotionEmail;
  }

  public String getIpAddress() {
    return ipAddress;
  }

  public void setIpAddress(String ipAddress) {
    this.ipAddress = ipAddress;
  }

  public void setRegistrationDate(String registrationDate) {
    this.registrationDate = registrationDate;
  }

  public void setCompanyId(Integer companyId) {
    this.companyId = companyId;
  }

  public void setBranchId(Integer branchId) {
    this.branchId = branchId;
  }

  public void setCustomerType(String customerType) {
    this.customerType = customerType;
  }

  public String getCountry() {
    return country;
  }

  public void setCountry(String country) {
    this.country = country;
  }

  public String getLanguage() {
    return language;
  }

  public void setLanguage(String language) {
    this.language = language;
  }

  public Collection<Address> getAddresses() {
    return addresses;
  }

  public void setAddresses(Collection<Address> addresses) {
    this.addresses = addresses;
  }
}
