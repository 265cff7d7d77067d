/*
 * Wraps the read-only endpoints of a remote geographic data API for countries, cities, areas and
 * two kinds of zip code records. Each entity has two calls. The by-ID lookup appends the ID to the
 * entity's path and reads one object. The search appends the caller's query parameters to the
 * collection path and turns the returned JSON array into a list. Every call goes through one
 * RestTemplate, which must be injected with setRestTemplate before any lookup runs.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.Area;
import com.selnenix.core.model.City;
import com.selnenix.core.model.Country;
import com.selnenix.core.model.ZipCode;
import com.selnenix.core.model.ZipCode2;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class GeoDatabaseService {

	/**
	 * Shared by every method. It is null until the setter runs, so calling a lookup first fails
	 * with a NullPointerException.
	 */
	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public Country findCountryByID(Integer countryID) {
		String url = "https://service.example/api/v1/countries/" + countryID;
		return restTemplate.getForObject(url, Country.class);
	}

	public Collection<Country> findCountries(MultiValueMap<String, String> params) {

		// The params map is copied into the query string as given, with no filtering. A key with
		// several values yields repeated pairs, so {name=[a, b]} becomes ?name=a&name=b. An empty
		// map adds no query string.
		UriComponents components = UriComponentsBuilder.fromHttpUrl("https://service.example/api/v1/countries").queryParams(params).build();

		// Arrays.asList wraps the response array in a fixed-size list backed by that array, so
		// callers can't add or remove entries.
		return Arrays.asList(restTemplate.getForObject(components.toUri(), Country[].class));
	}

	public City findCityByID(Integer cityID) {
		String url = "https://service.example/api/v1/cities/" + cityID;
		return restTemplate.getForObject(url, City.class);
	}

	public Collection<City> findCities(MultiValueMap<String, String> params) {

		UriComponents components = UriComponentsBuilder.fromHttpUrl("https://service.example/api/v1/cities").queryParams(params).build();

		return Arrays.asList(restTemplate.getForObject(components.toUri(), City[].class));
	}

	public Area findAreaByID(Integer areaID) {
		String url = "https://service.example/api/v1/areas/" + areaID;
		return restTemplate.getForObject(url, Area.class);
	}

	public Collection<Area> findAreas(MultiValueMap<String, String> params) {

		UriComponents components = UriComponentsBuilder.fromHttpUrl("https://service.example/api/v1/areas").queryParams(params).build();

		return Arrays.asList(restTemplate.getForObject(components.toUri(), Area[].class));
	}

	public ZipCode findZipCodeByID(Integer zipCodeID) {
		String url = "https://service.example/api/v1/zipcodes/" + zipCodeID;
		return restTemplate.getForObject(url, ZipCode.class);
	}

	public Collection<ZipCode> findZipCodes(MultiValueMap<String, String> params) {

		UriComponents components = UriComponentsBuilder.fromHttpUrl("https://service.example/api/v1/zipcodes").queryParams(params).build();

		return Arrays.asList(restTemplate.getForObject(components.toUri(), ZipCode[].class));
	}

	public ZipCode2 findZipCode2ByID(Integer zipCodeID) {
		String url = "https://service.example/api/v1/zipcodes2/" + zipCodeID;
		return restTemplate.getForObject(url, ZipCode2.class);
	}

	public List<String> findZipCodes2(MultiValueMap<String, String> params) {

		UriComponents components = UriComponentsBuilder.fromHttpUrl("https://service.example/api/v1/zipcodes2").queryParams(params).build();

		// Unlike the other searches, this one reads the reply as an array of plain strings rather
		// than ZipCode2 objects, so callers get raw values instead of model records.
		return Arrays.asList(restTemplate.getForObject(components.toUri(), String[].class));
	}
}
