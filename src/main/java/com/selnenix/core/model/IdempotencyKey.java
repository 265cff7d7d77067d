/*
 * Holds one string, customerDateCreated, readable but with no setter.
 */
package com.selnenix.core.model;

public class IdempotencyKey {

  private String customerDateCreated;

  public String getCustomerDateCreated() {
    return customerDateCreated;
  }
}
