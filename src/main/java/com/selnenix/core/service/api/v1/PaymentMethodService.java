/*
 * Client for the remote payment method API: lookup by ID, filtered search, create, update and
 * delete. The search adds branchID when it is non-null, and adds each text filter only when it
 * holds non-whitespace text. Create and update wrap the PaymentMethod in request objects, and
 * update uses exchange so the server's reply can be returned. setRestTemplate must be called
 * before any request.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.request.api.v1.CreatePaymentMethodRequest;
import com.selnenix.core.request.api.v1.UpdatePaymentMethodRequest;
import com.selnenix.core.util.CommonUtil;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class PaymentMethodService {

	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public PaymentMethod findPaymentMethodByID(Integer paymentMethodID) {
		String url = "https://service.example/api/v1/paymentmethods/" + paymentMethodID;
		return restTemplate.getForObject(url, PaymentMethod.class);
	}

	public Collection<PaymentMethod> findPaymentMethods(Integer branchID, String channel, String orderType, String paymentType) throws Exception {

		StringBuilder url = new StringBuilder("https://service.example/api/v1/paymentmethods");

		MultiValueMap<String, String> params = new LinkedMultiValueMap<>();

		if (branchID != null) {
			params.add("branchID", String.valueOf(branchID));
		}
		// StringUtils.hasText rejects null, empty and whitespace-only strings, so a channel of ""
		// or " " is left off the query just like null. The branchID check, by contrast, only tests
		// for null.
		if (StringUtils.hasText(channel)) {
			params.add("channel", channel);
		}
		if (StringUtils.hasText(orderType)) {
			params.add("orderType", orderType);
		}
		if (StringUtils.hasText(paymentType)) {
			params.add("paymentType", paymentType);
		}

		UriComponents components = UriComponentsBuilder.fromHttpUrl(url.toString()).queryParams(params).build();

		// For example, findPaymentMethods(2, "x", " ", null) requests ?branchID=2&channel=x,
		// dropping the blank orderType.
		PaymentMethod[] records = restTemplate.getForObject(CommonUtil.getDecodeUrl(components.toUri()), PaymentMethod[].class);

		return Arrays.asList(records);
	}

	public PaymentMethod createPaymentMethod(PaymentMethod paymentMethod) {

		CreatePaymentMethodRequest request = new CreatePaymentMethodRequest();
		request.setPaymentMethod(paymentMethod);

		return restTemplate.postForObject("https://service.example/api/v1/paymentmethods", request, PaymentMethod.class);
	}

	public PaymentMethod updatePaymentMethod(PaymentMethod paymentMethod) {

		UpdatePaymentMethodRequest request = new UpdatePaymentMethodRequest();
		request.setPaymentMethod(paymentMethod);

		HttpEntity<UpdatePaymentMethodRequest> requestEntity = new HttpEntity<>(request);

		// This follows the same update pattern as the option client: the PUT body is the wrapper,
		// and the reply is read back as a PaymentMethod. getBody is null if the reply is empty.
		return restTemplate.exchange("https://service.example/api/v1/paymentmethods", HttpMethod.PUT, requestEntity, PaymentMethod.class).getBody();
	}

	public void deletePaymentMethodByID(Integer paymentMethodID) {
		String url = "https://service.example/api/v1/paymentmethods/" + paymentMethodID;
		restTemplate.delete(url);
	}
}
