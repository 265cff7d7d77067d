/*
 * Looks up order discount rules from the remote API, filtered by any non-null mix of branch, order
 * type, active flag and archive flag.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.rule.OrderDiscountRule;
import com.selnenix.core.util.CommonUtil;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class OrderDiscountRuleService {

	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public Collection<OrderDiscountRule> findOrderDiscountRules(String orderTypeString, Integer branchID, Integer active, Integer archive) {

		StringBuilder url = new StringBuilder("https://service.example/api/v1/orderdiscountrules");

		MultiValueMap<String, String> params = new LinkedMultiValueMap<>();

		if (branchID != null) {
			params.add("branchID", String.valueOf(branchID));
		}
		if (orderTypeString != null) {
			// The order type string goes out under the lowercase key ordertype, not orderType as
			// in the payment method search, so renaming it changes the query key the server
			// receives.
			params.add("ordertype", orderTypeString);
		}
		if (active != null) {
			params.add("active", String.valueOf(active));
		}
		if (archive != null) {
			params.add("archive", String.valueOf(archive));
		}

		UriComponents components = UriComponentsBuilder.fromHttpUrl(url.toString()).queryParams(params).build();

		// Parameters follow insertion order, not argument order. For example,
		// findOrderDiscountRules("abc", 3, 1, null) requests ?branchID=3&ordertype=abc&active=1.
		return Arrays.asList(restTemplate.getForObject(CommonUtil.getDecodeUrl(components.toUri()), OrderDiscountRule[].class));
	}
}
