/*
 * Looks up the Website for a server name by posting the name as the raw body to a remote endpoint
 * and returning the deserialized reply. setRestTemplate must be called before getWebsite.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.Website;

import org.springframework.web.client.RestTemplate;

public class WebsiteService {

	private RestTemplate restTemplate;

	public WebsiteService() {
		
	}
	
	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public Website getWebsite(String serverName) {
		String uri = "https://api.mealdesk.example/rest/website/servername";
		return restTemplate.postForObject(uri, serverName, Website.class);
	}

}
