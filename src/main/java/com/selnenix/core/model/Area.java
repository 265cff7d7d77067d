/*
 * Wraps a single area string, exposed through a getter.
 */
package com.selnenix.core.model;

public class Area {

  private String area;

  public String getArea() {
    return area;
  }
}
