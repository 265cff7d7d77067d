/*
 * Holds a single Integer id, readable through its getter.
 */
package com.selnenix.core.model;

public class Allergy {

  private Integer id;

  public Integer getId() {
    return id;
  }
}
