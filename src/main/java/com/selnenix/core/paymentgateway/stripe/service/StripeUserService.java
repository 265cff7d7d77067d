/*
 * Reads and creates StripeUser records on a remote REST API through the RestTemplate set by
 * setRestTemplate, which must be called first. Lookup puts the numeric customer ID in the path,
 * and create posts the object as JSON and returns the server's copy.
 */
package com.selnenix.core.paymentgateway.stripe.service;

import com.selnenix.core.paymentgateway.stripe.model.StripeUser;

import org.springframework.web.client.RestTemplate;

public class StripeUserService {

    private RestTemplate restTemplate;

    public void setRestTemplate(final RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    public StripeUser findStripeUserByCustomerID(final Integer customerID) throws Exception {
        final String url = "https://api.platform.example/api/v1/stripeuser/" + customerID;
        return restTemplate.getForObject(url, StripeUser.class);
    }

    public StripeUser createStripeUser(final StripeUser stripeUser) throws Exception {
        final String url = "https://api.platform.example/api/v1/stripeuser";
        return restTemplate.postForObject(url, stripeUser, StripeUser.class);
    }

}
