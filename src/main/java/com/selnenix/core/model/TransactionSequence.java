package com.selnenix.core.model;

public class TransactionSequence {

  private String transId;

  public String getTransId() {
    return transId;
  }

  public void setTransId(String transId) {
    this.transId = transId;
  }
}
