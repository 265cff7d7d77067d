/*
 * Fetches the idempotency key records for one customer from the remote API, using a RestTemplate
 * injected through setRestTemplate.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.IdempotencyKey;
import com.selnenix.core.util.CommonUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class IdempotencyKeyService {

	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public Collection<IdempotencyKey> findIdempotencyKeys(Integer customerID) throws Exception {

		MultiValueMap<String, String> params = new LinkedMultiValueMap<>();
		params.add("customerID", String.valueOf(customerID));
			
		UriComponents components = UriComponentsBuilder.fromHttpUrl("https://service.example/api/v1/idempotencykeys").queryParams(params).build();
		// The built URI goes through CommonUtil.getDecodeUrl before the GET, as the other
		// query-based lookups in these services do.
		IdempotencyKey[] records = restTemplate.getForObject(CommonUtil.getDecodeUrl(components.toUri()), IdempotencyKey[].class);

		// getForObject returns null when the reply has no body. That case becomes an empty,
		// modifiable LinkedList instead, so callers can iterate the result without a null check.
		return records == null ? new LinkedList<>() : Arrays.asList(records);
	}
}
