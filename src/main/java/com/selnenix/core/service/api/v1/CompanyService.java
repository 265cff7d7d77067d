/*
 * Client for the remote company endpoints: company lookup, paged company and branch lists, create,
 * update and delete, plus reading, creating and deleting a company's locales. Each method rebuilds
 * its URL from the fixed base address and either makes one RestTemplate call directly or first
 * wraps the model in a request object, as the create and update calls do. List results are arrays
 * wrapped in fixed-size lists. The RestTemplate set by setRestTemplate is the only state and must
 * be present before any call.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.CompanyLocale;
import com.selnenix.core.request.api.v1.CreateCompanyLocaleRequest;
import com.selnenix.core.request.api.v1.CreateCompanyRequest;
import com.selnenix.core.request.api.v1.UpdateCompanyRequest;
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

public class CompanyService {
	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	// READ
	public Collection<Branch> findBranchesByCompanyID(Integer companyID, Integer offset, Integer limit){
		// offset and limit are appended with no null check, so a null one is sent as the text
		// "null"; e.g. (4, 0, 20) asks for /companies/4/branches?offset=0&limit=20.
		StringBuilder url = new StringBuilder("https://api.shop.example");
		url.append("/api/v1/companies/")
		.append(companyID)
		.append("/branches")
		.append("?offset=").append(offset)
		.append("&limit=").append(limit);
		Branch[] branch = restTemplate.getForObject(url.toString(), Branch[].class);
		return Arrays.asList(branch);
	}
	
	public Company findCompanyByID(Integer companyID) {
		StringBuilder url = new StringBuilder("https://api.shop.example");
		url.append("/api/v1/companies/").append(companyID);
		return restTemplate.getForObject(url.toString(), Company.class);
	}

	//READ BY ID USING excludeFields TO SPECIFY THE FIELDS TO EXCLUDE
	public Company findCompanyByID(Integer companyID, String excludeFields) throws Exception {
		// The excludeFields entry is always added, even when null or empty, and the built URI is
		// passed through CommonUtil.getDecodeUrl before the GET.
		StringBuilder url = new StringBuilder("https://api.shop.example");
		url.append("/api/v1/companies/").append(companyID);

		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		params.add("excludeFields", excludeFields);

		UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(url.toString())
				.queryParams(params)
				.build();
		return restTemplate.getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()),
				Company.class);
	}
	
	// CREATE
	public Company createCompany(Company company, Integer sessionCompanyId) {
		StringBuilder url = new StringBuilder("https://api.shop.example");
		url.append("/api/v1/companies");
		// The company is wrapped in a CreateCompanyRequest and POSTed; the reply is read as a
		// Company.
		CreateCompanyRequest request = new CreateCompanyRequest();
		request.setCompany(company);
		return restTemplate.postForObject(url.toString(), request, Company.class);
	}

	// UPDATE
	public Company updateCompany(Company company, Integer sessionCompanyId) {
			
		StringBuilder url = new StringBuilder("https://api.shop.example");
		url.append("/api/v1/companies");
		
		UpdateCompanyRequest request = new UpdateCompanyRequest();
		request.setCompany(company);
		
		// The request wrapper becomes the PUT body with default headers; the path carries no ID,
		// so the body identifies the company.
		HttpEntity<UpdateCompanyRequest> entity = new HttpEntity<UpdateCompanyRequest>(request);
		ResponseEntity<Company> responseEntity = restTemplate.exchange(url.toString(), HttpMethod.PUT, entity,
				Company.class);
		
		return responseEntity.getBody();
	}

	// DELETE
	public void deleteCompanyByID(Integer companyID) {
		StringBuilder url = new StringBuilder("https://api.shop.example");
		url.append("/api/v1/companies/").append(companyID);	
		// The ID is the last path segment; no body is read back.
		restTemplate.delete(url.toString());
	}

	
	//READ ALL COMPANIES WITH OFFSET & LIMIT
	public Collection<Company> findComapnies(Integer offset , Integer limit){
		// Same unencoded paging pair as findBranchesByCompanyID, e.g. (0, 50) gives
		// /companies?offset=0&limit=50.
		StringBuilder url = new StringBuilder("https://api.shop.example");
		url.append("/api/v1/companies")
		.append("?offset=")
		.append(offset)
		.append("&limit=")
		.append(limit);
		
		Company[] company = restTemplate.getForObject(url.toString(), Company[].class);
		return Arrays.asList(company);
	}

	
	// READ COMPANY LOCALES BY COMPANY ID
	public Collection<CompanyLocale> findCompanyLocale(Integer companyId, Boolean isDefault) {
		// isDefault is appended through String.valueOf, so it reads true, false or null, e.g. (7,
		// true) gives /companies/7/companylocales?default=true.
		StringBuilder url = new StringBuilder("https://api.shop.example");
		url.append("/api/v1/companies/")
		.append(companyId)
		.append("/")
		.append("companylocales")
		.append("?default=")
		.append(isDefault);
		CompanyLocale[] company = restTemplate.getForObject(url.toString(), CompanyLocale[].class);
		return Arrays.asList(company);
	}

	
	// CREATE
	public CompanyLocale createCompanyLocale(CompanyLocale companyLocale) {
		StringBuilder url = new StringBuilder("https://api.shop.example");
		// The company ID in the path is read from the locale itself, so it must be set before this
		// call; the same locale also travels in the body inside a CreateCompanyLocaleRequest.
		url.append("/api/v1/companies/")
		.append(companyLocale.getCompanyId())	
		.append("/")
		.append("companylocales");
		CreateCompanyLocaleRequest request = new CreateCompanyLocaleRequest();
		request.setCompanyLocale(companyLocale);
		return restTemplate.postForObject(url.toString(), request, CompanyLocale.class);
	}
	
	
	// DELETE
	public void deleteCompanyLocalesByCompanyId(Integer companyId) {
		// The DELETE targets the company's locale collection path rather than a single locale.
		StringBuilder url = new StringBuilder("https://api.shop.example");
		url.append("/api/v1/companies/").append(companyId)
		.append("/")
		.append("companylocales");
		
		restTemplate.delete(url.toString());
	}
	
}
