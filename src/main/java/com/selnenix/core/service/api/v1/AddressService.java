/*
 * Wraps the addresses endpoints of the REST API. Lookup, paged listing by customer, create and
 * update go through the injected RestTemplate, so setRestTemplate must run before any of them.
 * Delete builds its own Apache HTTP client instead.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.Address;
import com.selnenix.core.request.api.v1.CreateAddressRequest;
import com.selnenix.core.request.api.v1.UpdateAddressRequest;

import java.util.Arrays;
import java.util.Collection;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.springframework.web.client.RestTemplate;

public class AddressService {
	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public Address findAddressByID(Integer addressId) {
		String url = "https://api.shop.example/api/v1/addresses/"+ addressId;
		return restTemplate.getForObject(url, Address.class);
	}

	/**
	 * Wraps the address in a CreateAddressRequest and returns the server's reply deserialised as
	 * an Address.
	 */
	public Address createAddress(Address address) throws Exception {
		CreateAddressRequest createAddressRequest = new CreateAddressRequest();
		createAddressRequest.setAddress(address);
		return restTemplate.postForObject("https://api.shop.example/api/v1/addresses", createAddressRequest,  Address.class);
	}
	
	public Integer deleteAddressByID(Integer addressId) throws Exception {
		int status=0;
		String url = "https://api.shop.example/api/v1/addresses/"+addressId;
		// A new Apache client is made for each call instead of using the RestTemplate, so a 4xx or
		// 5xx status comes back as the returned integer rather than as an exception.
		CloseableHttpClient httpClient = HttpClientBuilder.create().build();
		HttpDelete httpDelete = new HttpDelete(url);
		httpDelete.setHeader("Content-Type", "application/json");
		HttpResponse httpResponse = httpClient.execute(httpDelete);
		status = httpResponse.getStatusLine().getStatusCode();
		httpClient.close();
		return status;
	}
	
	public void updateAddress(Address address) throws Exception {
		UpdateAddressRequest updateAddressRequest=new UpdateAddressRequest();
		updateAddressRequest.setAddress(address);
		// put returns nothing, so any body the server answers with is dropped.
		restTemplate.put("https://api.shop.example/api/v1/addresses",updateAddressRequest, Address.class);
	}

	public Collection<Address> findAddresses(Integer offset, Integer limit, Integer customerId) throws Exception{
		// Values are joined without encoding: offset 0, limit 20 and customerId 5 give
		// ?customerID=5&limit=20&offset=0, and a null argument becomes the text null.
		String url = "https://api.shop.example/api/v1/addresses?customerID="+customerId+"&limit="+limit+"&offset="+offset;
		Address[] address = restTemplate.getForObject(url, Address[].class);
		return Arrays.asList(address);
	}
	
}
