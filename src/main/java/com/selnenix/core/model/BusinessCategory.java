package com.selnenix.core.model;

/**
 * Natural order is by name, ignoring case (null names last), then by id, as the category lists
 * are shown sorted.
 */
public class BusinessCategory implements Comparable<BusinessCategory> {

  private Integer id;
  private String name;

  public Integer getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  @Override
  public int compareTo(BusinessCategory other) {
    // Uses the same comparison as BusinessSubCategory, so changing that method reorders both kinds
    // of category alike.
    return BusinessSubCategory.compare(name, id, other.name, other.id);
  }
}
