/*
 * Sends a charge to a checkout endpoint and returns the JSON reply as a map. createTransaction
 * serializes the Charge with Gson and posts it with a fresh Apache HttpClient rather than the
 * injected RestTemplate. It then reads the whole body line by line and parses it back with the
 * same Gson instance.
 */
package com.selnenix.core.service;

import com.selnenix.core.paymentgateway.paypal.model.Charge;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.springframework.web.client.RestTemplate;

public class PayPalService {
	
	private RestTemplate restTemplate;
	
	public PayPalService() {
	}
	
	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public Map<String, Object> createTransaction(Charge charge) throws Exception {
		final Gson gson = new Gson();
		String json = gson.toJson(charge);
		// A new client is built for each call and closed once the body has been read.
		CloseableHttpClient client = HttpClientBuilder.create().build();
		HttpPost post = new HttpPost("https://api.mealdesk.example/api/v1/paypal/checkout");
		post.setHeader("Content-Type", "application/json");
		post.setEntity(new StringEntity(json, "UTF-8"));

		HttpResponse response = client.execute(post);
		BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
		
		StringBuffer result = new StringBuffer();
		String line = "";
		// readLine drops line breaks, so a multi-line body is joined into one string. JSON still
		// parses, since newlines between its tokens are only whitespace.
		while ((line = rd.readLine()) != null) {
			result.append(line);
		}
		rd.close();
		client.close();
		System.out.println(result);
		
		// Gson parses into a raw Map, so JSON numbers come back as Double and nested objects as
		// further maps.
		Map<String, Object> map = gson.fromJson(String.valueOf(result), Map.class);
		Boolean success = (Boolean) map.get("success");
		
		return map;
	}
}
