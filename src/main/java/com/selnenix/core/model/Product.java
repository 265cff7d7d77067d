/*
 * Catalogue product with an id, owning category id, a name and a description each with three
 * numbered variants, a photo URL, a price and its option groups. Only the price can be changed.
 * ShoppingCart adds the chosen options' prices to this price and multiplies by the line quantity.
 */
package com.selnenix.core.model;

import java.math.BigDecimal;
import java.util.Collection;

public class Product {

  private Integer id;
  private Integer categoryId;
  private String name;
  private String name1;
  private String name2;
  private String name3;
  private String description;
  private String description1;
  private String description2;
  private String description3;
  private String productPhotoUrl;
  /**
   * May be null; ShoppingCart.getValue then prices the product at zero and counts only its
   * options.
   */
  private BigDecimal price;
  private Collection<OptionGroup> optionGroups;

  public Integer getId() {
    return id;
  }

  public Integer getCategoryId() {
    return categoryId;
  }

  public String getName() {
    return name;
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

  public String getDescription() {
    return description;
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

  public String getProductPhotoUrl() {
    return productPhotoUrl;
  }

  public BigDecimal getPrice() {
    return price;
  }

  public void setPrice(BigDecimal price) {
    this.price = price;
  }

  public Collection<OptionGroup> getOptionGroups() {
    return optionGroups;
  }
}
