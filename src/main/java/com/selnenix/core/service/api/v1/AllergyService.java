package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.Allergy;
import com.selnenix.core.request.api.v1.CreateAllergyRequest;
import com.selnenix.core.request.api.v1.UpdateAllergyRequest;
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

/**
 * This class provides the functions to perform Allergy related requests.
 * 
 */
public class AllergyService {

	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	/**
	 * This method finds the Allergy based on the provided Allergy id.
	 * 
	 * @param id
	 *            The id of the Allergy.
	 * @return Allergy
	 */
	public Allergy findAllergyByID(Integer id) {
		String requestUrl = "https://api.shop.example/api/v1/allergies/" + id;
		return restTemplate.getForObject(requestUrl, Allergy.class);
	}
	
	/**
	 * The URI is built with UriComponentsBuilder and then passed through CommonUtil.getDecodeUrl,
	 * so RestTemplate receives a plain string URL.
	 */
	public Collection<Allergy> findAllergiesByCompanyID(Integer companyID) throws Exception {
		StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("https://api.shop.example/api/v1").append("/allergies");
		MultiValueMap<String, String> requestParamMap = new LinkedMultiValueMap<String, String>();
		requestParamMap.add("companyID", String.valueOf(companyID));
		UriComponents requestUri = UriComponentsBuilder.fromHttpUrl(stringBuilder.toString()).queryParams(requestParamMap).build();

		String url = CommonUtil.getDecodeUrl(requestUri.toUri());
		Allergy[] allergyArray = restTemplate.getForObject(url, Allergy[].class);
		return Arrays.asList(allergyArray);
	}

	/**
	 * This method is used to create a new Allergy.
	 * 
	 * @param instance
	 *            The allergy instance.
	 * @return Allergy
	 */
	public Allergy createAllergy(Allergy instance) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("https://api.shop.example/api/v1")
				.append("/allergies");
		CreateAllergyRequest request = new CreateAllergyRequest();
		request.setAllergy(instance);
		return restTemplate.postForObject(stringBuilder.toString(), request, Allergy.class);
	}

	/**
	 * This method is used to update the existing Allergy information.
	 * 
	 * @param instance
	 *            The allergy instance.
	 * @return Allergy
	 */
	public Allergy updateAllergy(Allergy instance) {
		StringBuilder stringBuilder = new StringBuilder();
		// The allergy id is part of the path, so instance.getId() must not be null or the URL ends
		// in "null".
		stringBuilder.append("https://api.shop.example/api/v1")
				.append("/allergies").append("/").append(instance.getId());
		UpdateAllergyRequest request = new UpdateAllergyRequest();
		request.setAllergy(instance);

		// The update goes through exchange with PUT because RestTemplate.put returns nothing, and
		// the updated Allergy comes back in the response body.
		HttpEntity<UpdateAllergyRequest> bodyPayload = new HttpEntity<UpdateAllergyRequest>(request);
		ResponseEntity<Allergy> responseEntity = restTemplate.exchange(stringBuilder.toString(), HttpMethod.PUT,
				bodyPayload, Allergy.class);
		return responseEntity.getBody();
	}

	/**
	 * This method is used to delete the existing Allergy information.
	 * 
	 * @param allergyId
	 *            The allergy id.
	 */
	public void deleteAllergyByID(Integer allergyId) {
		String requestUrl = "https://api.shop.example/api/v1/allergies/" + allergyId;
		restTemplate.delete(requestUrl);
	}
}
