/*
 * Sends a branch and a customer order to a remote rule endpoint and returns the order as the
 * server recalculated it with promo-code discounts. The DTO is serialized with Gson only to print
 * it to standard output. The request body is written separately by the RestTemplate's own message
 * converters.
 */
package com.selnenix.core.service;

import com.selnenix.core.dto.CalculatePromoCodeDiscountsDTO;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.CustomerOrder;
import com.google.gson.Gson;

import org.springframework.web.client.RestTemplate;

public class PromoCodeDiscountRuleService {

	private RestTemplate restTemplate;

	public PromoCodeDiscountRuleService() {
		
	}
	
	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}
	
	public CustomerOrder calculatePromoCodeDiscounts(Branch branch, CustomerOrder customerOrder) {
		CalculatePromoCodeDiscountsDTO calculatePromoCodeDiscountsDTO = new CalculatePromoCodeDiscountsDTO();
		calculatePromoCodeDiscountsDTO.setBranch(branch);
		calculatePromoCodeDiscountsDTO.setCustomerOrder(customerOrder);
		final Gson gson = new Gson();
		String json = gson.toJson(calculatePromoCodeDiscountsDTO);
		System.out.println("//////////////////////////");
		System.out.println(json);
		// The returned order is a new object deserialized from the reply, so callers must use it
		// rather than the argument to see discounts.
		return restTemplate.postForObject("https://api.mealdesk.example/rest/promocodediscount-rule/calculate-promocode-discount", calculatePromoCodeDiscountsDTO, CustomerOrder.class);
	}

}
