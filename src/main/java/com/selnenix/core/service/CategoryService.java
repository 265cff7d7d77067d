/*
 * Category client for a remote REST API in which each method sends one RestTemplate request and
 * maps the reply. Single lookups use either the plain path or the ignore-status path. Lists are
 * fetched per branch or per menu, either as a whole array, a DataTables page, an id-to-name map or
 * a count. Writes POST the Category as JSON, delete is a GET returning a Boolean, and
 * setRestTemplate must run before any call.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.Category;
import com.selnenix.core.request.DataTablesRequest;
import com.selnenix.core.response.json.DataTablesResponse;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import org.springframework.web.client.RestTemplate;

public class CategoryService {

    private RestTemplate restTemplate;

    public void setRestTemplate(final RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    public Category findById(final Integer id) {
        final String url = "https://api.platform.example/rest/category/" + id;
        return restTemplate.getForObject(url, Category.class);
    }

    public Category findByIdIgnoreStatus(final Integer id) {
        final String url = "https://api.platform.example/rest/category/ignore-status/" + id;
        return restTemplate.getForObject(url, Category.class);
    }

    public Category insert(final Category category) {
        final String url = "https://api.platform.example/rest/category";
        return restTemplate.postForObject(url, category, Category.class);
    }

    public Category update(final Category category) {
        final String url = "https://api.platform.example/rest/category/update";
        return restTemplate.postForObject(url, category, Category.class);
    }

    public boolean delete(final Integer id) {
        final String url = "https://api.platform.example/rest/category/delete/" + id;
        return restTemplate.getForObject(url, Boolean.class);
    }
    
    /**
     * Gets the whole list for a branch, which Arrays.asList wraps into a fixed-size list backed by
     * the reply array.
     */
    public Collection<Category> findCategoriesByBranchId(final Integer branchID) {
        final String url = "https://api.platform.example/rest/category/find-categories-by-branch-id/branch/"+branchID;
        return Arrays.asList(restTemplate.getForObject(url, Category[].class));
    }
    
    /**
     * Overload that POSTs a DataTables request to a different path, categories/branch, and returns
     * one page instead of the full list.
     */
    public DataTablesResponse<Category> findCategoriesByBranchId(final Integer branchID, final DataTablesRequest request) {
        final String url = "https://api.platform.example/rest/category/categories/branch/"+branchID;
        return restTemplate.postForObject(url, request, DataTablesResponse.class);
    }

    public DataTablesResponse<Category> findCategoriesByMenuId(final Integer menuID, final DataTablesRequest request) {
        final String url = "https://api.platform.example/rest/category/categories/menu/"+menuID;
        return restTemplate.postForObject(url, request, DataTablesResponse.class);
    }

    /**
     * The reply is read as a raw Map, and the annotation silences the unchecked conversion to
     * Map<Integer, String>, so no key or value types are checked at that point.
     */
    @SuppressWarnings("unchecked")
    public Map<Integer, String> findCategoryIdNamesByBranchId(final Integer branchID) {
        final String url = "https://api.platform.example/rest/category/get-category-id-names/branch/" + branchID;
        return restTemplate.getForObject(url, Map.class);
    }

    @SuppressWarnings("unchecked")
    public Map<Integer, String> findCategoryIdNamesByMenuId(final Integer menuID) {
        final String url = "https://api.platform.example/rest/category/get-category-id-names/menu/" + menuID;
        return restTemplate.getForObject(url, Map.class);
    }

    public Long countTotalCategoriesByBranchId(final Integer branchID) {
        final String url = "https://api.platform.example/rest/category/count-categories/branch/" + branchID;
        return restTemplate.getForObject(url, Long.class);
    }

}
