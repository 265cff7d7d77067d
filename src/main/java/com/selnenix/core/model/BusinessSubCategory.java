package com.selnenix.core.model;

/**
 * Natural order is by name, ignoring case (null names last), then by id, as the sub-category lists
 * are shown sorted.
 */
public class BusinessSubCategory implements Comparable<BusinessSubCategory> {

  private Integer id;
  private String name;

  public Integer getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  @Override
  public int compareTo(BusinessSubCategory other) {
    // A null other throws NullPointerException when other.name is read.
    return compare(name, id, other.name, other.id);
  }

  /**
   * Example: ("b",1) sorts after ("A",5). ("a",2) sorts after ("A",1), because the names tie when
   * case is ignored.
   */
  static int compare(String name, Integer id, String otherName, Integer otherId) {
    if (name == null || otherName == null) {
      // Reached when at least one name is null. Two nulls are equal here and fall through to the
      // ids.
      if (name != otherName) {
        return name == null ? 1 : -1;
      }
    } else {
      int byName = name.compareToIgnoreCase(otherName);
      if (byName != 0) {
        return byName;
      }
    }
    // Ids follow the same null-last rule.
    if (id == null || otherId == null) {
      return id == otherId ? 0 : (id == null ? 1 : -1);
    }
    return id.compareTo(otherId);
  }
}
