/*
 * Wraps one Review for an update request; it can be set but not read.
 */
package com.selnenix.core.request.api.v1;

import com.selnenix.core.model.Review;

public class UpdateReviewRequest {

  private Review review;

  public void setReview(Review review) {
    this.review = review;
  }
}
