/*
 * Declares an empty class for a promo code discount rule transaction.
 */
package com.selnenix.core.rule.transaction;

public class PromoCodeDiscountRuleTransaction {
}
