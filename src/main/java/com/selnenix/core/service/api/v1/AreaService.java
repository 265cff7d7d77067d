/*
 * Fetches areas from the REST API, filtered by city alone or by company and city, and returns the
 * response array as a fixed-size list. setRestTemplate must run first.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.Area;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.web.client.RestTemplate;

public class AreaService {
	private RestTemplate restTemplate;
	
	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public Collection<Area> getAreasFromCity(int cityId) throws Exception {
		String url = "https://api.shop.example/api/v1/areas?cityID=" + cityId;
		Area[] areaArray = restTemplate.getForObject(url, Area[].class);
		return Arrays.asList(areaArray);
	}

	public Collection<Area> getAreasFromCompanyAndCity(int companyId, int cityId) throws Exception {
		// Both ids are ints, so neither can be null; companyId 2 and cityId 9 give
		// ?companyID=2&cityID=9.
		String url = "https://api.shop.example/api/v1/areas?companyID=" + companyId + "&cityID=" + cityId;
		Area[] areaArray = restTemplate.getForObject(url, Area[].class);
		return Arrays.asList(areaArray);
	}
	
}
