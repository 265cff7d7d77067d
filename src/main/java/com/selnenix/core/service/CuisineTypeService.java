/*
 * Reads cuisine types from a remote REST API through the RestTemplate set by setRestTemplate. One
 * call returns all types as a fixed-size list over the reply array, and the other returns a map
 * from cuisine type name to an Integer counter.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.CuisineType;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import org.springframework.web.client.RestTemplate;

public class CuisineTypeService {

    private RestTemplate restTemplate;

    public void setRestTemplate(final RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    public Collection<CuisineType> findAll() {
        final String url = "https://api.platform.example/rest/cuisinetype";
        final CuisineType[] cuisineTypes = restTemplate.getForObject(url, CuisineType[].class);
        return Arrays.asList(cuisineTypes);
    }

    @SuppressWarnings("unchecked")
    public Map<String, Integer> findCuisineTypeNameWithTotalBranchesCounter() {
        final String url = "https://api.platform.example/rest/cuisinetype/find-cuisinetypename-with-branchescounter";
        return restTemplate.getForObject(url, Map.class);
    }

}
