/*
 * Mutable name and value pair of strings for a location parameter; both fields start null and
 * either can be set at any time.
 */
package com.selnenix.core.model;

public class LocationMetaData {

  private String paramName;
  private String paramValue;

  public String getParamName() {
    return paramName;
  }

  public void setParamName(String paramName) {
    this.paramName = paramName;
  }

  public String getParamValue() {
    return paramValue;
  }

  public void setParamValue(String paramValue) {
    this.paramValue = paramValue;
  }
}
