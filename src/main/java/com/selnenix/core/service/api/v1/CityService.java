/*
 * Fetches city lists from the remote cities endpoint, filtered by company, by country or by both,
 * through the injected RestTemplate. Each method builds its query string by hand from int IDs, so
 * digits need no encoding and every filter is always sent. The array reply is wrapped as a
 * fixed-size list.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.City;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.web.client.RestTemplate;

public class CityService {
	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	// READ
	public Collection<City> getCitiesFromCompany(int companyId) throws Exception {
		StringBuilder url = new StringBuilder("https://api.shop.example");
		url.append("/api/v1/cities?companyID=").append(companyId);
		// A null array body would make Arrays.asList throw a NullPointerException on the next
		// line.
		City[] cities = restTemplate.getForObject(url.toString(), City[].class);
		return Arrays.asList(cities);
	}
	
	public Collection<City> getCitiesFromCountry(int countryId) throws Exception {
		StringBuilder url = new StringBuilder("https://api.shop.example");
		url.append("/api/v1/cities?countryID=").append(countryId);
		City[] cities = restTemplate.getForObject(url.toString(), City[].class);
		return Arrays.asList(cities);
	}
	
	public Collection<City> getCitiesFromCountryAndCompany(int countryId, int companyId) throws Exception {
		StringBuilder url = new StringBuilder("https://api.shop.example");
		// Both filters go out together, e.g. (5, 9) gives ?countryID=5&companyID=9.
		url.append("/api/v1/cities?countryID=").append(countryId)
			.append("&companyID=").append(companyId);
		City[] cities = restTemplate.getForObject(url.toString(), City[].class);
		return Arrays.asList(cities);
	}
}
