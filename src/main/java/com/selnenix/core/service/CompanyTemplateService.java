/*
 * CompanyTemplate client for a remote REST API offering lookup by id, lookup by company and name,
 * insert, update and delete, each as one RestTemplate call. setRestTemplate must run first. Writes
 * POST the template as JSON and delete is a GET returning a Boolean.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.CompanyTemplate;

import org.springframework.web.client.RestTemplate;

public class CompanyTemplateService {

    private RestTemplate restTemplate;

    public void setRestTemplate(final RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    public CompanyTemplate findById(final Integer id) {
        final String url = "https://api.platform.example/rest/companytemplate/" + id;
        return restTemplate.getForObject(url, CompanyTemplate.class);
    }

    /**
     * The company id goes in the path and the name is POSTed as the raw request body string. The
     * name is therefore not part of the URL and needs no URL encoding.
     */
    public CompanyTemplate findCompanyTemplateByCompanyIdAndName(
            final Integer companyId,
            final String name
    ) {
        final String url = "https://api.platform.example/rest/companytemplate/company/" + companyId;
        return restTemplate.postForObject(url, name, CompanyTemplate.class);
    }

    public CompanyTemplate insert(final CompanyTemplate companyTemplate) {
        final String url = "https://api.platform.example/rest/companytemplate";
        return restTemplate.postForObject(url, companyTemplate, CompanyTemplate.class);
    }

    public CompanyTemplate update(final CompanyTemplate companyTemplate) {
        final String url = "https://api.platform.example/rest/companytemplate/update";
        return restTemplate.postForObject(url, companyTemplate, CompanyTemplate.class);
    }

    public boolean delete(final Integer id) {
        final String url = "https://api.platform.example/rest/companytemplate/delete/" + id;
        return restTemplate.getForObject(url, Boolean.class);
    }

}
