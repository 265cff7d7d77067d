/*
 * A group of options with three name variants, a required flag and minimum and maximum choice
 * counts, all nullable wrapper types. Only its options can be set; each Option may hold further
 * groups, so groups and options form a tree.
 */
package com.selnenix.core.model;

import java.util.Collection;

public class OptionGroup {

  private String name1;
  private String name2;
  private String name3;
  private Boolean required;
  private Integer minChoices;
  private Integer maxChoices;
  private Collection<Option> options;

  public String getName1() {
    return name1;
  }

  public String getName2() {
    return name2;
  }

  public String getName3() {
    return name3;
  }

  public Boolean getRequired() {
    return required;
  }

  public Integer getMinChoices() {
    return minChoices;
  }

  public Integer getMaxChoices() {
    return maxChoices;
  }

  public Collection<Option> getOptions() {
    return options;
  }

  public void setOptions(Collection<Option> options) {
    this.options = options;
  }
}
