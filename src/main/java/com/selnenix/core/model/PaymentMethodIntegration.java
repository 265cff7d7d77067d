/*
 * Names a payment processor and holds its settings as a collection of key and value entries, both
 * read-only.
 */
package com.selnenix.core.model;

import java.util.Collection;

public class PaymentMethodIntegration {

  private String processorName;
  private Collection<PaymentMethodIntegrationParam> paymentMethodIntegrationParams;

  public String getProcessorName() {
    return processorName;
  }

  public Collection<PaymentMethodIntegrationParam> getPaymentMethodIntegrationParams() {
    return paymentMethodIntegrationParams;
  }
}
