/*
 * Reads and records order discount rule transactions through the remote API. The search filters by
 * rule ID and customer ID, and either may be null to leave it out. The create call wraps the
 * transaction in a request object and posts it to the same collection path the search reads from.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.request.api.v1.CreateOrderDiscountRuleTransactionRequest;
import com.selnenix.core.rule.transaction.OrderDiscountRuleTransaction;
import com.selnenix.core.util.CommonUtil;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class OrderDiscountRuleTransactionService {

	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public Collection<OrderDiscountRuleTransaction> findOrderDiscountRuleTransactions(Integer orderDiscountRuleID, Integer customerID) throws Exception {

		StringBuilder url = new StringBuilder("https://service.example/api/v1/orderdiscountruletransactions");

		MultiValueMap<String, String> params = new LinkedMultiValueMap<>();

		if (orderDiscountRuleID != null) {
			params.add("orderDiscountRuleID", String.valueOf(orderDiscountRuleID));
		}
		if (customerID != null) {
			params.add("customerID", String.valueOf(customerID));
		}

		// For example, findOrderDiscountRuleTransactions(7, 42) requests
		// .../orderdiscountruletransactions?orderDiscountRuleID=7&customerID=42. Passing null for
		// both sends no query string.
		UriComponents components = UriComponentsBuilder.fromHttpUrl(url.toString()).queryParams(params).build();

		return Arrays.asList(restTemplate.getForObject(CommonUtil.getDecodeUrl(components.toUri()), OrderDiscountRuleTransaction[].class));
	}

	public OrderDiscountRuleTransaction createOrderDiscountRuleTransaction(OrderDiscountRuleTransaction orderDiscountRuleTransaction) throws Exception {

		CreateOrderDiscountRuleTransactionRequest request = new CreateOrderDiscountRuleTransactionRequest();
		request.setOrderDiscountRuleTransaction(orderDiscountRuleTransaction);

		// The return value is a new object read from the reply body, not the argument passed in.
		return restTemplate.postForObject("https://service.example/api/v1/orderdiscountruletransactions", request, OrderDiscountRuleTransaction.class);
	}
}
