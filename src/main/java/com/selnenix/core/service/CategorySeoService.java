/*
 * Manages the SEO record of a category through a remote REST API, where lookup and delete are
 * keyed by category ID. Each method makes one RestTemplate call, so setRestTemplate must run
 * first. Insert and update POST the CategorySeo as JSON and return the server's copy.
 */
package com.selnenix.core.service;

import com.selnenix.core.seo.CategorySeo;

import org.springframework.web.client.RestTemplate;

public class CategorySeoService {

    private RestTemplate restTemplate;

    public void setRestTemplate(final RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    public CategorySeo findByCategoryId(final Integer categoryID) {
        final String url = "https://api.platform.example/rest/categoryseo/category/" + categoryID;
        return restTemplate.getForObject(url, CategorySeo.class);
    }

    public CategorySeo insert(final CategorySeo categorySeo) {
        final String url = "https://api.platform.example/rest/categoryseo";
        return restTemplate.postForObject(url, categorySeo, CategorySeo.class);
    }

    public CategorySeo update(final CategorySeo categorySeo) {
        final String url = "https://api.platform.example/rest/categoryseo/update";
        return restTemplate.postForObject(url, categorySeo, CategorySeo.class);
    }

    /**
     * Deletes by category with a GET request and unboxes the Boolean reply.
     */
    public boolean deleteByCategoryId(final Integer categoryID) {
        final String url = "https://api.platform.example/rest/categoryseo/delete/category/" + categoryID;
        return restTemplate.getForObject(url, Boolean.class);
    }

}
