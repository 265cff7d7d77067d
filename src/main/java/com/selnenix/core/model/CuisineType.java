/*
 * Wraps one name string; Branch keeps a collection of these.
 */
package com.selnenix.core.model;

public class CuisineType {

  private String name;

  public String getName() {
    return name;
  }
}
