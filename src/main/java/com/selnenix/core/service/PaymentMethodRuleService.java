/*
 * Delegates payment-method rule checks to a remote service. Each method packs its arguments, into
 * a DTO when there are two, posts them, and returns the typed reply. setRestTemplate must be
 * called before any method. List results are read as arrays and wrapped with Arrays.asList, giving
 * fixed-size lists backed by that array, on which add or remove throw
 * UnsupportedOperationException.
 */
package com.selnenix.core.service;

import com.selnenix.core.dto.ChargeSurchargeDTO;
import com.selnenix.core.dto.CheckMinimumAmountDTO;
import com.selnenix.core.dto.GetPaymentMethodsByOrderTypeDTO;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.PaymentMethod;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;

import org.springframework.web.client.RestTemplate;

public class PaymentMethodRuleService {

	private RestTemplate restTemplate;

	public PaymentMethodRuleService() {
		
	}
	
	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	/* PaymentMethod */

	public boolean checkMinimumAmount(BigDecimal value, PaymentMethod paymentMethod) {
		// Value and method go in one DTO because the endpoint takes a single POST payload. The
		// Boolean reply is unboxed, so a reply with no body throws NullPointerException.
		CheckMinimumAmountDTO checkMinimumAmountDTO = new CheckMinimumAmountDTO();
		checkMinimumAmountDTO.setValue(value);
		checkMinimumAmountDTO.setPaymentMethod(paymentMethod);
		return restTemplate.postForObject("https://api.mealdesk.example/rest/paymentmethod-rule/check-min-amount", checkMinimumAmountDTO, Boolean.class);
	}

	/**
	 * Returns the order deserialized from the reply, a separate object from the one passed in.
	 * Callers must use the return value to see any surcharge the server applied.
	 */
	public CustomerOrder chargeSurcharge(CustomerOrder customerOrder, PaymentMethod paymentMethod) {
		ChargeSurchargeDTO chargeSurchargeDTO = new ChargeSurchargeDTO();
		chargeSurchargeDTO.setCustomerOrder(customerOrder);
		chargeSurchargeDTO.setPaymentMethod(paymentMethod);
		return restTemplate.postForObject("https://api.mealdesk.example/rest/paymentmethod-rule/charge-surcharge", chargeSurchargeDTO, CustomerOrder.class);

	}
	
	public Collection<PaymentMethod> getPaymentMethodsByOrderType(Collection<PaymentMethod> paymentMethods, String orderType) {
		GetPaymentMethodsByOrderTypeDTO getPaymentMethodsByOrderTypeDTO = new GetPaymentMethodsByOrderTypeDTO();
		getPaymentMethodsByOrderTypeDTO.setPaymentMethods(paymentMethods);
		getPaymentMethodsByOrderTypeDTO.setOrderType(orderType);
		// Arrays.asList on a null array throws NullPointerException, so an empty reply body fails
		// here instead of yielding an empty list.
		return Arrays.asList(restTemplate.postForObject("https://api.mealdesk.example/rest/paymentmethod-rule/get-paymentmethods-by-ordertype", getPaymentMethodsByOrderTypeDTO, PaymentMethod[].class));
	}
	
	public Collection<PaymentMethod> getCollectionPaymentMethods(Collection<PaymentMethod> paymentMethods) {
		// The collection itself is the POST body, with no DTO wrapper, unlike
		// getPaymentMethodsByOrderType; the delivery variant below works the same way.
		return Arrays.asList(restTemplate.postForObject("https://api.mealdesk.example/rest/paymentmethod-rule/get-collection-paymentmethods", paymentMethods, PaymentMethod[].class));
	}
	
	public Collection<PaymentMethod> getDeliveryPaymentMethods(Collection<PaymentMethod> paymentMethods) {
		return Arrays.asList(restTemplate.postForObject("https://api.mealdesk.example/rest/paymentmethod-rule/get-delivery-paymentmethods", paymentMethods, PaymentMethod[].class));
	}

}
