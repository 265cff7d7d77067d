/*
 * Reads and stores the address attached to a customer order through a remote REST API. Lookup puts
 * the customer order id in the path, and insert POSTs the CustomerOrderAddress as JSON and returns
 * the server's copy. setRestTemplate must supply the RestTemplate first.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.CustomerOrderAddress;

import org.springframework.web.client.RestTemplate;

public class CustomerOrderAddressService {

    private RestTemplate restTemplate;

    public void setRestTemplate(final RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    public CustomerOrderAddress findByCustomerOrderId(Integer customerOrderId){
        String url = "https://api.platform.example/rest/customerorderaddress/customerorder/"+customerOrderId;
        return restTemplate.getForObject(url, CustomerOrderAddress.class);
    }

    public CustomerOrderAddress insert(final CustomerOrderAddress customerOrderAddress){
        final String url = "https://api.platform.example/rest/customerorderaddress";
        return restTemplate.postForObject(url,customerOrderAddress,CustomerOrderAddress.class);
    }

}
