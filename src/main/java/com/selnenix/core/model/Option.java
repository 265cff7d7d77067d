/*
 * A choosable option with an id, three name variants and a price, holding option groups.
 * OptionGroup in turn holds Options, so the two types can nest to any depth. Only the group list
 * can be set.
 */
package com.selnenix.core.model;

import java.math.BigDecimal;
import java.util.Collection;

public class Option {

  private Integer id;
  private String name1;
  private String name2;
  private String name3;
  private BigDecimal price;
  private Collection<OptionGroup> optionGroups;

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

  public BigDecimal getPrice() {
    return price;
  }

  public Collection<OptionGroup> getOptionGroups() {
    return optionGroups;
  }

  public void setOptionGroups(Collection<OptionGroup> optionGroups) {
    this.optionGroups = optionGroups;
  }
}
