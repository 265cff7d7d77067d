/*
 * Manages Service records and asks a remote API for timing values derived from a collection of
 * them. CRUD and listing follow the pattern of path ids for GETs and objects as POST bodies.
 * getMaxDeliveryTime, getMaxCollectionTime and getOrderInterval post the services and return one
 * integer computed by the server; nothing here compares values. setRestTemplate must be called
 * first.
 */
package com.selnenix.core.service;

import com.selnenix.core.dto.GetOrderIntervalDTO;
import com.selnenix.core.model.Service;
import com.selnenix.core.request.DataTablesRequest;
import com.selnenix.core.response.json.DataTablesResponse;

import java.util.Collection;

import org.springframework.web.client.RestTemplate;

public class ServiceService {
	
	private RestTemplate restTemplate;

	public ServiceService() {
		
	}
	
	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public Service findById(Integer id) {
		String uri = "https://api.mealdesk.example/rest/service/" + id;
		return restTemplate.getForObject(uri, Service.class);
	}
	
	/**
	 * Returns a single Service for the branch and order type, not a list; both values go unencoded
	 * into the path.
	 */
	public Service findByBranchIdAndOrderType(Integer branchId, String orderType) {
		String uri = "https://api.mealdesk.example/rest/service/branch/" + branchId + "/ordertype/" + orderType;
		return restTemplate.getForObject(uri, Service.class);
	}
	
	public Service insert(Service service) {
		String uri = "https://api.mealdesk.example/rest/service";
		return restTemplate.postForObject(uri, service, Service.class);
	}
	
	public Service update(Service service) {
		String uri = "https://api.mealdesk.example/rest/service/update";
		return restTemplate.postForObject(uri, service, Service.class);
	}

	/**
	 * The Boolean reply is unboxed, so a reply without a body throws NullPointerException.
	 */
	public boolean delete(Integer id) {
		String uri = "https://api.mealdesk.example/rest/service/delete/" + id;
		return restTemplate.getForObject(uri, Boolean.class);
	}

	public DataTablesResponse<Service> findServicesByBranchId(Integer branchId, DataTablesRequest dataTablesRequest) {
		String uri = "https://api.mealdesk.example/rest/service/branch/" + branchId;
		return restTemplate.postForObject(uri, dataTablesRequest, DataTablesResponse.class);
	}
	
	/**
	 * The Integer reply is unboxed to int, so an empty reply throws NullPointerException rather
	 * than returning 0; getMaxCollectionTime below behaves the same.
	 */
	public int getMaxDeliveryTime(Collection<Service> services) throws Exception {
		String uri = "https://api.mealdesk.example/rest/service/get-max-deliverytime";
		return restTemplate.postForObject(uri, services, Integer.class);
	}
	
	public int getMaxCollectionTime(Collection<Service> services) throws Exception {
		String uri = "https://api.mealdesk.example/rest/service/get-max-collectiontime";
		return restTemplate.postForObject(uri, services, Integer.class);
	}
	
	/**
	 * Order type and services are wrapped in one DTO because the endpoint takes a single body; the
	 * reply is unboxed the same way.
	 */
	public int getOrderInterval(String orderType, Collection<Service> services) {
		GetOrderIntervalDTO getOrderIntervalDTO = new GetOrderIntervalDTO();
		getOrderIntervalDTO.setOrderType(orderType);
		getOrderIntervalDTO.setServices(services);
		return restTemplate.postForObject("https://api.mealdesk.example/rest/service/get-orderinterval", getOrderIntervalDTO, Integer.class);
	}

}
