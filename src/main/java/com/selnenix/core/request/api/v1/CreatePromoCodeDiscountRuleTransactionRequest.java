/*
 * Wraps an empty PromoCodeDiscountRuleTransaction as the body of a create request. It can be set
 * but not read, and it has no other fields.
 */
package com.selnenix.core.request.api.v1;

import com.selnenix.core.rule.transaction.PromoCodeDiscountRuleTransaction;

public class CreatePromoCodeDiscountRuleTransactionRequest {

  private PromoCodeDiscountRuleTransaction promoCodeDiscountRuleTransaction;

  public void setPromoCodeDiscountRuleTransaction(PromoCodeDiscountRuleTransaction promoCodeDiscountRuleTransaction) {
    this.promoCodeDiscountRuleTransaction = promoCodeDiscountRuleTransaction;
  }
}
