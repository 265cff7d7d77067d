/*
 * Reads, creates, updates and deletes stored credentials records through the remote API. Lookup
 * and delete address a record by its ID in the path. Create and update wrap the record in a
 * request object, so the body sent is that wrapper rather than the bare record.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.OneSignalCredentials;
import com.selnenix.core.request.api.v1.CreateOneSignalCredentialsRequest;
import com.selnenix.core.request.api.v1.UpdateOneSignalCredentialsRequest;

import org.springframework.web.client.RestTemplate;

public class OneSignalCredentialsService {

	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public OneSignalCredentials findOneSignalCredentialsByID(Integer oneSignalCredentialsID) {

		String url = "https://service.example/api/v1/onesignalcredentials/" + oneSignalCredentialsID;

		return restTemplate.getForObject(url, OneSignalCredentials.class);
	}

	public OneSignalCredentials createOneSignalCredentials(OneSignalCredentials oneSignalCredentials) {

		CreateOneSignalCredentialsRequest request = new CreateOneSignalCredentialsRequest();
		request.setOneSignalCredentials(oneSignalCredentials);

		// The return value is read from the reply body as a separate object, not the argument
		// passed in.
		return restTemplate.postForObject("https://service.example/api/v1/onesignalcredentials", request, OneSignalCredentials.class);
	}

	public void deleteOneSignalCredentialsByID(Integer oneSignalCredentialsID) {

		String url = "https://service.example/api/v1/onesignalcredentials/" + oneSignalCredentialsID;

		restTemplate.delete(url);
	}

	public void updateOneSignalCredentials(OneSignalCredentials oneSignalCredentials) {

		UpdateOneSignalCredentialsRequest request = new UpdateOneSignalCredentialsRequest();
		request.setOneSignalCredentials(oneSignalCredentials);

		// RestTemplate.put returns void, so unlike create, this method gives the caller nothing
		// back from the server.
		restTemplate.put("https://service.example/api/v1/onesignalcredentials", request, OneSignalCredentials.class);
	}
}
