/*
 * Holds one order: the customer and branch ids, a set of status and type strings, time and date
 * strings, and BigDecimal amounts for the subtotal, delivery charge, two kinds of discount, a
 * surcharge and a driver tip. It also holds one CustomerOrderAddress made of name/value fields, a
 * collection of CustomerOrderTax lines and a collection of OrderItem objects. The class does no
 * arithmetic; combining the amounts into a total is left to its users, and every setter simply
 * stores the reference it receives.
 */
package com.selnenix.core.model;

import java.math.BigDecimal;
import java.util.Collection;

public class CustomerOrder {

  private Integer id;
  private Integer customerId;
  private Integer branchId;
  private String transId;
  private String customerType;
  private String customerPhone;
  private String orderType;
  /**
   * Order time and date are separate Strings, so comparing or sorting orders by when they were
   * placed needs parsing and a shared format.
   */
  private String orderTime;
  private String orderDate;
  private String orderStatus;
  private String orderConfirmationStatus;
  private String paymentType;
  private String paymentGateway;
  private String sitePreference;
  private String specialInstructions;
  /**
   * Primitive boolean, so a new order reads as not pre-ordered; contrast firstCustomerOrder below,
   * which can be null.
   */
  private boolean preOrdered;
  /**
   * Boxed Boolean with three states: true, false, or null when never set.
   */
  private Boolean firstCustomerOrder;
  /**
   * All money fields are BigDecimal and start null, so code that sums them must handle null
   * explicitly, since BigDecimal.add(null) throws NullPointerException. Adding 20.00 and 2.50
   * gives exactly 22.50, where double arithmetic could drift. Compare amounts with compareTo
   * rather than equals: 2.5 and 2.50 have different scales, so equals reports them unequal.
   */
  private BigDecimal subTotal;
  private BigDecimal deliveryCharge;
  /**
   * Order-level and promo-code discounts are kept in separate fields, so each can be set and read
   * on its own.
   */
  private BigDecimal orderDiscount;
  private BigDecimal promoCodeDiscount;
  private BigDecimal surCharge;
  private BigDecimal driverTip;
  /**
   * A single address object for the order, held apart from any Address on the Customer; its
   * content is a collection of name/value pairs.
   */
  private CustomerOrderAddress customerOrderAddress;
  /**
   * Tax lines and order items are collections passed in and returned by reference; neither is
   * created here, so both are null until a setter runs.
   */
  private Collection<CustomerOrderTax> customerOrderTaxes;
  private Collection<OrderItem> orderItems;

  public Integer getId() {
    return id;
  }

  public Integer getCustomerId() {
    return customerId;
  }

  public void setCustomerId(Integer customerId) {
    this.customerId = customerId;
  }

  public Integer getBranchId() {
    return branchId;
  }

  public void setBranchId(Integer branchId) {
    this.branchId = branchId;
  }

  public String getTransId() {
    return transId;
  }

  public void setTransId(String transId) {
    this.transId = transId;
  }

  public void setCustomerType(String customerType) {
    this.customerType = customerType;
  }

  public String getCustomerPhone() {
    return customerPhone;
  }

  public void setCustomerPhone(String customerPhone) {
    this.customerPhone = customerPhone;
  }

  public String getOrderType() {
    return orderType;
  }

  public void setOrderType(String orderType) {
    this.orderType = orderType;
  }

  public String getOrderTime() {
    return orderTime;
  }

  public void setOrderTime(String orderTime) {
    this.orderTime = orderTime;
  }

  public String getOrderDate() {
    return orderDate;
  }

  public void setOrderDate(String orderDate) {
    this.orderDate = orderDate;
  }

  public String getOrderStatus() {
    return orderStatus;
  }

  public void setOrderStatus(String orderStatus) {
    this.orderStatus = orderStatus;
  }

  public String getOrderConfirmationStatus() {
    return orderConfirmationStatus;
  }

  public void setOrderConfirmationStatus(String orderConfirmationStatus) {
    this.orderConfirmationStatus = orderConfirmationStatus;
  }

  public String getPaymentType() {
    return paymentType;
  }

  public void setPaymentType(String paymentType) {
    this.paymentType = paymentType;
  }

  public void setPaymentGateway(String paymentGateway) {
    this.paymentGateway = paymentGateway;
  }

  public void setSitePreference(String sitePreference) {
    this.sitePreference = sitePreference;
  }

  public String getSpecialInstructions() {
    return specialInstructions;
  }

  public void setSpecialInstructions(String specialInstructions) {
    this.specialInstructions = specialInstructions;
  }

  public boolean isPreOrdered() {
    return preOrdered;
  }

  public void setPreOrdered(boolean preOrdered) {
    this.preOrdered = preOrdered;
  }

  public void setFirstCustomerOrder(Boolean firstCustomerOrder) {
    this.firstCustomerOrder = firstCustomerOrder;
  }

  public BigDecimal getSubTotal() {
    return subTotal;
  }

  public void setSubTotal(BigDecimal subTotal) {
    this.subTotal = subTotal;
  }

  public BigDecimal getDeliveryCharge() {
    return deliveryCharge;
  }

  public void setDeliveryCharge(BigDecimal deliveryCharge) {
    this.deliveryCharge = deliveryCharge;
  }

  public BigDecimal getOrderDiscount() {
    return orderDiscount;
  }

  public void setOrderDiscount(BigDecimal orderDiscount) {
    this.orderDiscount = orderDiscount;
  }

  public BigDecimal getPromoCodeDiscount() {
    return promoCodeDiscount;
  }

  public void setPromoCodeDiscount(BigDecimal promoCodeDiscount) {
    this.promoCodeDiscount = promoCodeDiscount;
  }

  public BigDecimal getSurCharge() {
    return surCharge;
  }

  public void setSurCharge(BigDecimal surCharge) {
    this.surCharge = surCharge;
  }

  public BigDecimal getDriverTip() {
    return driverTip;
  }

  public void setDriverTip(BigDecimal driverTip) {
    this.driverTip = driverTip;
  }

  public CustomerOrderAddress getCustomerOrderAddress() {
    return customerOrderAddress;
  }

  public void setCustomerOrderAddress(CustomerOrderAddress customerOrderAddress) {
    this.customerOrderAddress = customerOrderAddress;
  }

  public Collection<CustomerOrderTax> getCustomerOrderTaxes() {
    return customerOrderTaxes;
  }

  public void setCustomerOrderTaxes(Collection<CustomerOrderTax> customerOrderTaxes) {
    this.customerOrderTaxes = customerOrderTaxes;
  }

  public Collection<OrderItem> getOrderItems() {
    return orderItems;
  }

  public void setOrderItems(Collection<OrderItem> orderItems) {
    this.orderItems = orderItems;
  }
}
