/*
 * Describes one address as a customer id, a default flag and a collection of name/value
 * AddressField entries, rather than as fixed address columns.
 */
package com.selnenix.core.model;

import java.util.Collection;

public class Address {

  private Integer customerId;
  /**
   * Boxed Boolean, so the flag can be null as well as true or false; getIsDefault returns it
   * unchanged, and unboxing a null into boolean throws NullPointerException.
   */
  private Boolean isDefault;
  private Collection<AddressField> addressFields;

  public void setCustomerId(Integer customerId) {
    this.customerId = customerId;
  }

  public Boolean getIsDefault() {
    return isDefault;
  }

  public void setIsDefault(Boolean isDefault) {
    this.isDefault = isDefault;
  }

  public Collection<AddressField> getAddressFields() {
    return addressFields;
  }

  public void setAddressFields(Collection<AddressField> addressFields) {
    this.addressFields = addressFields;
  }
}
