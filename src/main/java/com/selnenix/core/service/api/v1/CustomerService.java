/*
 * Client for the remote customer endpoints: counting, lookup by ID or by filters, sign-in, create,
 * two kinds of update, password change and account deletion. Most calls go through the injected
 * RestTemplate, but password change and deletion serialize their request with Gson and send it
 * through a freshly built Apache HttpClient. Those two return the raw HTTP status code instead of
 * a parsed body. Deletion uses the inner MyDelete type so a DELETE can carry a JSON body.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.Customer;
import com.selnenix.core.request.api.v1.AuthenticateCustomerRequest;
import com.selnenix.core.request.api.v1.CreateCustomerRequest;
import com.selnenix.core.request.api.v1.DeleteCustomerRequest;
import com.selnenix.core.request.api.v1.UpdateCustomerPasswordRequest;
import com.selnenix.core.request.api.v1.UpdateCustomerRequest;
import com.google.gson.Gson;

import java.nio.charset.UnsupportedCharsetException;
import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class CustomerService {
	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	// READ
	public Integer countCustomers(Integer companyID, Integer branchID) {
		StringBuilder url = new StringBuilder("https://api.shop.example");
		url.append("/api/v1/customers/count");
		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		if(companyID != null) {
			params.add("companyID", String.valueOf(companyID));
		}
		if(branchID != null) {
			params.add("branchID", String.valueOf(branchID));
		}
		UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(url.toString())
						.queryParams(params).build();
		return restTemplate.getForObject(uriComponents.toUri(), Integer.class);
	}
	
	public Customer findCustomerByID(Integer customerID) throws Exception {
		StringBuilder url = new StringBuilder("https://api.shop.example");
		url.append("/api/v1/customers/").append(customerID);
		return restTemplate.getForObject(url.toString(), Customer.class);
	}

	/**
	 * noCache, offset and limit are always sent, and String.valueOf turns a null offset or limit
	 * into "null". Text filters are added only when not blank (commons-lang isNotBlank) and IDs
	 * only when not null, e.g. (false, 0, 10, null, null, 3, null) gives
	 * ?noCache=false&offset=0&limit=10&companyID=3.
	 */
	public Collection<Customer> findCustomers(boolean noCache, Integer offset, Integer limit, String email, String customerType, Integer companyID, Integer branchID) throws Exception {
		StringBuilder url = new StringBuilder("https://api.shop.example");
		url.append("/api/v1/customers");
		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		
		params.add("noCache", String.valueOf(noCache));
		params.add("offset", String.valueOf(offset));
		params.add("limit", String.valueOf(limit));
		
		if(StringUtils.isNotBlank(email)) {
			params.add("email", email);
		}
		
		if(StringUtils.isNotBlank(customerType)) {
			params.add("customerType", customerType);
		}
		
		if(companyID != null) {
			params.add("companyID", String.valueOf(companyID));
		}
		if(branchID != null) {
			params.add("branchID", String.valueOf(branchID));
		}
		UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(url.toString())
						.queryParams(params).build();
		
		Customer[] customers = restTemplate.getForObject(uriComponents.toUri(), Customer[].class);
		return Arrays.asList(customers);
	}
	
	// AUTHENTICATE CUSTOMER
	public Customer authenticateCustomer(String userName, String pwd, Integer companyID) throws Exception {
		StringBuilder url = new StringBuilder("https://api.shop.example");
		url.append("/api/v1/customers/authenticate");
		
		// User name, password and company ID go in the POST body; the reply is read as a Customer.
		AuthenticateCustomerRequest authenticateCustomerRequestdto = new AuthenticateCustomerRequest();
		authenticateCustomerRequestdto.setUserName(userName);
		authenticateCustomerRequestdto.setPassword(pwd);
		authenticateCustomerRequestdto.setCompanyId(companyID);
		
		return restTemplate.postForObject(url.toString(), authenticateCustomerRequestdto, Customer.class);

	}

	// UPDATE CUSTOMER PASSWORD
	public Integer updateCustomerPassword(String oldPassword, String newPassword, Integer customerID) throws Exception {
		
		UpdateCustomerPasswordRequest request = new UpdateCustomerPasswordRequest();
		request.setOldPassword(oldPassword);
		request.setNewPassword(newPassword);
		request.setCustomerId(customerID);

		
		// Gson writes the request using the class's own field names, apart from whatever message
		// converters the RestTemplate holds.
		String newPwdJSON = new Gson().toJson(request);
		
		// A new client is built on every call and closed once the status is read.
		CloseableHttpClient client = HttpClientBuilder.create().build();
		// The PATCH goes to the collection path, and the customer ID travels only in the JSON
		// body.
		HttpPatch pwdRequest = new HttpPatch("https://api.shop.example/api/v1/customers");
		pwdRequest.setHeader("Content-Type", "application/json");
		pwdRequest.setEntity(new StringEntity(newPwdJSON, "UTF-8"));
		
		HttpResponse response = client.execute(pwdRequest);
		client.close();
		
		// Returns the raw status, such as 200 or 400; no response body is parsed, so the caller
		// decides what each code means.
		return response.getStatusLine().getStatusCode();
	}
	
	//DELETE CUSTOMER BY CUSTOMER ID AND PASSWORD
	public Integer deleteCustomer(String password,Integer customerID) throws Exception{
		DeleteCustomerRequest request =new DeleteCustomerRequest();
		request.setPassword(password);
		request.setCustomerId(customerID);
		
		
		String newPwdJSON = new Gson().toJson(request);
		
		CloseableHttpClient client = HttpClientBuilder.create().build();
		// MyDelete extends HttpPost so setEntity is available, while its method name makes the
		// request go out as DELETE.
		MyDelete pwdRequest = new MyDelete("https://api.shop.example/api/v1/customers");
		pwdRequest.setHeader("Content-Type", "application/json");
		// UTF-8 is a charset every Java platform must support, so this catch is not reached in
		// practice.
		try {
			pwdRequest.setEntity(new StringEntity(newPwdJSON, "UTF-8"));
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		
		HttpResponse response = client.execute(pwdRequest);
		client.close();
		
		return response.getStatusLine().getStatusCode();
	}
	
	 // A DELETE request that can carry a body
	 class MyDelete extends HttpPost {
	        public MyDelete(String url) {
	            super(url);
	        }

	        /**
	         * Overriding getMethod is what changes the verb: the entity support of HttpPost is
	         * kept, but the request line says DELETE.
	         */
	        public String getMethod() {
	            return "DELETE";
	        }
	    }
	 

	// CREATE
	public Customer createCustomer(Customer customer) throws Exception {
		StringBuilder url = new StringBuilder("https://api.shop.example");
		url.append("/api/v1/customers");
		// The customer is wrapped in a CreateCustomerRequest; the reply is read as a Customer.
		CreateCustomerRequest request = new CreateCustomerRequest();
		request.setCustomer(customer);
		return restTemplate.postForObject(url.toString(), request, Customer.class);
	}

	// UPDATE 
	public Customer updateCustomer(Customer customer) {
		StringBuilder url = new StringBuilder("https://api.shop.example");	
		// Unlike updateCustomerProfile, the customer's ID is part of the path, so getId must be
		// set; a null ID ends the path in "null".
		url.append("/api/v1/customers/").append(customer.getId());	
		
		UpdateCustomerRequest request = new UpdateCustomerRequest();	
		request.setCustomer(customer);	
		HttpEntity<UpdateCustomerRequest> entity = new HttpEntity<UpdateCustomerRequest>(request);	
		ResponseEntity<Customer> responseEntity = restTemplate.exchange(url.toString(),	
				HttpMethod.PUT, entity, Customer.class);	
		
		return responseEntity.getBody();
	}
	
	//UPDATE CUSTOMER PROFILE
	public Customer updateCustomerProfile(Customer customer) throws Exception {
		// Same wrapped body as updateCustomer, but the PUT goes to the collection path with no ID.
		StringBuilder url = new StringBuilder("https://api.shop.example");
		url.append("/api/v1/customers");
		
		UpdateCustomerRequest request = new UpdateCustomerRequest();
		request.setCustomer(customer);
		
		HttpEntity<UpdateCustomerRequest> entity = new HttpEntity<UpdateCustomerRequest>(request);
		ResponseEntity<Customer> responseEntity = restTemplate.exchange(url.toString(),
				HttpMethod.PUT, entity, Customer.class);
		
		return responseEntity.getBody();
	}
	
	
	
}
