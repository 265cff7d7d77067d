/*
 * Client for the remote menu API: count, lookup by ID, paged search, create, update and delete.
 * The read methods build their query string only from non-null arguments, so an omitted argument
 * leaves that filter off the request instead of sending an empty value. Create and update send the
 * Menu object itself as the request body, with no wrapper. setRestTemplate must be called before
 * any request.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.Menu;
import com.selnenix.core.util.CommonUtil;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class MenuService {

	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public Integer countMenus(Integer companyID, Integer branchID, Integer active) {

		StringBuilder url = new StringBuilder("https://service.example/api/v1/menus/count");

		MultiValueMap<String, String> params = new LinkedMultiValueMap<>();

		if (companyID != null) {
			params.add("companyID", String.valueOf(companyID));
		}
		if (branchID != null) {
			params.add("branchID", String.valueOf(branchID));
		}
		if (active != null) {
			params.add("active", String.valueOf(active));
		}

		// LinkedMultiValueMap keeps insertion order. For example, countMenus(5, null, 1) requests
		// .../menus/count?companyID=5&active=1, with branchID left out.
		UriComponents components = UriComponentsBuilder.fromHttpUrl(url.toString()).queryParams(params).build();

		// The reply is read as a single Integer, so an empty body gives null rather than zero.
		return restTemplate.getForObject(CommonUtil.getDecodeUrl(components.toUri()), Integer.class);
	}

	public Menu findMenuByID(Integer menuID, String excludeFields, Integer archive, Integer active) throws Exception {

		// The menu ID goes in the path, and the other three arguments become optional query
		// parameters.
		StringBuilder url = new StringBuilder("https://service.example/api/v1/menus/" + menuID);

		MultiValueMap<String, String> params = new LinkedMultiValueMap<>();

		if (excludeFields != null) {
			params.add("excludeFields", excludeFields);
		}
		if (archive != null) {
			params.add("archive", String.valueOf(archive));
		}
		if (active != null) {
			params.add("active", String.valueOf(active));
		}

		UriComponents components = UriComponentsBuilder.fromHttpUrl(url.toString()).queryParams(params).build();

		return restTemplate.getForObject(CommonUtil.getDecodeUrl(components.toUri()), Menu.class);
	}

	public Collection<Menu> findMenus(Integer offset, Integer limit, Integer companyID, Integer branchID, String excludeFields, Integer active) throws Exception {

		StringBuilder url = new StringBuilder("https://service.example/api/v1/menus");

		MultiValueMap<String, String> params = new LinkedMultiValueMap<>();

		if (offset != null) {
			params.add("offset", String.valueOf(offset));
		}
		if (limit != null) {
			params.add("limit", String.valueOf(limit));
		}
		// branchID is added before companyID here, the reverse of countMenus. With both set, the
		// query reads ?branchID=...&companyID=....
		if (branchID != null) {
			params.add("branchID", String.valueOf(branchID));
		}
		if (companyID != null) {
			params.add("companyID", String.valueOf(companyID));
		}
		if (excludeFields != null) {
			params.add("excludeFields", excludeFields);
		}
		if (active != null) {
			params.add("active", String.valueOf(active));
		}

		UriComponents components = UriComponentsBuilder.fromHttpUrl(url.toString()).queryParams(params).build();

		// offset and limit are passed through as given, with no defaults. For example,
		// findMenus(0, 20, null, null, null, null) requests .../menus?offset=0&limit=20.
		return Arrays.asList(restTemplate.getForObject(CommonUtil.getDecodeUrl(components.toUri()), Menu[].class));
	}

	public Menu createMenu(Menu menu) {
		return restTemplate.postForObject("https://service.example/api/v1/menus", menu, Menu.class);
	}

	public Menu updateMenu(Menu menu) {
		HttpEntity<Menu> requestEntity = new HttpEntity<>(menu);
		// exchange is used instead of put because it returns a ResponseEntity, whose body holds
		// the menu the server sends back. getBody is null if the reply has no body.
		return restTemplate.exchange("https://service.example/api/v1/menus", HttpMethod.PUT, requestEntity, Menu.class).getBody();
	}

	public void deleteMenuByID(Integer menuID) {
		String url = "https://service.example/api/v1/menus/" + menuID;
		// delete sends an HTTP DELETE and returns nothing, so success shows only as the call
		// returning without an exception.
		restTemplate.delete(url);
	}
}
