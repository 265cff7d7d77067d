/*
 * Wraps an empty OrderDiscountRuleTransaction as the body of a create request. It can be set but
 * not read, and it has no other fields.
 */
package com.selnenix.core.request.api.v1;

import com.selnenix.core.rule.transaction.OrderDiscountRuleTransaction;

public class CreateOrderDiscountRuleTransactionRequest {

  private OrderDiscountRuleTransaction orderDiscountRuleTransaction;

  public void setOrderDiscountRuleTransaction(OrderDiscountRuleTransaction orderDiscountRuleTransaction) {
    this.orderDiscountRuleTransaction = orderDiscountRuleTransaction;
  }
}
