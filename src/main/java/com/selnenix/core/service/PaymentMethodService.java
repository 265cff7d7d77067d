/*
 * Gives typed create, read, update, delete and paged-listing calls for payment methods against a
 * remote REST API. They go through a RestTemplate that must be set via setRestTemplate before use.
 * Lookups and deletes are GETs keyed by id in the path; writes and the DataTables query are POSTs
 * with the object as body.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.request.DataTablesRequest;
import com.selnenix.core.response.json.DataTablesResponse;

import org.springframework.web.client.RestTemplate;

public class PaymentMethodService {
	
	private RestTemplate restTemplate;

	public PaymentMethodService() {
		
	}
	
	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public PaymentMethod findById(Integer id) {
		String uri = "https://api.mealdesk.example/rest/paymentmethod/" + id;
		return restTemplate.getForObject(uri, PaymentMethod.class);
	}
	
	public PaymentMethod insert(PaymentMethod paymentMethod) {
		String uri = "https://api.mealdesk.example/rest/paymentmethod";
		return restTemplate.postForObject(uri, paymentMethod, PaymentMethod.class);
		
	}
	
	public PaymentMethod update(PaymentMethod paymentMethod) {
		String uri = "https://api.mealdesk.example/rest/paymentmethod/update";
		return restTemplate.postForObject(uri, paymentMethod, PaymentMethod.class);
	}

	/**
	 * The Boolean reply is unboxed to boolean, so a reply without a body throws
	 * NullPointerException.
	 */
	public boolean delete(Integer id) {
		String uri = "https://api.mealdesk.example/rest/paymentmethod/delete/" + id;
		return restTemplate.getForObject(uri, Boolean.class);
	}
	
	/**
	 * branchId and orderType are joined raw into the path, so a null branchId becomes the text
	 * "null" in the address.
	 */
	public DataTablesResponse<PaymentMethod> findPaymentMedhodsByBranchIdAndOrderType(Integer branchId, String orderType, DataTablesRequest dataTablesRequest) {
		String uri = "https://api.mealdesk.example/rest/paymentmethod/branch/" + branchId + "/ordertype/" + orderType;
		return restTemplate.postForObject(uri, dataTablesRequest, DataTablesResponse.class);
	}

}
