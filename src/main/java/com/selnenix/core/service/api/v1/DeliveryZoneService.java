/*
 * Client for the remote delivery-zone endpoints: lookup by ID, a filtered search, create, update
 * and delete. The search gathers up to sixteen optional filters into a query map, adding each one
 * only when present, and sends the encoded URI. Create and update wrap the zone in request objects
 * before sending. Every method rebuilds its URL from the base address and uses the RestTemplate
 * set by setRestTemplate.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.DeliveryZone;
import com.selnenix.core.request.api.v1.CreateDeliveryZoneRequest;
import com.selnenix.core.request.api.v1.UpdateDeliveryZoneRequest;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class DeliveryZoneService {
	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public DeliveryZone findDeliveryZoneByID(Integer deliveryZoneId) {
		StringBuilder url = new StringBuilder("https://api.shop.example");
		// The ID is the last path segment, so a null ID ends the path in "null".
		url.append("/api/v1/deliveryzones/").append(deliveryZoneId);

		return restTemplate.getForObject(url.toString(), DeliveryZone.class);
	}

	/**
	 * Null numbers and text that is null, empty or only whitespace (Spring's StringUtils.hasText)
	 * are left out; keys appear in the order added, e.g. (0, 10, null, 3, rest null) gives
	 * ?offset=0&limit=10&branchID=3. Latitude and longitude are passed through as text, not
	 * parsed.
	 */
	public Collection<DeliveryZone> findDeliveryZones(Integer offset, Integer limit, String type, Integer branchID, String zipcode, String latitude, String longitude, String city, String cityName1, String cityName2, String cityName3, String area, String areaName1, String areaName2, String areaName3, String zipcode2) throws Exception {
		StringBuilder url = new StringBuilder("https://api.shop.example");
		url.append("/api/v1/deliveryzones");

		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		if(offset != null) {
			params.add("offset", String.valueOf(offset));
		}
		if(limit != null) {
			params.add("limit", String.valueOf(limit));
		}
		
		if(StringUtils.hasText(type)) {
			params.add("type", type);
		}
		
		if(branchID != null) {
			params.add("branchID", String.valueOf(branchID));
		}
		
		if(StringUtils.hasText(zipcode)) {
			params.add("zipcode", zipcode);
		}
		
		if(StringUtils.hasText(latitude)) {
			params.add("latitude", latitude);
		}
		
		if(StringUtils.hasText(longitude)) {
			params.add("longitude", longitude);
		}
		
		if(StringUtils.hasText(city)) {
			params.add("city", city);
		}
		
		if(StringUtils.hasText(cityName1)) {
			params.add("cityName1", cityName1);
		}
		
		if(StringUtils.hasText(cityName2)) {
			params.add("cityName2", cityName2);
		}
		
		if(StringUtils.hasText(cityName3)) {
			params.add("cityName3", cityName3);
		}
		
		if(StringUtils.hasText(area)) {
			params.add("area", area);
		}
		
		if(StringUtils.hasText(areaName1)) {
			params.add("areaName1", areaName1);
		}
		
		if(StringUtils.hasText(areaName2)) {
			params.add("areaName2", areaName2);
		}
		
		if(StringUtils.hasText(areaName3)) {
			params.add("areaName3", areaName3);
		}
		
		if(StringUtils.hasText(zipcode2)) {
			params.add("zipcode2", zipcode2);
		}

		// encode() turns characters such as spaces into percent escapes, so a city of "New Town"
		// is sent as New%20Town.
		UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(url.toString())
				.queryParams(params)
				.build().encode();

		// The URI is encoded and sent as it is, so free text in city or area names stays one value.
		return Arrays.asList(restTemplate.getForObject(uriComponents.toUri(),
				DeliveryZone[].class));
	}

	// CREATE
	public DeliveryZone createDeliveryZone(DeliveryZone deliveryZone) {
		StringBuilder url = new StringBuilder("https://api.shop.example");
		url.append("/api/v1/deliveryzones");

		// The zone is wrapped in a CreateDeliveryZoneRequest; the reply is read as a DeliveryZone.
		CreateDeliveryZoneRequest request = new CreateDeliveryZoneRequest();
		request.setDeliveryZone(deliveryZone);

		return restTemplate.postForObject(url.toString(), request, DeliveryZone.class);

	}

	// UPDATE
	public DeliveryZone updateDeliveryZone(DeliveryZone deliveryZone) {

		StringBuilder url = new StringBuilder("https://api.shop.example");
		url.append("/api/v1/deliveryzones");

		UpdateDeliveryZoneRequest request = new UpdateDeliveryZoneRequest();
		request.setDeliveryZone(deliveryZone);

		// The PUT goes to the collection path, so the zone inside the body is what names the
		// record.
		HttpEntity<UpdateDeliveryZoneRequest> entity = new HttpEntity<UpdateDeliveryZoneRequest>(request);
		ResponseEntity<DeliveryZone> responseEntity = restTemplate.exchange(url.toString(), HttpMethod.PUT, entity,
				DeliveryZone.class);

		return responseEntity.getBody();
	}

	// DELETE
	public void deleteDeliveryZoneByID(Integer deliveryZoneId) {
		StringBuilder url = new StringBuilder("https://api.shop.example");
		url.append("/api/v1/deliveryzones/").append(deliveryZoneId);
		// Nothing is returned; with the default error handler an error status surfaces as an
		// exception from RestTemplate.
		restTemplate.delete(url.toString());
	}
}
