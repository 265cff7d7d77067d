package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.ApplicationVersion;
import com.selnenix.core.util.CommonUtil;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class ApplicationVersionService {
	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	/**
	 * This method returns the application versions matching the given
	 * filters. Filters that are null are left out of the query.
	 * 
	 * @param applicationVersionType
	 * @param applicationId
	 * @param isForceUpdate
	 * @param offset
	 * @param limit
	 * @return Collection
	 */

	public Collection<ApplicationVersion> findApplicationVersions(Integer applicationVersionType, String applicationId, Integer isForceUpdate, Integer offset, Integer limit) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("https://api.shop.example/api/v1").append("/applicationversions");

		MultiValueMap<String, String> requestParamMap = new LinkedMultiValueMap<String, String>();
		if (applicationVersionType != null) {
			requestParamMap.add("applicationVersionType", String.valueOf(applicationVersionType));
		}
		if (applicationId != null) {
			requestParamMap.add("applicationId", applicationId);
		}
		if (isForceUpdate != null) {
			requestParamMap.add("isForceUpdate", String.valueOf(isForceUpdate));
		}
		if (offset != null) {
			requestParamMap.add("offset", String.valueOf(offset));
		}
		if (limit != null) {
			requestParamMap.add("limit", String.valueOf(limit));
		}
		UriComponents requestUri = UriComponentsBuilder.fromHttpUrl(stringBuilder.toString()).queryParams(requestParamMap).build();

		String url = CommonUtil.getDecodeUrl(requestUri.toUri());
		ApplicationVersion[] applicationVersion = restTemplate.getForObject(url, ApplicationVersion[].class);
		return Arrays.asList(applicationVersion);
	}

	/**
	 * This method finds the application version based on the provided id.
	 * 
	 * @param applicationVersionId
	 *            The id of the application version.
	 * @return ApplicationVersion
	 */
	public ApplicationVersion findApplicationVersionById(Integer applicationVersionId) {
		String requestUrl = "https://api.shop.example/api/v1/applicationversions/" + applicationVersionId;
		return restTemplate.getForObject(requestUrl, ApplicationVersion.class);
	}

	/**
	 * This method is used to create a new application version.
	 * 
	 * @param instance
	 * @return ApplicationVersion
	 */
	public ApplicationVersion createApplicationVersion(ApplicationVersion instance) {
		// The instance is posted as it is, with no request wrapper, unlike the Address, Allergy
		// and Branch creates.
		return restTemplate.postForObject("https://api.shop.example/api/v1/applicationversions", instance,
				ApplicationVersion.class);
	}

	/**
	 * This method is used to update the existing application version.
	 * 
	 * @param instance
	 * @return ApplicationVersion
	 */
	public ApplicationVersion updateApplicationVersion(ApplicationVersion instance) {
		HttpEntity<ApplicationVersion> bodyPayload = new HttpEntity<ApplicationVersion>(instance);
		ResponseEntity<ApplicationVersion> responseEntity = restTemplate.exchange("https://api.shop.example/api/v1/applicationversions", HttpMethod.PUT,
				bodyPayload, ApplicationVersion.class);
		return responseEntity.getBody();
	}

	/**
	 * This method is used to delete an existing application version.
	 * 
	 * @param instanceId
	 * @return boolean
	 */
	public boolean deleteApplicationVersionByID(Integer instanceId) {
		String requestUrl = "https://api.shop.example/api/v1/applicationversions/" + instanceId;
		restTemplate.delete(requestUrl);
		return true;
	}

}
