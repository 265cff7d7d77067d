/*
 * Client for the Stripe endpoints of a remote REST API. Each method builds a URL under one base,
 * makes one HTTP call through the shared RestTemplate and maps the JSON reply to a model class.
 * Lookups that take filters add them as query parameters with UriComponentsBuilder and pass the
 * built URI through CommonUtil.getDecodeUrl before the request. Create and update calls send the
 * model object as the request body. Every method dereferences the RestTemplate field, so
 * setRestTemplate must run before any of them, and nothing else is kept between calls.
 */
package com.selnenix.core.paymentgateway.stripe.service;

import com.selnenix.core.paymentgateway.stripe.model.Customer;
import com.selnenix.core.paymentgateway.stripe.model.PaymentIntent;
import com.selnenix.core.paymentgateway.stripe.model.PaymentMethod;
import com.selnenix.core.paymentgateway.stripe.model.SetupIntent;
import com.selnenix.core.util.CommonUtil;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class StripeService {

    private RestTemplate restTemplate;

    public void setRestTemplate(final RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    /**
     * The paidBillID argument is always sent as the paymentMethodID query parameter, and
     * String.valueOf writes a null Integer as the text null, so the parameter is present even
     * then. For example, path pm_1 and id 7 give .../paymentmethods/pm_1?paymentMethodID=7.
     */
    public PaymentMethod findPaymentMethod(final String paymentMethodPath, final Integer paidBillID) throws Exception {
        
        final StringBuilder url = new StringBuilder();
        url.append("https://api.platform.example/api/v1/stripe/paymentmethods/").append(paymentMethodPath);

        MultiValueMap<String, String> parameters = new LinkedMultiValueMap<String, String>();
        parameters.add("paymentMethodID", String.valueOf(paidBillID));
        
        UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(url.toString())
                .queryParams(parameters)
                .build();
        
        return restTemplate.getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()), PaymentMethod.class);
    }
    
    /**
     * The customer id is concatenated into the path as given, and the payment method is posted as
     * the JSON body.
     */
    public PaymentMethod createPaymentMethod(final String customerId, final PaymentMethod paymentMethod) throws Exception {
        final String url = "https://api.platform.example/api/v1/stripe/customers/" + customerId + "/paymentmethods";
        return restTemplate.postForObject(url, paymentMethod, PaymentMethod.class);
    }
    
    /**
     * Each filter is added only when it is non-null, so with both null the URL has no query
     * string. LinkedMultiValueMap keeps insertion order, so id 7 with limit 5 ends
     * ?paymentMethodID=7&limit=5. The array reply becomes a fixed-size list through Arrays.asList.
     */
    public List<PaymentMethod> findPaymentMethods(final String customerId, final Integer paidBillID, final Integer limit) throws Exception {

        String url = "https://api.platform.example/api/v1/stripe/customers/" + customerId + "/paymentmethods";

        MultiValueMap<String, String> parameters = new LinkedMultiValueMap<String, String>();
        if (paidBillID != null) {
            parameters.add("paymentMethodID", String.valueOf(paidBillID));
        }
        if (limit != null) {
            parameters.add("limit", String.valueOf(limit));
        }
        
        UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(url.toString())
                .queryParams(parameters)
                .build();

        return Arrays.asList(restTemplate.getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()), PaymentMethod[].class));
    }
    
    /**
     * Builds the same URL as findPaymentMethod, except the parameter is left out when paidBillID
     * is null. DELETE returns no body, so success shows only as the absence of an exception.
     */
    public void deleteStripePaymentMethod(final String paymentMethodPath, final Integer paidBillID) throws Exception {
        final StringBuilder url = new StringBuilder();
        url.append("https://api.platform.example/api/v1/stripe/paymentmethods/").append(paymentMethodPath);
        
        MultiValueMap<String, String> parameters = new LinkedMultiValueMap<String, String>();
        if (paidBillID != null) {
            parameters.add("paymentMethodID", String.valueOf(paidBillID));
        }
        
        UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(url.toString())
                .queryParams(parameters)
                .build();
        
        restTemplate.delete(CommonUtil.getDecodeUrl(uriComponents.toUri()));
    }

    /**
     * Returns the whole ResponseEntity rather than only the body, so callers can read the status
     * code and headers.
     */
    public ResponseEntity<PaymentIntent> createPaymentIntent(final PaymentIntent paymentIntent) throws Exception {
        final StringBuilder url = new StringBuilder();
        url.append("https://api.platform.example/api/v1/stripe/paymentintents");
        Gson gson = new Gson();
        String json = gson.toJson(paymentIntent);
        System.out.println("//////////////////////////");
        System.out.println(json);
        return restTemplate.postForEntity(url.toString(), paymentIntent, PaymentIntent.class);
    }

    /**
     * Builds a new SetupIntent whose only field set here is paymentMethodID, taken from
     * paidBillID, and posts it.
     */
    public ResponseEntity<SetupIntent> createSetupIntent(final Integer paidBillID) throws Exception {
        final StringBuilder url = new StringBuilder();
        url.append("https://api.platform.example/api/v1/stripe/setupintents");
        SetupIntent setupIntent = new SetupIntent();
        setupIntent.setPaymentMethodID(paidBillID);
        return restTemplate.postForEntity(url.toString(), setupIntent, SetupIntent.class);
    }

    /**
     * As in findPaymentMethod, the id is always sent as paymentMethodID, and a null id is sent as
     * the text null.
     */
    public Customer findCustomer(final String customerId, final Integer paidBillID) throws Exception {
        
        final StringBuilder url = new StringBuilder();
        url.append("https://api.platform.example/api/v1/stripe/customers/").append(customerId);
        
        MultiValueMap<String, String> parameters = new LinkedMultiValueMap<String, String>();
        parameters.add("paymentMethodID", String.valueOf(paidBillID));
        
        UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(url.toString())
                .queryParams(parameters)
                .build();
        
        return restTemplate.getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()), Customer.class);
    }

    public Customer createCustomer(final Customer customer) throws Exception {
        final StringBuilder url = new StringBuilder();
        url.append("https://api.platform.example/api/v1/stripe/customers");
        return restTemplate.postForObject(url.toString(), customer, Customer.class);
    }

    /**
     * RestTemplate.put returns nothing, so exchange with HttpMethod.PUT is used to read the
     * updated Customer from the response body. The target is the collection URL, so the customer's
     * identity travels only inside the body.
     */
    public Customer updateCustomer(final Customer customer) throws Exception {
        final StringBuilder url = new StringBuilder();
        url.append("https://api.platform.example/api/v1/stripe/customers");
        HttpEntity<Customer> customerHttpEntity = new HttpEntity<Customer>(customer);
        ResponseEntity<Customer> responseEntity = restTemplate.exchange(url.toString(), HttpMethod.PUT, customerHttpEntity, Customer.class);
        return responseEntity.getBody();
    }

}
