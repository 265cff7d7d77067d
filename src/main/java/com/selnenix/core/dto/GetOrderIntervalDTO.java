/*
 * Carries an order type string with a Collection of Service objects; the setter stores the
 * caller's collection reference as given rather than a copy.
 */
package com.selnenix.core.dto;

import com.selnenix.core.model.Service;

import java.util.Collection;

public class GetOrderIntervalDTO {

  private String orderType;
  private Collection<Service> services;

  public void setOrderType(String orderType) {
    this.orderType = orderType;
  }

  public void setServices(Collection<Service> services) {
    this.services = services;
  }
}
