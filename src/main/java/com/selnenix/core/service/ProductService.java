/*
 * Reads and writes products through a remote REST API via a RestTemplate that must be set first.
 * Most methods append ids to a fixed path. findProductByProductId and findProducts use the
 * versioned products API with query parameters instead. findProducts builds its query from only
 * the filters given, encodes it once with UriComponentsBuilder and passes the resulting URI, so no
 * second encoding happens. Array replies are wrapped with Arrays.asList into fixed-size lists.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.Product;
import com.selnenix.core.request.DataTablesRequest;
import com.selnenix.core.response.json.DataTablesResponse;
import com.selnenix.core.util.CommonUtil;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class ProductService {
	
	private RestTemplate restTemplate;
	
	public ProductService() {
		
	}
	
	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public Product findById(Integer id) {
		String uri = "https://api.mealdesk.example/rest/product/" + id;
		return restTemplate.getForObject(uri, Product.class);
	}
	
	public Product findProductByProductId(Integer productId) throws Exception {
		// Unlike findById, this calls the versioned API with a fixed query:
		// excludeFields=optionoptiongroups, active=1 and archive=0.
		String uri = "https://api.mealdesk.example/api/v1/products/" + productId + "?excludeFields=optionoptiongroups&active=1&archive=0";
		return restTemplate.getForObject(uri, Product.class);
	}
	
	public Product insert(Product product) {
		String uri = "https://api.mealdesk.example/rest/product";
		return restTemplate.postForObject(uri, product, Product.class);
		
	}
	
	public Product update(Product product) {
		String uri = "https://api.mealdesk.example/rest/product/update";
		return restTemplate.postForObject(uri, product, Product.class);
	}

	public boolean delete(Integer id) {
		String uri = "https://api.mealdesk.example/rest/product/delete/" + id;
		// The Boolean reply is unboxed to boolean, so a reply without a body throws
		// NullPointerException.
		return restTemplate.getForObject(uri, Boolean.class);
	}

	/**
	 * The three find-all calls share one shape: the id goes in the path and the DataTables paging
	 * request goes as the POST body.
	 */
	public DataTablesResponse<Product> findProductsByBranchId(Integer branchId, DataTablesRequest dataTablesRequest) {
		String uri = "https://api.mealdesk.example/rest/product/find-all/branch/" + branchId;
		return restTemplate.postForObject(uri, dataTablesRequest, DataTablesResponse.class);
	}
	
	public DataTablesResponse<Product> findProductsByMenuId(Integer menuId, DataTablesRequest dataTablesRequest) {
		String uri = "https://api.mealdesk.example/rest/product/find-all/menu/" + menuId;
		return restTemplate.postForObject(uri, dataTablesRequest, DataTablesResponse.class);
	}
	
	public DataTablesResponse<Product> findProductsByCategoryId(Integer categoryId, DataTablesRequest dataTablesRequest) {
		String uri = "https://api.mealdesk.example/rest/product/find-all/category/" + categoryId;
		return restTemplate.postForObject(uri, dataTablesRequest, DataTablesResponse.class);
	}
	
	public Long countTotalProductsByBranchId(Integer branchId) {
		String uri = "https://api.mealdesk.example/rest/product/count-products/branch/" + branchId;
		// The Long reply is returned boxed, so a missing body gives null rather than an exception.
		return restTemplate.getForObject(uri, Long.class);
	}
	
	public Collection<Product> findProducts(boolean noCache, Integer offset, Integer limit, Integer branchId, Integer menuId,
			Integer categoryId, String excludeFields, Integer active, Integer archive, String startsWith) throws Exception {
		final StringBuilder restUrl = new StringBuilder("https://api.mealdesk.example/api/v1/products");
		final MultiValueMap<String, String> parameters = new LinkedMultiValueMap<String, String>();
		// noCache is sent on every call, as "true" or "false". Each other filter is added only
		// when non-null, and excludeFields only when it has non-whitespace text, so an empty
		// string is dropped there but kept for startsWith. With noCache false, offset 0, limit 20,
		// branchId 3 and the rest null, the query is ?noCache=false&offset=0&limit=20&branchID=3,
		// in that order, because LinkedMultiValueMap keeps insertion order.
		parameters.add("noCache", String.valueOf(noCache));
		if (offset != null) 
			parameters.add("offset", String.valueOf(offset));
		if (limit != null) 
			parameters.add("limit", String.valueOf(limit));
		// The query names use the spellings branchID, menuID and categoryID, not the Java
		// parameter names.
		if (branchId != null) 
			parameters.add("branchID", String.valueOf(branchId));
		if (menuId != null) 
			parameters.add("menuID", String.valueOf(menuId));
		if (categoryId != null) 
			parameters.add("categoryID", String.valueOf(categoryId));
		if (StringUtils.hasText(excludeFields)) 
			parameters.add("excludeFields", excludeFields);
		if (active != null) 
			parameters.add("active", String.valueOf(active));
		if (archive != null) 
			parameters.add("archive", String.valueOf(archive));
		if (startsWith != null) 
			parameters.add("startsWith", String.valueOf(startsWith));
        // build().encode() percent-encodes each query value once, so startsWith "fish & chips"
        // becomes fish%20%26%20chips.
        final UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(restUrl.toString()).queryParams(parameters).build().encode();
        CommonUtil.getDecodeUrl(uriComponents.toUri());
        // The encoded URI is sent as it is, so reserved characters in startsWith stay one value.
        return Arrays.asList(restTemplate.getForObject(uriComponents.toUri(), Product[].class));
	}
}
