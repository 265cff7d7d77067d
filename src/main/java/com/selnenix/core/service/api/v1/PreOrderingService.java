/*
 * Client-side wrapper over a remote HTTP API for pre-order scheduling. Four GET methods fetch the
 * available sessions for delivery, collection, curbside and catering orders, and two POST methods
 * book or confirm a time slot for a customer. Each GET builds the same optional branchID and
 * language query, passes the URI through CommonUtil.getDecodeUrl and binds the reply to a
 * PreOrderSession array. Every call goes through one RestTemplate that must be injected with
 * setRestTemplate first.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.PreOrderSession;
import com.selnenix.core.model.PreOrderTimeSlot;
import com.selnenix.core.request.api.v1.BookPreOrderTimeSlotRequest;
import com.selnenix.core.request.api.v1.ConfirmPreOrderTimeSlotRequest;
import com.selnenix.core.util.CommonUtil;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class PreOrderingService {

  /**
   * Shared HTTP client for every request; it stays null until setRestTemplate is called, so any
   * method called before that fails with a NullPointerException.
   */
  private RestTemplate              restTemplate;

  public void setRestTemplate(RestTemplate restTemplate) {
    this.restTemplate = restTemplate;
  }

  /**
   * Each non-null argument becomes a query parameter, in insertion order since LinkedMultiValueMap
   * keeps it: branchID 5 and language "en" give .../delivery?branchID=5&language=en, while two
   * nulls send the bare path with no query string.
   */
  public Collection<PreOrderSession> getDeliveryPreOrderingTimes(Integer branchID, String language) throws Exception {
    StringBuilder uriStringBuilder = new StringBuilder("https://api.shop.example" + "/api/v1/preorderings/delivery");
    MultiValueMap<String, String> uriVariables = new LinkedMultiValueMap<String, String>();
    if (branchID != null) {
      uriVariables.add("branchID", String.valueOf(branchID));
    }
    if (language != null) {
      uriVariables.add("language", language);
    }
    UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(uriStringBuilder.toString()).queryParams(uriVariables).build();
    // The built URI goes through CommonUtil.getDecodeUrl before the GET; Arrays.asList then wraps
    // the returned array in a fixed-size list backed by it.
    PreOrderSession[] response = restTemplate.getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()), PreOrderSession[].class);
    return Arrays.asList(response);
  }

  /**
   * Same flow as getDeliveryPreOrderingTimes, aimed at the collection path.
   */
  public Collection<PreOrderSession> getCollectionPreOrderingTimes(Integer branchID, String language) throws Exception {
    StringBuilder uriStringBuilder = new StringBuilder("https://api.shop.example" + "/api/v1/preorderings/collection");
    MultiValueMap<String, String> uriVariables = new LinkedMultiValueMap<String, String>();
    if (branchID != null) {
      uriVariables.add("branchID", String.valueOf(branchID));
    }
    if (language != null) {
      uriVariables.add("language", language);
    }
    UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(uriStringBuilder.toString()).queryParams(uriVariables).build();
    PreOrderSession[] response = restTemplate.getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()), PreOrderSession[].class);
    return Arrays.asList(response);
  }

  /**
   * Curbside variant; it declares no checked exception, though RestTemplate can still throw its
   * unchecked RestClientException on HTTP or I/O errors.
   */
  public Collection<PreOrderSession> getCurbsidePreOrderingTimes(Integer branchID, String language) {
    StringBuilder uriStringBuilder = new StringBuilder("https://api.shop.example" + "/api/v1/preorderings/curbside");
    MultiValueMap<String, String> uriVariables = new LinkedMultiValueMap<String, String>();
    if (branchID != null) {
      uriVariables.add("branchID", String.valueOf(branchID));
    }
    if (language != null) {
      uriVariables.add("language", language);
    }
    UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(uriStringBuilder.toString()).queryParams(uriVariables).build();
    PreOrderSession[] response = restTemplate.getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()), PreOrderSession[].class);
    return Arrays.asList(response);
  }

  /**
   * Catering variant with the same parameters, decode step and fixed-size list result.
   */
  public Collection<PreOrderSession> getCateringPreOrderingTimes(Integer branchID, String language) {
    StringBuilder uriStringBuilder = new StringBuilder("https://api.shop.example" + "/api/v1/preorderings/catering");
    MultiValueMap<String, String> uriVariables = new LinkedMultiValueMap<String, String>();
    if (branchID != null) {
      uriVariables.add("branchID", String.valueOf(branchID));
    }
    if (language != null) {
      uriVariables.add("language", language);
    }

    UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(uriStringBuilder.toString()).queryParams(uriVariables).build();
    PreOrderSession[] response = restTemplate.getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()), PreOrderSession[].class);
    return Arrays.asList(response);
  }

  /**
   * POSTs a BookPreOrderTimeSlotRequest holding the customer ID and slot, and returns the reply
   * read as a Boolean, which is null when the response has no body.
   */
  public Boolean bookPreOrderTimeSlot(Integer customerID, PreOrderTimeSlot preOrderTimeSlot) throws Exception {
    StringBuilder uriStringBuilder = new StringBuilder("https://api.shop.example" + "/api/v1/preorderings/bookpreordertimeslot");
    BookPreOrderTimeSlotRequest request = new BookPreOrderTimeSlotRequest();
    request.setCustomerId(customerID);
    request.setPreOrderTimeSlot(preOrderTimeSlot);
    return restTemplate.postForObject(uriStringBuilder.toString(), request, Boolean.class);
  }

  /**
   * Uses the separate confirm endpoint with the same two fields; no order between booking and
   * confirming is enforced here, so sequencing is left to the caller and the server.
   */
  public Boolean confirmPreOrderTimeSlot(Integer customerID, PreOrderTimeSlot preOrderTimeSlot) throws Exception {
    StringBuilder uriStringBuilder = new StringBuilder("https://api.shop.example" + "/api/v1/preorderings/confirmpreordertimeslot");
    ConfirmPreOrderTimeSlotRequest request = new ConfirmPreOrderTimeSlotRequest();
    request.setCustomerId(customerID);
    request.setPreOrderTimeSlot(preOrderTimeSlot);
    return restTemplate.postForObject(uriStringBuilder.toString(), request, Boolean.class);
  }
}
