/*
 * Carries one read-only transaction id string, with no setter.
 */
package com.selnenix.core.model;

public class TransactionSequence {

  private String transId;

  public String getTransId() {
    return transId;
  }
}
