/*
 * Wraps the remote business-subcategory endpoints behind a RestTemplate: reads by ID or by
 * filters, create, update, delete, and linking or unlinking a subcategory to a branch. Every
 * method builds its URL fresh from the same base host and path, makes one blocking call and
 * returns the body the server sent back. No method catches anything, so exceptions raised by the
 * template reach the caller unchanged. The only shared state is the RestTemplate, which
 * setRestTemplate must supply before any other method runs; until then each call fails with a
 * NullPointerException.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.BusinessSubCategory;
import com.selnenix.core.request.api.v1.BranchBusinessSubCategoryRequest;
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

public class BusinessSubCategoryService {
	/**
	 * Supplied through the setter and not final, so it stays null until setRestTemplate has been
	 * called.
	 */
	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}
	
	// READ
	public BusinessSubCategory findBusinessSubCategoryByID(Integer businessSubCategoryID) {
		// The ID is appended as it is, so a null ID ends the path in the text "null", e.g.
		// .../businesssubcategories/null.
		StringBuilder url = new StringBuilder("https://api.shop.example");
		url.append("/api/v1/businesssubcategories/").append(businessSubCategoryID);
		return restTemplate.getForObject(url.toString(), BusinessSubCategory.class);
	}
	
	/**
	 * The caller's params become the query string without encoding, and the built URI is passed
	 * through CommonUtil.getDecodeUrl before the GET. The array reply is wrapped by Arrays.asList,
	 * so the list is fixed-size, and a null body makes Arrays.asList throw a NullPointerException.
	 */
	public List<BusinessSubCategory> findBusinessSubCategories(MultiValueMap<String, String> params) {
		UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl("https://api.shop.example" + "/api/v1/businesssubcategories")
				.queryParams(params).build();
		return Arrays.asList(restTemplate.getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()),
				BusinessSubCategory[].class));
	}
	
	/**
	 * Each filter is optional: null IDs and a null, empty or whitespace-only name are left out of
	 * the query, so all nulls ask for the unfiltered list. Example: (3, null, "Tea") gives
	 * ?businessCategoryID=3&name=Tea, with keys in the order they were added.
	 */
	public Collection<BusinessSubCategory> findBusinessSubCategories(Integer businessCategoryID, Integer branchID, String name) {
		StringBuilder url = new StringBuilder("https://api.shop.example");
		url.append("/api/v1/businesssubcategories");
		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		if(businessCategoryID != null) {
			params.add("businessCategoryID", String.valueOf(businessCategoryID));
		}
		if(branchID != null) {
			params.add("branchID", String.valueOf(branchID));
		}
		if(StringUtils.hasText(name)) {
			params.add("name", name);
		}
		
		// The URI is encoded and sent as it is, so a name holding '&' or '=' stays one value.
		UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(url.toString())
				.queryParams(params)
				.build().encode();
		// Passing a URI object instead of a String keeps RestTemplate from treating it as a
		// template and expanding or encoding it a second time.
		return Arrays.asList(restTemplate.getForObject(uriComponents.toUri(),
				BusinessSubCategory[].class));
	}
	
	
	//CREATE
	public BusinessSubCategory createBusinessSubCategory(BusinessSubCategory businessSubCategory) {
		StringBuilder url = new StringBuilder("https://api.shop.example");
		url.append("/api/v1/businesssubcategories");
		
		return restTemplate.postForObject(
				url.toString(), businessSubCategory, BusinessSubCategory.class);
	}		
	

	//UPDATE
	public BusinessSubCategory updateBusinessSubCategory(BusinessSubCategory businessSubCategory) {
		StringBuilder url = new StringBuilder("https://api.shop.example");
		url.append("/api/v1/businesssubcategories");
		
		// The PUT goes to the collection path, not to an ID path, so the record to change is
		// identified only by what the body carries.
		HttpEntity<BusinessSubCategory> entity = new HttpEntity<BusinessSubCategory>(businessSubCategory);
		ResponseEntity<BusinessSubCategory> responseEntity = restTemplate.exchange(url.toString(),
				HttpMethod.PUT, entity, BusinessSubCategory.class);
		
		return responseEntity.getBody();	
	}
	
	
	//DELETE
	public void deleteBusinessSubCategoryByID(Integer businessSubCategoryID) {
		StringBuilder url = new StringBuilder("https://api.shop.example");
		url.append("/api/v1/businesssubcategories/").append(businessSubCategoryID);
		
		// Nothing is read back; with the default error handler an error status surfaces as an
		// exception from the template.
		restTemplate.delete(url.toString());
	}
	
	//LINK
	public boolean linkBranchBusinessSubCategory(Integer branchId, Integer businessSubCategoryId) {
	StringBuilder url = new StringBuilder("https://api.shop.example");
	url.append("/api/v1/businesssubcategories/link");
	
	// Both IDs travel in the JSON body; the link path itself holds no IDs.
	BranchBusinessSubCategoryRequest request = new BranchBusinessSubCategoryRequest();
	request.setBranchId(branchId);
	request.setBusinessSubCategoryId(businessSubCategoryId);
	
	// The Boolean reply is unboxed into the primitive return type, so a null body throws a
	// NullPointerException here.
	return restTemplate.postForObject(url.toString(),request,Boolean.class);
	}
	
	//UNLINK
	public boolean unlinkBranchBusinessSubCategory(Integer branchId, Integer businessSubCategoryId) {
		StringBuilder url = new StringBuilder("https://api.shop.example");
		url.append("/api/v1/businesssubcategories/unlink");
		
		// Same body shape as the link call; only the path differs.
		BranchBusinessSubCategoryRequest request = new BranchBusinessSubCategoryRequest();
		request.setBranchId(branchId);
		request.setBusinessSubCategoryId(businessSubCategoryId);
		
		return restTemplate.postForObject(url.toString(),request,Boolean.class);
		}
		
			
}
