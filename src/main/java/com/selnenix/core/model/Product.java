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
  private BigDecimal price;
  private Collection<OptionGroup> optionGroups;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public Integer getCategoryId() {
    return categoryId;
  }

  public void setCategoryId(Integer categoryId) {
    this.categoryId = categoryId;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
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

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getDescription1() {
    return description1;
  }

  public void setDescription1(String description1) {
    this.description1 = description1;
  }

  public String getDescription2() {
    return description2;
  }

  public void setDescription2(String description2) {
    this.description2 = description2;
  }

  public String getDescription3() {
    return description3;
  }

  public void setDescription3(String description3) {
    this.description3 = description3;
  }

  public String getProductPhotoUrl() {
    return productPhotoUrl;
  }

  public void setProductPhotoUrl(String productPhotoUrl) {
    this.productPhotoUrl = productPhotoUrl;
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

  public void setOptionGroups(Collection<OptionGroup> optionGroups) {
    this.optionGroups = optionGroups;
  }
}
