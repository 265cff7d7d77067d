/*
 * Branch client for a remote REST API that mixes versioned api/v1 paths with rest paths. Each
 * method issues one RestTemplate call and returns the reply. Single branches come back as Branch,
 * lists as fixed-size lists over the returned array, and paging as DataTablesResponse. Writes POST
 * the Branch as JSON and delete is a GET, and the RestTemplate must be supplied through
 * setRestTemplate before any call.
 */
package com.selnenix.core.service;

import com.selnenix.core.dto.FindBranchByUrlPathAndCompanyIdDTO;
import com.selnenix.core.model.Branch;
import com.selnenix.core.request.DataTablesRequest;
import com.selnenix.core.response.json.DataTablesResponse;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.web.client.RestTemplate;

public class BranchService {

    private RestTemplate restTemplate;

    public void setRestTemplate(final RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    public Branch findById(final Integer id) throws Exception {
        final String url = "https://api.platform.example/api/v1/branches/" + id;
        return restTemplate.getForObject(url, Branch.class);
    }

    /**
     * Takes no arguments, so the server alone decides which branch is the default.
     */
    public Branch findDefaultBranch() {
        final String url = "https://api.platform.example/rest/branch/default";
        return restTemplate.getForObject(url, Branch.class);
    }

    /**
     * Wraps both arguments in a DTO and POSTs it, so this lookup is a POST although nothing is
     * created. The parameter order is company id first, url path second.
     */
    public Branch findBranchByUrlPathAndCompanyId(Integer companyId, String urlPath) {
        FindBranchByUrlPathAndCompanyIdDTO findBranchByUrlPathAndCompanyIdDTO = new FindBranchByUrlPathAndCompanyIdDTO();
        findBranchByUrlPathAndCompanyIdDTO.setCompanyId(companyId);
        findBranchByUrlPathAndCompanyIdDTO.setUrlPath(urlPath);
        final String url = "https://api.platform.example/rest/branch/urlpath";
        return restTemplate.postForObject(url, findBranchByUrlPathAndCompanyIdDTO, Branch.class);
    }

    /**
     * The query asks for one entry from offset 0 with excludeFields=all, and the server's reply
     * array is still returned as a fixed-size collection.
     */
    public Collection<Branch> findFirstBranchByCompanyId(final Integer companyId) throws Exception {
        String url = "https://api.platform.example/api/v1/branches?limit=1&offset=0&companyID=" + companyId +"&excludeFields=all";
        return Arrays.asList(restTemplate.getForObject(url, Branch[].class));
    }

    public Branch insert(final Branch branch) {
        final String url = "https://api.platform.example/rest/branch";
        return restTemplate.postForObject(url, branch, Branch.class);
    }

    public Branch update(final Branch branch) {
        final String url = "https://api.platform.example/rest/branch/update";
        return restTemplate.postForObject(url, branch, Branch.class);
    }

    public boolean delete(final Integer id) {
        final String url = "https://api.platform.example/rest/branch/delete/" + id;
        return restTemplate.getForObject(url, Boolean.class);
    }

    public DataTablesResponse<Branch> findAll(DataTablesRequest request) {
        final String url = "https://api.platform.example/rest/branch/find-all";
        return restTemplate.postForObject(url, request, DataTablesResponse.class);
    }

    /**
     * Unlike findFirstBranchByCompanyId, this uses the rest path with the company id in the path,
     * and returns every branch in the reply array.
     */
    public Collection<Branch> findBranchesByCompanyId(final Integer companyId) throws Exception {
        String url = "https://api.platform.example/rest/branch/company/"+companyId;
        return Arrays.asList(restTemplate.getForObject(url, Branch[].class));
    }

}
