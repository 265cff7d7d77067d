/*
 * One name/value pair of an address; both parts are free-form strings with a getter and a setter,
 * and both start null.
 */
package com.selnenix.core.model;

public class AddressField {

  private String fieldName;
  private String fieldValue;

  public String getFieldName() {
    return fieldName;
  }

  public void setFieldName(String fieldName) {
    this.fieldName = fieldName;
  }

  public String getFieldValue() {
    return fieldValue;
  }

  public void setFieldValue(String fieldValue) {
    this.fieldValue = fieldValue;
  }
}
