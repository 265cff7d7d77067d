/*
 * Wraps one city string, readable through its getter.
 */
package com.selnenix.core.model;

public class City {

  private String city;

  public String getCity() {
    return city;
  }
}
