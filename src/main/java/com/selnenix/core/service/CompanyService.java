/*
 * Company client for a remote REST API in which each method makes one call through the
 * RestTemplate set by setRestTemplate. Single lookups go by id on the versioned path or by website
 * id on the rest path. Writes POST the Company as JSON and delete is a GET returning a Boolean.
 * Listing returns either the whole array or one DataTables page.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.Company;
import com.selnenix.core.request.DataTablesRequest;
import com.selnenix.core.response.json.DataTablesResponse;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.web.client.RestTemplate;

public class CompanyService {

    private RestTemplate restTemplate;

    public void setRestTemplate(final RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    public Company findById(final Integer id) throws Exception {
        final String url = "https://api.platform.example/api/v1/companies/" + id;
        return restTemplate.getForObject(url, Company.class);
    }

    public Company findCompanyByWebsiteId(final Integer websiteID) {
        final String url = "https://api.platform.example/rest/company/website/" + websiteID;
        return restTemplate.getForObject(url, Company.class);
    }

    public Company insert(final Company company) {
        final String url = "https://api.platform.example/rest/company";
        return restTemplate.postForObject(url, company, Company.class);
    }

    public Company update(final Company company) {
        final String url = "https://api.platform.example/rest/company/update";
        return restTemplate.postForObject(url, company, Company.class);
    }

    public boolean delete(final Integer id) {
        final String url = "https://api.platform.example/rest/company/delete/" + id;
        return restTemplate.getForObject(url, Boolean.class);
    }

    /**
     * Sends a GET to the same URL that insert POSTs to, and Arrays.asList turns the array reply
     * into a fixed-size list.
     */
    public Collection<Company> findAll() {
        final String url = "https://api.platform.example/rest/company";
        final Company[] companies = restTemplate.getForObject(url, Company[].class);
        return Arrays.asList(companies);
    }

    /**
     * Overload that POSTs a DataTables request to find-all and returns one page rather than every
     * company.
     */
    public DataTablesResponse<Company> findAll(final DataTablesRequest request) {
        final String url = "https://api.platform.example/rest/company/find-all";
        return restTemplate.postForObject(url, request, DataTablesResponse.class);
    }

}
