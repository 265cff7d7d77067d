/*
 * Asks a remote endpoint to run a mailbox or fax check for an e-mail address, which it PUTs as the
 * raw request body. The RestTemplate must be set first, and since neither call returns anything,
 * success shows only as no exception.
 */
package com.selnenix.core.service;

import org.springframework.web.client.RestTemplate;

public class PhoneNotifyService {
	
	private RestTemplate restTemplate;
	
	public PhoneNotifyService() {
		
	}
	
	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public void notifyPhoneMailBox(String emailAddress) throws Exception {
		String uri = "https://api.mealdesk.example/rest/phone-notify/notify-mailbox-check";
		restTemplate.put(uri, emailAddress);
	}
	
	public void notifyPhoneFaxMachine(String emailAddress) throws Exception {
		String uri = "https://api.mealdesk.example/rest/phone-notify/notify-fax-check";
		restTemplate.put(uri, emailAddress);
	}

}
