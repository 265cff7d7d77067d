package com.selnenix.core.model;

import java.util.Collection;

public class PaymentMethodIntegration {

  private String processorName;
  private Collection<PaymentMethodIntegrationParam> paymentMethodIntegrationParams;

  public String getProcessorName() {
    return processorName;
  }

  public void setProcessorName(String processorName) {
    this.processorName = processorName;
  }

  public Collection<PaymentMethodIntegrationParam> getPaymentMethodIntegrationParams() {
    return paymentMethodIntegrationParams;
  }

  public void setPaymentMethodIntegrationParams(Collection<PaymentMethodIntegrationParam> paymentMethodIntegrationParams) {
    this.paymentMethodIntegrationParams = paymentMethodIntegrationParams;
  }
}
