/*
 * Client for password-reset tokens kept by the remote service: look one up by its token text,
 * create one for a customer, and update one. The token forms the last segment of the lookup path,
 * with the customer ID as an optional query filter. Create sends only the customer ID and takes
 * the new token object from the reply. All calls go through the RestTemplate set by
 * setRestTemplate.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.CustomerPasswordResetToken;
import com.selnenix.core.request.api.v1.CreateCustomerPasswordResetTokenRequest;
import com.selnenix.core.request.api.v1.UpdateCustomerPasswordResetTokenRequest;
import com.selnenix.core.util.CommonUtil;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class CustomerPasswordResetTokenService {
	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}
	
	// READ
	public CustomerPasswordResetToken findCustomerPasswordResetTokenByToken(String passwordResetToken, Integer customerID) {
		StringBuilder url = new StringBuilder("https://api.shop.example");
		// The token text is appended to the path before UriComponentsBuilder parses it; with a
		// null customerID the query stays empty, e.g. ("abc", 12) gives
		// /customerpasswordresettokens/abc?customerID=12.
		url.append("/api/v1/customerpasswordresettokens/").append(passwordResetToken);
		
		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		if(customerID != null) {
			params.add("customerID", String.valueOf(customerID));
		}
		
		UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(url.toString())
				.queryParams(params)
				.build();
		
		// The built URI is passed through CommonUtil.getDecodeUrl before the GET, and the reply is
		// read as one token object.
		return restTemplate.getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()),
				CustomerPasswordResetToken.class);
	}
	

	// CREATE
	public CustomerPasswordResetToken createCustomerPasswordResetToken(Integer customerID) throws Exception {
		StringBuilder url = new StringBuilder("https://api.shop.example");
		url.append("/api/v1/customerpasswordresettokens");
		
		// Only the customer ID is sent; the token value comes back in the reply.
		CreateCustomerPasswordResetTokenRequest request = new CreateCustomerPasswordResetTokenRequest();
		request.setCustomerId(customerID);
		
		return restTemplate.postForObject(
				url.toString(), request, CustomerPasswordResetToken.class);
	}
	
	
	// UPDATE
	public CustomerPasswordResetToken updateCustomerPasswordResetToken(CustomerPasswordResetToken customerPasswordResetToken) {
		StringBuilder url = new StringBuilder("https://api.shop.example");
		url.append("/api/v1/customerpasswordresettokens");
		
		UpdateCustomerPasswordResetTokenRequest request = new UpdateCustomerPasswordResetTokenRequest();
		request.setCustomerPasswordResetToken(customerPasswordResetToken);
		
		// The whole token object, wrapped, is the PUT body; the path holds no token, so the body
		// identifies which one changes.
		HttpEntity<UpdateCustomerPasswordResetTokenRequest> entity = new HttpEntity<UpdateCustomerPasswordResetTokenRequest>(request);
		ResponseEntity<CustomerPasswordResetToken> responseEntity = restTemplate.exchange(url.toString(),
				HttpMethod.PUT, entity, CustomerPasswordResetToken.class);
		
		return responseEntity.getBody();
	}
}
