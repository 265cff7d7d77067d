/*
 * Handles store cuisine types through a remote REST API. It offers CRUD calls, a plain list for a
 * branch and a paged DataTables list for a branch. All go through the injected RestTemplate, which
 * setRestTemplate must supply before any call.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.StoreCuisineType;
import com.selnenix.core.request.DataTablesRequest;
import com.selnenix.core.response.json.DataTablesResponse;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.web.client.RestTemplate;

public class StoreCuisineTypeService {
	
	private RestTemplate restTemplate;
	
	public StoreCuisineTypeService() {
		
	}
	
	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public StoreCuisineType findById(Integer id) {
		String uri = "https://api.mealdesk.example/rest/store-cuisinetype/" + id;
		return restTemplate.getForObject(uri, StoreCuisineType.class);
	}
	
	public StoreCuisineType insert(StoreCuisineType storeCuisineType) {
		String uri = "https://api.mealdesk.example/rest/store-cuisinetype";
		return restTemplate.postForObject(uri, storeCuisineType, StoreCuisineType.class);
	}
	
	public StoreCuisineType update(StoreCuisineType storeCuisineType) {
		String uri = "https://api.mealdesk.example/rest/store-cuisinetype/update";
		return restTemplate.postForObject(uri, storeCuisineType, StoreCuisineType.class);
	}

	/**
	 * The Boolean reply is unboxed to boolean, so a reply without a body throws
	 * NullPointerException.
	 */
	public boolean delete(Integer id) {
		String uri = "https://api.mealdesk.example/rest/store-cuisinetype/delete/" + id;
		return restTemplate.getForObject(uri, Boolean.class);
	}

	/**
	 * Returns every cuisine type for the branch in one fixed-size list backed by the reply array.
	 * An empty reply body makes Arrays.asList throw NullPointerException instead of returning an
	 * empty list.
	 */
	public Collection<StoreCuisineType> findAllCuisineTypesByBranchId(Integer branchId) {
		String uri = "https://api.mealdesk.example/rest/store-cuisinetype/branch/" + branchId;
		return Arrays.asList(restTemplate.getForObject(uri, StoreCuisineType[].class));
	}
	
	/**
	 * The paged variant uses a different path, .../storecuisinetypes/branch/{id}, and POSTs the
	 * DataTables request to pick one page.
	 */
	public DataTablesResponse<StoreCuisineType> findStoreCuisineTypesByBranchId(Integer branchId, DataTablesRequest dataTablesRequest) {
		String uri = "https://api.mealdesk.example/rest/store-cuisinetype/storecuisinetypes/branch/" + branchId;
		return restTemplate.postForObject(uri, dataTablesRequest, DataTablesResponse.class);
	}

}
