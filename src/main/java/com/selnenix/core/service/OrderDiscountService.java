/*
 * Wraps the remote order-discount rule endpoints in typed calls. Each call builds its address from
 * a fixed base plus path segments and sends it through the injected RestTemplate. setRestTemplate
 * must run before any other method, because the field starts null and every call dereferences it.
 * Reads and deletes use GET; inserts, updates and the branch/order-type table query send their
 * argument as a POST body.
 */
package com.selnenix.core.service;

import com.selnenix.core.request.DataTablesRequest;
import com.selnenix.core.response.json.DataTablesResponse;
import com.selnenix.core.rule.OrderDiscountRule;

import org.springframework.web.client.RestTemplate;

public class OrderDiscountService {
	
	private RestTemplate restTemplate;

	public OrderDiscountService() {
		
	}
	
	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public OrderDiscountRule findById(Integer id) {
		String uri = "https://api.mealdesk.example/rest/orderdiscount/" + id;
		return restTemplate.getForObject(uri, OrderDiscountRule.class);
	}
	
	public OrderDiscountRule insert(OrderDiscountRule orderDiscountRule) {
		String uri = "https://api.mealdesk.example/rest/orderdiscount";
		return restTemplate.postForObject(uri, orderDiscountRule, OrderDiscountRule.class);
	}
	
	public OrderDiscountRule update(OrderDiscountRule orderDiscountRule) {
		String uri = "https://api.mealdesk.example/rest/orderdiscount/update";
		return restTemplate.postForObject(uri, orderDiscountRule, OrderDiscountRule.class);
	}

	/**
	 * Deletion goes over GET with the id in the path. The Boolean reply is unboxed to boolean, so
	 * a response without a body throws NullPointerException.
	 */
	public boolean delete(Integer id) {
		String uri = "https://api.mealdesk.example/rest/orderdiscount/delete/" + id;
		return restTemplate.getForObject(uri, Boolean.class);
	}
	
	/**
	 * branchId and orderType are joined unencoded into the path, e.g. 5 and "DELIVERY" give
	 * .../branch/5/ordertype/DELIVERY. The paging request goes as the POST body.
	 */
	public DataTablesResponse<OrderDiscountRule> findOrderDiscountRulesByBranchIdAndOrderType(Integer branchId, String orderType, DataTablesRequest dataTablesRequest) {
		String uri = "https://api.mealdesk.example/rest/orderdiscount/branch/" + branchId + "/ordertype/" + orderType;
		return restTemplate.postForObject(uri, dataTablesRequest, DataTablesResponse.class);
	}

}
