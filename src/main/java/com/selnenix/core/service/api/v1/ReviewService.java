/*
 * Client for the review API: a count and an average score per branch, paged listing, lookup by ID,
 * and create, update and delete. Unlike the sibling services, its GETs send the URI built by
 * UriComponentsBuilder straight to RestTemplate, without CommonUtil.getDecodeUrl. The RestTemplate
 * set through setRestTemplate is its only state and must be present before any call.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.Review;
import com.selnenix.core.request.api.v1.CreateReviewRequest;
import com.selnenix.core.request.api.v1.UpdateReviewRequest;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class ReviewService {

  private RestTemplate restTemplate;

  public void setRestTemplate(RestTemplate restTemplate) {
    this.restTemplate = restTemplate;
  }

  /**
   * A null branchID omits the parameter, so the bare count path is requested.
   */
  public Integer countReviews(Integer branchID) throws Exception {
    StringBuilder uriStringBuilder = new StringBuilder("https://api.shop.example" + "/api/v1/reviews/count");
    MultiValueMap<String, String> uriVariables = new LinkedMultiValueMap<String, String>();
    if (branchID != null) {
      uriVariables.add("branchID", String.valueOf(branchID));
    }
    UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(uriStringBuilder.toString()).queryParams(uriVariables).build();
    return restTemplate.getForObject(uriComponents.toUri(), Integer.class);
  }

  /**
   * Uses the same optional branchID filter as countReviews and returns the response body converted
   * to a double.
   */
  public double calculateAverageScore(Integer branchID) throws Exception {
    StringBuilder uriStringBuilder = new StringBuilder("https://api.shop.example" + "/api/v1/reviews/averagescore");
    MultiValueMap<String, String> uriVariables = new LinkedMultiValueMap<String, String>();
    if (branchID != null) {
      uriVariables.add("branchID", String.valueOf(branchID));
    }
    UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(uriStringBuilder.toString()).queryParams(uriVariables).build();
    return restTemplate.getForObject(uriComponents.toUri(), double.class);
  }

  public Review findReviewByID(Integer id) {
    // The ID is concatenated into the path, so 42 requests .../reviews/42.
    String url = "https://api.shop.example" + "/api/v1/reviews/" + id;
    return restTemplate.getForObject(url, Review.class);
  }

  /**
   * offset and limit are always added, companyID and branchID only when non-null: offset 20, limit
   * 10 and branchID 3 give ?offset=20&limit=10&branchID=3.
   */
  public Collection<Review> findReviews(Integer offset, Integer limit, Integer companyID, Integer branchID) throws Exception {
    StringBuilder uriStringBuilder = new StringBuilder("https://api.shop.example" + "/api/v1/reviews");
    MultiValueMap<String, String> uriVariables = new LinkedMultiValueMap<String, String>();
    uriVariables.add("offset", String.valueOf(offset));
    uriVariables.add("limit", String.valueOf(limit));
    if (companyID != null) {
      uriVariables.add("companyID", String.valueOf(companyID));
    }
    if (branchID != null) {
      uriVariables.add("branchID", String.valueOf(branchID));
    }
    UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(uriStringBuilder.toString()).queryParams(uriVariables).build();
    Review[] response = restTemplate.getForObject(uriComponents.toUri(), Review[].class);
    return Arrays.asList(response);
  }

  /**
   * Posts the caller-built request unchanged and returns the created review as bound from the
   * response.
   */
  public Review insert(CreateReviewRequest request) throws Exception {
    StringBuilder uriStringBuilder = new StringBuilder("https://api.shop.example" + "/api/v1/reviews");
    return restTemplate.postForObject(uriStringBuilder.toString(), request, Review.class);
  }

  public void delete(Integer id) {
    String url = "https://api.shop.example" + "/api/v1/reviews/" + id;
    restTemplate.delete(url);
  }

  /**
   * Wraps the review in an UpdateReviewRequest and PUTs it to the collection path, so no ID
   * appears in the URL; put returns nothing, so no updated copy comes back.
   */
  public void update(Review review) {
    String url = "https://api.shop.example" + "/api/v1/reviews";
    UpdateReviewRequest request = new UpdateReviewRequest();
    request.setReview(review);
    restTemplate.put(url, request, Review.class);
  }
}
