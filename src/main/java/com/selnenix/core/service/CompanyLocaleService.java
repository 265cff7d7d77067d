/*
 * Creates and removes CompanyLocale records on a remote REST API. Insert POSTs the object as JSON
 * and returns the stored copy, while delete sends a GET with the company ID in the path and
 * returns the server's Boolean. setRestTemplate must be called first.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.CompanyLocale;

import org.springframework.web.client.RestTemplate;

public class CompanyLocaleService {

    private RestTemplate restTemplate;

    public void setRestTemplate(final RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    public CompanyLocale insert(final CompanyLocale companyLocale) {
        final String url = "https://api.platform.example/rest/companylocale";
        return restTemplate.postForObject(url, companyLocale, CompanyLocale.class);
    }

    public boolean deleteCompanyLocaleByCompanyId(final Integer companyID) {
        final String url = "https://api.platform.example/rest/companylocale/delete/company/" + companyID;
        return restTemplate.getForObject(url, Boolean.class);
    }

}
