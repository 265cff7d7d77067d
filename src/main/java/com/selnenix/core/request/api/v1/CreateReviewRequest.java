/*
 * Declares an empty request class for creating a review.
 */
package com.selnenix.core.request.api.v1;

public class CreateReviewRequest {
}
