/*
 * Checks postcodes through remote endpoints and geocodes them through the Google Geocoding API.
 * isFullPostCode and isPostCodeValid post a DTO with locale and postcode and unbox the Boolean
 * reply. hitGoogleMapAPI builds its request URL itself and returns the raw JSON text unparsed. The
 * RestTemplate must be set before any call.
 */
package com.selnenix.core.service;

import com.selnenix.core.dto.IsFullPostCodeDTO;
import com.selnenix.core.dto.IsPostCodeValidDTO;
import com.selnenix.core.model.Company;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriUtils;

public class PostCodeAnywhereService {

	private RestTemplate restTemplate;

	public PostCodeAnywhereService() {
		
	}
	
	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public boolean isFullPostCode(Locale companyLocale, String postCode) throws Exception {
		IsFullPostCodeDTO isFullPostCodeDTO = new IsFullPostCodeDTO();
		isFullPostCodeDTO.setCompanyLocale(companyLocale);
		isFullPostCodeDTO.setPostCode(postCode);
		// An empty reply body makes the unboxing to boolean throw NullPointerException.
		return restTemplate.postForObject("https://api.mealdesk.example/rest/postcodeanywhere/is-full-postcode", isFullPostCodeDTO, Boolean.class);
	}

	public String hitGoogleMapAPI(String postCode, String apiKey, Company company) throws Exception {
        // Country defaults to GB; postCode is encoded as it is joined in, and the URI is sent as it
        // is, so reserved characters or braces in the input stay part of the address.
        String urlToAdd = "https://maps.googleapis.com/maps/api/geocode/json?address=" + UriUtils.encode(postCode, StandardCharsets.UTF_8) + "&components=country:GB&key=" + apiKey;
        // The company's country replaces GB only when company, its locale and that locale's
        // country are all non-null; a country of "IE" gives components=country:IE.
        if (company != null && (company.getCompanyLocale() != null && company.getCompanyLocale().getCountry() != null)) {
            urlToAdd = "https://maps.googleapis.com/maps/api/geocode/json?address=" + UriUtils.encode(postCode, StandardCharsets.UTF_8)
                    + "&components=country:" + company.getCompanyLocale().getCountry() + "&key=" + apiKey;
        }
		// URI.create keeps the string as built, so RestTemplate does not encode the
		// already-encoded postcode a second time; a space that became %20 stays %20 instead of
		// turning into %2520.
		return restTemplate.getForObject(URI.create(urlToAdd), String.class);
	}

	/**
	 * searchFor travels in the same DTO as locale and postcode, and the Boolean reply is unboxed
	 * the same way as in isFullPostCode.
	 */
	public boolean isPostCodeValid(Locale companyLocale, String postCode, String searchFor) {
		IsPostCodeValidDTO isPostCodeValidDTO = new IsPostCodeValidDTO();
		isPostCodeValidDTO.setCompanyLocale(companyLocale);
		isPostCodeValidDTO.setPostCode(postCode);
		isPostCodeValidDTO.setSearchFor(searchFor);
		return restTemplate.postForObject("https://api.mealdesk.example/rest/postcodeanywhere/is-postcode-valid", isPostCodeValidDTO, Boolean.class);
	}

}
