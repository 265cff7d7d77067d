/*
 * Client for the services API, covering lookup by ID, filtered listing, and create, update and
 * delete. The listing builds its query from whichever filters are non-null and passes the URI
 * through CommonUtil.getDecodeUrl, while the single-item calls build their URL by string
 * concatenation. All requests use the RestTemplate injected by setRestTemplate.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.Service;
import com.selnenix.core.request.api.v1.CreateServiceRequest;
import com.selnenix.core.request.api.v1.UpdateServiceRequest;
import com.selnenix.core.util.CommonUtil;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class ServiceService {

  private RestTemplate restTemplate;

  public void setRestTemplate(RestTemplate restTemplate) {
    this.restTemplate = restTemplate;
  }

  public Service findServiceByID(Integer id) {
    String url = "https://api.shop.example" + "/api/v1/services/" + id;
    return restTemplate.getForObject(url, Service.class);
  }

  /**
   * Every filter is optional and each null is left out, so limit 5 and orderType "delivery" alone
   * give ?limit=5&orderType=delivery; parameters keep the order offset, limit, branchID,
   * orderType, timeZone.
   */
  public Collection<Service> findServices(Integer offset, Integer limit, Integer branchID, String orderType, String timeZone) throws Exception {
    StringBuilder uriStringBuilder = new StringBuilder("https://api.shop.example" + "/api/v1/services");
    MultiValueMap<String, String> uriVariables = new LinkedMultiValueMap<String, String>();
    if (offset != null) {
      uriVariables.add("offset", String.valueOf(offset));
    }
    if (limit != null) {
      uriVariables.add("limit", String.valueOf(limit));
    }
    if (branchID != null) {
      uriVariables.add("branchID", String.valueOf(branchID));
    }
    if (orderType != null) {
      uriVariables.add("orderType", orderType);
    }
    if (timeZone != null) {
      uriVariables.add("timeZone", timeZone);
    }
    UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(uriStringBuilder.toString()).queryParams(uriVariables).build();
    Service[] response = restTemplate.getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()), Service[].class);
    return Arrays.asList(response);
  }

  public Service createService(Service service) {
    String url = "https://api.shop.example" + "/api/v1/services";
    CreateServiceRequest request = new CreateServiceRequest();
    request.setService(service);
    return restTemplate.postForObject(url, request, Service.class);
  }

  /**
   * exchange with PUT is used because, unlike put, it exposes the response; the body bound to
   * Service is returned, or null when the response has none.
   */
  public Service updateService(Service service) {
    String url = "https://api.shop.example" + "/api/v1/services";
    UpdateServiceRequest request = new UpdateServiceRequest();
    request.setService(service);
    HttpEntity<UpdateServiceRequest> httpEntity = new HttpEntity<UpdateServiceRequest>(request);
    ResponseEntity<Service> response = restTemplate.exchange(url, HttpMethod.PUT, httpEntity, Service.class);
    return response.getBody();
  }

  public void deleteServiceByID(Integer id) {
    // Concatenates the ID into the path and issues a DELETE; nothing is returned, so failures
    // surface only as exceptions from RestTemplate.
    String url = "https://api.shop.example" + "/api/v1/services/" + id;
    restTemplate.delete(url);
  }
}
