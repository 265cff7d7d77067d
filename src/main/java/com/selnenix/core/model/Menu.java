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

  public void setId(Integer id) {
    this.id = id;
  }

  public String getName1() {
    return name1;
  }

  public void setName1(String name1) {
    this.name1 = name1;
  }

  public String getName2() {
    return name2;
  }

  public void setName2(String name2) {
    this.name2 = name2;
  }

  public String getName3() {
    return name3;
  }

  public void setName3(String name3) {
    this.name3 = name3;
  }

  public String getLanguage2() {
    return language2;
  }

  public void setLanguage2(String language2) {
    this.language2 = language2;
  }

  public String getLanguage3() {
    return language3;
  }

  public void setLanguage3(String language3) {
    this.language3 = language3;
  }

  public Collection<Category> getCategories() {
    return categories;
  }

  public void setCategories(Collection<Category> categories) {
    this.categories = categories;
  }
}
