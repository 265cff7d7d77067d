/*
 * Address client over a remote REST API, where each method makes one RestTemplate call to a path
 * under one base and returns the deserialized reply. Reads are GETs with the id in the path, and
 * insert and update POST the Address as JSON. Listing for a customer posts a DataTables request
 * and returns one page. setRestTemplate must run before any call.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.Address;
import com.selnenix.core.request.DataTablesRequest;
import com.selnenix.core.response.json.DataTablesResponse;

import org.springframework.web.client.RestTemplate;

public class AddressService {

    private RestTemplate restTemplate;

    public void setRestTemplate(final RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    public Address findById(final Integer id) {
        final String url = "https://api.platform.example/rest/address/" + id;
        return restTemplate.getForObject(url, Address.class);
    }

    /**
     * The customer id goes in the path and the DataTables paging request is the POST body.
     */
    public DataTablesResponse<Address> findAllByCustomerId(final Integer customerId, final DataTablesRequest request) {
        final String url = "https://api.platform.example/rest/address/customer/" + customerId;
        return restTemplate.postForObject(url, request, DataTablesResponse.class);
    }

    public Address insert(final Address address) {
        final String url = "https://api.platform.example/rest/address";
        return restTemplate.postForObject(url, address, Address.class);
    }

    public Address update(final Address address) {
        final String url = "https://api.platform.example/rest/address/update";
        return restTemplate.postForObject(url, address, Address.class);
    }

    /**
     * Deletion is requested with an HTTP GET on a /delete/ path, and the Boolean reply is unboxed
     * on return.
     */
    public boolean delete(final Integer id) {
        final String url = "https://api.platform.example/rest/address/delete/" + id;
        return restTemplate.getForObject(url, Boolean.class);
    }

}
