/*
 * Create, read, update, delete and paged listing for reviews over a remote REST API, through a
 * RestTemplate that must be set first. Reads and deletes are GETs with the id in the path; insert
 * and the branch listing POST their argument.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.Review;
import com.selnenix.core.request.DataTablesRequest;
import com.selnenix.core.response.json.DataTablesResponse;

import org.springframework.web.client.RestTemplate;

public class ReviewService {
	
	private RestTemplate restTemplate;
	
	public ReviewService() {
		
	}
	
	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public Review findById(Integer id) {
		String uri = "https://api.mealdesk.example/rest/reviews/" + id;
		return restTemplate.getForObject(uri, Review.class);
	}
	
	public Review insert(Review review) {
		String uri = "https://api.mealdesk.example/rest/reviews";
		return restTemplate.postForObject(uri, review, Review.class);
	}
	
	/**
	 * Update uses PUT, which returns no body, so unlike insert nothing comes back; a caller that
	 * needs the stored review must call findById afterwards.
	 */
	public void update(Review review) {
		String uri = "https://api.mealdesk.example/rest/reviews/update";
		restTemplate.put(uri, review);
	}

	/**
	 * The Boolean reply is unboxed, so a reply without a body throws NullPointerException.
	 */
	public boolean delete(Integer id) {
		String uri = "https://api.mealdesk.example/rest/reviews/delete/" + id;
		return restTemplate.getForObject(uri, Boolean.class);
	}

	public DataTablesResponse<Review> findReviewsByBranchId(Integer branchId, DataTablesRequest dataTablesRequest) {
		String uri = "https://api.mealdesk.example/rest/reviews/find-all/branch/" + branchId;
		return restTemplate.postForObject(uri, dataTablesRequest, DataTablesResponse.class);
	}

}
