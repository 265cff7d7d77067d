/*
 * One read-only key and value string pair of a processor's settings.
 */
package com.selnenix.core.model;

public class PaymentMethodIntegrationParam {

  private String key;
  private String value;

  public String getKey() {
    return key;
  }

  public String getValue() {
    return value;
  }
}
