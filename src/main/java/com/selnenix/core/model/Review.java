/*
 * Read-only customer review: the customer's name, an Integer score, the comment text and the
 * review date kept as a plain string.
 */
package com.selnenix.core.model;

public class Review {

  private String customerName;
  private Integer score;
  private String comment;
  private String reviewDate;

  public String getCustomerName() {
    return customerName;
  }

  public Integer getScore() {
    return score;
  }

  public String getComment() {
    return comment;
  }

  public String getReviewDate() {
    return reviewDate;
  }
}
