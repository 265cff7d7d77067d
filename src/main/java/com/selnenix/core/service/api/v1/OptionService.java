/*
 * Client for the remote option API: lookup by ID, search by option group, create, update and
 * delete. The search adds only non-null filters to the query string. Create and update wrap the
 * Option in request objects before sending. Update uses exchange so the server's reply can be
 * returned, and setRestTemplate must be called before any request.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.Option;
import com.selnenix.core.request.api.v1.CreateOptionRequest;
import com.selnenix.core.request.api.v1.UpdateOptionRequest;
import com.selnenix.core.util.CommonUtil;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class OptionService {

	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public Option findOptionByID(Integer optionID) throws Exception {
		String url = "https://service.example/api/v1/options/" + optionID;
		return restTemplate.getForObject(url, Option.class);
	}

	public Collection<Option> findOptionsByOptionGroupID(Integer optionGroupID, Integer active) {

		StringBuilder url = new StringBuilder("https://service.example/api/v1/options");

		MultiValueMap<String, String> params = new LinkedMultiValueMap<>();

		if (optionGroupID != null) {
			params.add("optionGroupID", String.valueOf(optionGroupID));
		}
		if (active != null) {
			params.add("active", String.valueOf(active));
		}

		// If both filters are null, the request goes to the bare collection URL. So
		// findOptionsByOptionGroupID(null, null) sends no group filter at all.
		UriComponents components = UriComponentsBuilder.fromHttpUrl(url.toString()).queryParams(params).build();

		return Arrays.asList(restTemplate.getForObject(CommonUtil.getDecodeUrl(components.toUri()), Option[].class));
	}

	public Option createOption(Option option) {

		StringBuilder url = new StringBuilder("https://service.example/api/v1/options");

		CreateOptionRequest request = new CreateOptionRequest();
		request.setOption(option);

		return restTemplate.postForObject(url.toString(), request, Option.class);
	}

	public Option updateOption(Option option) {

		UpdateOptionRequest request = new UpdateOptionRequest();
		request.setOption(option);

		HttpEntity<UpdateOptionRequest> requestEntity = new HttpEntity<>(request);

		// The PUT body is the UpdateOptionRequest wrapper. The reply body is read as an Option and
		// returned, and it is null if the server sends no body.
		return restTemplate.exchange("https://service.example/api/v1/options", HttpMethod.PUT, requestEntity, Option.class).getBody();
	}

	public void deleteOptionByID(Integer optionID) {
		String url = "https://service.example/api/v1/options/" + optionID;
		restTemplate.delete(url);
	}
}
