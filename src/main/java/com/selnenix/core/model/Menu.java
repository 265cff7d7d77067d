/*
 * Read-only menu with an id, three name variants, the languages of the second and third names, and
 * its categories. The getter returns the stored collection itself, so callers see it and can
 * change it.
 */
package com.selnenix.core.model;

import java.util.Collection;

public class Menu {

  private Integer id;
  private String name1;
  private String name2;
  private String name3;
  private String language2;
  private String language3;
  private Collection<Category> categories;

  public Integer getId() {
    return id;
  }

  public String getName1() {
    return name1;
  }

  public String getName2() {
    return name2;
  }

  public String getName3() {
    return name3;
  }

  public String getLanguage2() {
    return language2;
  }

  public String getLanguage3() {
    return language3;
  }

  public Collection<Category> getCategories() {
    return categories;
  }
}
