/*
 * Wraps the collection of name/value CustomerOrderAddressField entries that make up an order's
 * address; the collection reference is stored and returned without copying.
 */
package com.selnenix.core.model;

import java.util.Collection;

public class CustomerOrderAddress {

  private Collection<CustomerOrderAddressField> customerOrderAddressFields;

  public Collection<CustomerOrderAddressField> getCustomerOrderAddressFields() {
    return customerOrderAddressFields;
  }

  public void setCustomerOrderAddressFields(Collection<CustomerOrderAddressField> customerOrderAddressFields) {
    this.customerOrderAddressFields = customerOrderAddressFields;
  }
}
