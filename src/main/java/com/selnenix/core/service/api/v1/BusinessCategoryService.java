package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.BusinessCategory;
import com.selnenix.core.util.CommonUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * This class is used to perform operations on businesscategory.
 * 
 */
public class BusinessCategoryService {

	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	/**
	 * This method finds the business category based on the provided business
	 * category id.
	 * 
	 * @param businessCategoryId
	 *            The id of the business category.
	 * @return BusinessCategory
	 */
	public BusinessCategory findBusinessCategoryByID(Integer businessCategoryId) {
		String requestUrl = "https://api.shop.example/api/v1/businesscategories/"
				+ businessCategoryId;

		return restTemplate.getForObject(requestUrl, BusinessCategory.class);
	}

	/**
	 * The caller's search map is used as the whole query string without being changed.
	 */
	public List<BusinessCategory> findBusinessCategories(MultiValueMap<String, String> searchRequest) throws Exception {

		UriComponents requestUri = UriComponentsBuilder
				.fromHttpUrl("https://api.shop.example/api/v1/businesscategories").queryParams(searchRequest).build();
		String url = CommonUtil.getDecodeUrl(requestUri.toUri());
		BusinessCategory[] businessCategory = restTemplate.getForObject(url, BusinessCategory[].class);
		return Arrays.asList(businessCategory);
	}

	public Collection<BusinessCategory> findBusinessCategories(Integer companyID, String searchString) throws Exception {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("https://api.shop.example/api/v1").append("/businesscategories");

		MultiValueMap<String, String> requestParamMap = new LinkedMultiValueMap<String, String>();
		if (companyID != null) {
			requestParamMap.add("companyID", String.valueOf(companyID));
		}
		// The name filter is added only when searchString has non-whitespace text, so a blank
		// string lists everything for the company.
		if (StringUtils.hasText(searchString)) {
			requestParamMap.add("name", searchString);
		}
		UriComponents requestUri = UriComponentsBuilder.fromHttpUrl(stringBuilder.toString()).queryParams(requestParamMap).build().encode();

		BusinessCategory[] businessCategory = restTemplate.getForObject(requestUri.toUri(), BusinessCategory[].class);
		return Arrays.asList(businessCategory);
	}

	/**
	 * This method is used to create a new business category.
	 * 
	 * @param instance
	 * @return BusinessCategory
	 */
	public BusinessCategory createBusinessCategory(BusinessCategory instance) {
		// The category is posted without a wrapper and the created category is returned from the
		// response body.
		return restTemplate.postForObject("https://api.shop.example/api/v1/businesscategories", instance,
				BusinessCategory.class);
	}

	/**
	 * This method is used to update an existing business category.
	 * 
	 * @param instance
	 * @return BusinessCategory
	 */
	public BusinessCategory updateBusinessCategory(BusinessCategory instance) {
		// PUT goes to the collection URL with no id in the path, so the id must be carried inside
		// the body.
		HttpEntity<BusinessCategory> bodyPayload = new HttpEntity<BusinessCategory>(instance);
		ResponseEntity<BusinessCategory> responseEntity = restTemplate.exchange("https://api.shop.example/api/v1/businesscategories",
				HttpMethod.PUT, bodyPayload, BusinessCategory.class);
		return responseEntity.getBody();
	}

	/**
	 * This method is used to delete an existing business category.
	 * 
	 * @param businessCategoryId
	 */
	public void deleteBusinessCategoryByID(Integer businessCategoryId) {
		String requestUrl = "https://api.shop.example/api/v1/businesscategories/"
				+ businessCategoryId;
		restTemplate.delete(requestUrl);
	}
}
