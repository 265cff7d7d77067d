/*
 * Wraps an injected RestTemplate for customer records, and each method sends one GET, POST or PUT
 * to a fixed customer endpoint and returns the converted body. setRestTemplate must run first,
 * because no method checks the field for null. The email lookup and the filtered paging wrap their
 * arguments in request objects before posting. The other methods post or put the Customer itself,
 * or concatenate ids into the path.
 */
package com.selnenix.core.service;

import com.selnenix.core.dto.FindByEmailDTO;
import com.selnenix.core.model.Customer;
import com.selnenix.core.request.DataTablesRequest;
import com.selnenix.core.request.FilterCustomersDataTablesRequest;
import com.selnenix.core.response.json.DataTablesResponse;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.web.client.RestTemplate;

public class CustomerService {
	
	private RestTemplate restTemplate;
	
	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	/**
	 * A null id is concatenated into the path as the text null.
	 */
	public Customer findById(Integer id) throws Exception {
		String uri = "https://live.service.example/rest/customer/" + id;
		return restTemplate.getForObject(uri, Customer.class);
	}

	/**
	 * Email and company id travel in a POST body rather than the query string, so the email needs
	 * no URL handling here.
	 */
	public Customer findByEmail(String email, Integer companyId) {
		String uri = "https://live.service.example/rest/customer/email-company";
		FindByEmailDTO findByEmailDTO = new FindByEmailDTO();
		findByEmailDTO.setEmail(email);
		findByEmailDTO.setCompanyId(companyId);
		return restTemplate.postForObject(uri, findByEmailDTO, Customer.class);
	}

	/**
	 * This method and createWithEncryptedPassword post the same Customer object to two different
	 * endpoints. Only the chosen endpoint differs, and nothing on this side touches the password.
	 */
	public Customer create(Customer customer) throws Exception {
		String uri = "https://live.service.example/rest/customer";
		return restTemplate.postForObject(uri, customer, Customer.class);
	}

	public Customer createWithEncryptedPassword(Customer customer) throws Exception {
		String uri = "https://live.service.example/rest/customer/encrypted-password";
		return restTemplate.postForObject(uri, customer, Customer.class);
	}
	
	/**
	 * PUT gives no body back, unlike the two password updates below, which POST and return the
	 * resulting Customer.
	 */
	public void update(Customer customer) throws Exception {
		String uri = "https://live.service.example/rest/customer";
		restTemplate.put(uri, customer);
	}

	public Customer updateCustomerPassword(Customer customer) throws Exception {
		String uri = "https://live.service.example/rest/customer/update-password";
		return restTemplate.postForObject(uri, customer, Customer.class);
	}
	
	public Customer updateCustomerEnryptedPassword(Customer customer) throws Exception {
		String uri = "https://live.service.example/rest/customer/update-encrypted-password";
		return restTemplate.postForObject(uri, customer, Customer.class);
	}

	public DataTablesResponse<Customer> findAll(DataTablesRequest request) {
		String uri = "https://live.service.example/rest/customer/find-all";
		return restTemplate.postForObject(uri, request, DataTablesResponse.class);
	}

	/**
	 * A response without a body makes Arrays.asList throw NullPointerException, and the same holds
	 * for the unsubscribed variant below.
	 */
	public List<Customer> findAllEmailSubscribedCustomerByBranchId(Integer branchId) {
		String uri = "https://live.service.example/rest/customer/get-email-subscribed/branch/" + branchId;
		return Arrays.asList(restTemplate.getForObject(uri, Customer[].class));
	}

	public List<Customer> findAllEmailUnSubscribedCustomerByBranchId(Integer branchId) {
		String uri = "https://live.service.example/rest/customer/get-email-unsubscribed/branch/" + branchId;
		return Arrays.asList(restTemplate.getForObject(uri, Customer[].class));
	}

	public DataTablesResponse<Customer> findCustomersByCompanyId(Integer companyId,
			DataTablesRequest request) {
		String uri = "https://live.service.example/rest/customer/company/" + companyId;
		return restTemplate.postForObject(uri, request, DataTablesResponse.class);
	}

	/**
	 * Wraps the DataTables request and the filter map in one body. The map is passed as given, so
	 * an empty map reaches the server as an empty filter set.
	 */
	public DataTablesResponse<Customer> filterCustomers(Integer branchId, DataTablesRequest request,
			Map<String, String> filterMap) {
		String uri = "https://live.service.example/rest/customer/filter/branch/" + branchId;
		FilterCustomersDataTablesRequest filterCustomersDataTablesRequest = 
				new FilterCustomersDataTablesRequest();
		filterCustomersDataTablesRequest.setDataTablesRequest(request);
		filterCustomersDataTablesRequest.setFilterMap(filterMap);
		return restTemplate.postForObject(uri, filterCustomersDataTablesRequest, DataTablesResponse.class);
	}

}
