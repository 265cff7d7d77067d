package com.selnenix.core.paymentgateway.stripe.model;

public class PaymentMethod {

  private String id;
  /**
   * Null when absent; check it before reading brand or last4.
   */
  private Card card;
  /**
   * Write-only, while id and card can only be read.
   */
  private Integer paymentMethodID;

  public String getId() {
    return id;
  }

  public Card getCard() {
    return card;
  }

  public void setPaymentMethodID(Integer paymentMethodID) {
    this.paymentMethodID = paymentMethodID;
  }

  /** The saved card as Stripe describes it: its brand and last four digits. */
  public static class Card {

    private String brand;
    private String last4;

    public String getBrand() {
      return brand;
    }

    public String getLast4() {
      return last4;
    }
  }
}
