/*
 * Holds three numbered name strings and three numbered description strings alongside a collection
 * of Product objects, all exposed through getters. The numbered fields are independent values; the
 * class neither picks between them nor falls back from one to another.
 */
package com.selnenix.core.model;

import java.util.Collection;

public class Category {

  private String name1;
  private String name2;
  private String name3;
  private String description1;
  private String description2;
  private String description3;
  private Collection<Product> products;

  public String getName1() {
    return name1;
  }

  public String getName2() {
    return name2;
  }

  public String getName3() {
    return name3;
  }

  public String getDescription1() {
    return description1;
  }

  public String getDescription2() {
    return description2;
  }

  public String getDescription3() {
    return description3;
  }

  public Collection<Product> getProducts() {
    return products;
  }
}
