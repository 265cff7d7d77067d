/*
 * Hands outgoing email requests to a remote mail gateway over HTTP. Each public method copies its
 * arguments into a new request DTO and sends it with one RestTemplate PUT to a fixed absolute URL.
 * The URL path names the kind of message, so the gateway builds and delivers the email, not this
 * class. The only shared state is the RestTemplate, which must be injected through setRestTemplate
 * before any send call. Nothing is returned: a send either completes or fails with whatever the
 * RestTemplate throws, and no method catches or retries.
 */
package com.selnenix.core.service;

import com.selnenix.core.dto.SendBecomeADriverSignUpDetailsToClientDTO;
import com.selnenix.core.dto.SendCustomerResetPasswordDTO;
import com.selnenix.core.dto.SendOrderToBluePlusDTO;
import com.selnenix.core.dto.SendOrderToClientDTO;
import com.selnenix.core.dto.SendOrderToCustomerDTO;
import com.selnenix.core.dto.SendPasswordDTO;
import com.selnenix.core.dto.SendRegisterDetailsToCustomerDTO;
import com.selnenix.core.dto.SendStoreSignUpDetailsToClientDTO;
import com.selnenix.core.dto.SendUserResetPasswordDTO;
import com.selnenix.core.model.BecomeADriverSignUpDetails;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.model.ShoppingCart;
import com.selnenix.core.model.StoreSignUpDetails;
import com.selnenix.core.model.User;

import java.util.Locale;

import org.springframework.web.client.RestTemplate;

/**
 * Apart from the template reference, the methods keep nothing between calls, so one instance can
 * serve any number of senders.
 */
public class EmailSenderService {

	/**
	 * Null until setRestTemplate runs; every send method uses it directly, so calling one first
	 * ends in a NullPointerException.
	 */
	private RestTemplate restTemplate;

	/**
	 * Each method reads the field at call time, so replacing the template later affects every
	 * subsequent send.
	 */
	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	/**
	 * Arguments are not checked here, so null values go into the DTO unchanged and any rejection
	 * comes from the gateway.
	 */
	public void sendPassword(Customer customer, Company company, Branch branch, Locale locale) {
		SendPasswordDTO sendPasswordDTO = new SendPasswordDTO();
		sendPasswordDTO.setCompany(company);
		sendPasswordDTO.setBranch(branch);
		sendPasswordDTO.setCustomer(customer);
		sendPasswordDTO.setLocale(locale);
		// RestTemplate.put writes the DTO as the request body through the template's message
		// converters and discards any response. With the default error handler, an error status
		// surfaces as a RestClientException.
		this.restTemplate.put("https://live.mail-gateway.example/rest/email-sender/send-password", sendPasswordDTO);
	}

	/**
	 * The signature declares Exception, so every caller must catch or rethrow it, even though the
	 * body follows the same PUT pattern as the other methods.
	 */
	public void sendCustomerResetPassword(Customer customer, Company company, Branch branch, 
						String resetPasswordUrl, Locale locale) throws Exception {
		SendCustomerResetPasswordDTO sendCustomerResetPasswordDTO = new SendCustomerResetPasswordDTO();
		sendCustomerResetPasswordDTO.setCompany(company);
		sendCustomerResetPasswordDTO.setBranch(branch);
		sendCustomerResetPasswordDTO.setCustomer(customer);
		// The reset URL is forwarded exactly as given; nothing is built or encoded here, so the
		// caller must supply the full link the email should contain.
		sendCustomerResetPasswordDTO.setResetPasswordUrl(resetPasswordUrl);
		sendCustomerResetPasswordDTO.setLocale(locale);
		this.restTemplate.put("https://live.mail-gateway.example/rest/email-sender/send-customer-reset-password", sendCustomerResetPasswordDTO);
	}
	
	/**
	 * Unlike the customer variant, it carries no Company or Branch, only the User, the reset URL
	 * and the locale.
	 */
	public void sendUserResetPassword(User user, String resetPasswordUrl, Locale locale) {
		SendUserResetPasswordDTO sendUserResetPasswordDTO = new SendUserResetPasswordDTO();
		sendUserResetPasswordDTO.setUser(user);
		sendUserResetPasswordDTO.setResetPasswordUrl(resetPasswordUrl);
		sendUserResetPasswordDTO.setLocale(locale);
		this.restTemplate.put("https://live.mail-gateway.example/rest/email-sender/send-user-reset-password", sendUserResetPasswordDTO);
	}

	public void sendRegisterDetailsToCustomer(Customer customer, Company company, Branch branch,
			Locale locale) {
		SendRegisterDetailsToCustomerDTO sendRegisterDetailsToCustomerDTO = new SendRegisterDetailsToCustomerDTO();
		sendRegisterDetailsToCustomerDTO.setCompany(company);
		sendRegisterDetailsToCustomerDTO.setBranch(branch);
		sendRegisterDetailsToCustomerDTO.setCustomer(customer);
		sendRegisterDetailsToCustomerDTO.setLocale(locale);
		this.restTemplate.put("https://live.mail-gateway.example/rest/email-sender/send-registrationdetails", sendRegisterDetailsToCustomerDTO);
	}

	/**
	 * Builds the same SendOrderToCustomerDTO with the same seven fields as the pending, accepted,
	 * time-adjusted and rejected variants below. Only the endpoint path differs, so the gateway
	 * tells the messages apart by path alone. A change to these fields must be repeated in all
	 * five methods.
	 */
	public void sendOrderToCustomer(ShoppingCart shoppingCart, Company company, Branch branch,
			Customer customer, CustomerOrder customerOrder, Locale customerLocale, Locale companyLocale) {

		SendOrderToCustomerDTO sendOrderToCustomer = new SendOrderToCustomerDTO();
		sendOrderToCustomer.setShoppingCart(shoppingCart);
		sendOrderToCustomer.setCompany(company);
		sendOrderToCustomer.setBranch(branch);
		sendOrderToCustomer.setCustomer(customer);
		sendOrderToCustomer.setCustomerOrder(customerOrder);
		// Both locales are forwarded separately; this class does not choose between customerLocale
		// and companyLocale.
		sendOrderToCustomer.setCustomerLocale(customerLocale);
		sendOrderToCustomer.setCompanyLocale(companyLocale);
		this.restTemplate.put("https://live.mail-gateway.example/rest/email-sender/send-order-to-customer", sendOrderToCustomer);
	}
	
	/**
	 * Same payload as sendOrderToCustomer; the pending-order path is the only difference.
	 */
	public void sendPendingOrderToCustomer(ShoppingCart shoppingCart, Company company, Branch branch,
			Customer customer, CustomerOrder customerOrder, Locale customerLocale, Locale companyLocale) {

		SendOrderToCustomerDTO sendOrderToCustomer = new SendOrderToCustomerDTO();
		sendOrderToCustomer.setShoppingCart(shoppingCart);
		sendOrderToCustomer.setCompany(company);
		sendOrderToCustomer.setBranch(branch);
		sendOrderToCustomer.setCustomer(customer);
		sendOrderToCustomer.setCustomerOrder(customerOrder);
		sendOrderToCustomer.setCustomerLocale(customerLocale);
		sendOrderToCustomer.setCompanyLocale(companyLocale);
		this.restTemplate.put("https://live.mail-gateway.example/rest/email-sender/send-pending-order-to-customer", sendOrderToCustomer);
	}

	/**
	 * Same payload again; only the accepted-order path distinguishes this message.
	 */
	public void sendAcceptedOrderToCustomer(ShoppingCart shoppingCart, Company company, Branch branch,
			Customer customer, CustomerOrder customerOrder, Locale customerLocale, Locale companyLocale) {

		SendOrderToCustomerDTO sendOrderToCustomer = new SendOrderToCustomerDTO();
		sendOrderToCustomer.setShoppingCart(shoppingCart);
		sendOrderToCustomer.setCompany(company);
		sendOrderToCustomer.setBranch(branch);
		sendOrderToCustomer.setCustomer(customer);
		sendOrderToCustomer.setCustomerOrder(customerOrder);
		sendOrderToCustomer.setCustomerLocale(customerLocale);
		sendOrderToCustomer.setCompanyLocale(companyLocale);
		this.restTemplate.put("https://live.mail-gateway.example/rest/email-sender/send-accepted-order-to-customer", sendOrderToCustomer);
	}

	/**
	 * There is no separate time argument, so any adjusted time reaches the gateway only through
	 * the objects placed in the DTO, such as customerOrder.
	 */
	public void sendAcceptedOrderTimeAdjustedToCustomer(ShoppingCart shoppingCart,
			Company company, Branch branch,	Customer customer, CustomerOrder customerOrder, 
			Locale customerLocale, Locale companyLocale) {

		SendOrderToCustomerDTO sendOrderToCustomer = new SendOrderToCustomerDTO();
		sendOrderToCustomer.setShoppingCart(shoppingCart);
		sendOrderToCustomer.setCompany(company);
		sendOrderToCustomer.setBranch(branch);
		sendOrderToCustomer.setCustomer(customer);
		sendOrderToCustomer.setCustomerOrder(customerOrder);
		sendOrderToCustomer.setCustomerLocale(customerLocale);
		sendOrderToCustomer.setCompanyLocale(companyLocale);
		this.restTemplate.put("https://live.mail-gateway.example/rest/email-sender/send-accepted-order-time-adjusted-to-customer", sendOrderToCustomer);
	}
	
	/**
	 * Same seven-field payload; the rejected-order path is what selects this message.
	 */
	public void sendRejectedOrderToCustomer(ShoppingCart shoppingCart, Company company, Branch branch,
			Customer customer, CustomerOrder customerOrder, Locale customerLocale, Locale companyLocale) {

		SendOrderToCustomerDTO sendOrderToCustomer = new SendOrderToCustomerDTO();
		sendOrderToCustomer.setShoppingCart(shoppingCart);
		sendOrderToCustomer.setCompany(company);
		sendOrderToCustomer.setBranch(branch);
		sendOrderToCustomer.setCustomer(customer);
		sendOrderToCustomer.setCustomerOrder(customerOrder);
		sendOrderToCustomer.setCustomerLocale(customerLocale);
		sendOrderToCustomer.setCompanyLocale(companyLocale);
		this.restTemplate.put("https://live.mail-gateway.example/rest/email-sender/send-rejected-order-to-customer", sendOrderToCustomer);
	}
	
	/**
	 * Uses its own SendOrderToBluePlusDTO. Unlike the customer order methods, it adds the
	 * PaymentMethod and lastOrderDate and takes a single locale instead of two.
	 */
	public void sendOrderToBluePlus(ShoppingCart shoppingCart, Company company, Branch branch,
			Customer customer,	CustomerOrder customerOrder, PaymentMethod paymentMethod, 
			String lastOrderDate, Locale locale) {

		SendOrderToBluePlusDTO sendOrderToBluePlus = new SendOrderToBluePlusDTO();
		sendOrderToBluePlus.setShoppingCart(shoppingCart);
		sendOrderToBluePlus.setCompany(company);
		sendOrderToBluePlus.setBranch(branch);
		sendOrderToBluePlus.setCustomer(customer);
		sendOrderToBluePlus.setCustomerOrder(customerOrder);
		sendOrderToBluePlus.setPaymentMethod(paymentMethod);
		// lastOrderDate is a String passed through untouched, so its format is whatever the caller
		// produced.
		sendOrderToBluePlus.setLastOrderDate(lastOrderDate);
		sendOrderToBluePlus.setLocale(locale);
		this.restTemplate.put("https://live.mail-gateway.example/rest/email-sender/send-order-to-blueplus", sendOrderToBluePlus);
	}
	
	/**
	 * Carries the same eight values as sendOrderToBluePlus, but in a SendOrderToClientDTO and to
	 * the send-order-to-client path. A field added to only one of the two DTO classes changes only
	 * that message.
	 */
	public void sendOrderToClient(ShoppingCart shoppingCart, Company company, Branch branch,
			Customer customer, CustomerOrder customerOrder, PaymentMethod paymentMethod,
			String lastOrderDate, Locale locale) {

		SendOrderToClientDTO sendOrderToClient = new SendOrderToClientDTO();
		sendOrderToClient.setShoppingCart(shoppingCart);
		sendOrderToClient.setCompany(company);
		sendOrderToClient.setBranch(branch);
		sendOrderToClient.setCustomer(customer);
		sendOrderToClient.setCustomerOrder(customerOrder);
		sendOrderToClient.setPaymentMethod(paymentMethod);
		sendOrderToClient.setLastOrderDate(lastOrderDate);
		sendOrderToClient.setLocale(locale);
		this.restTemplate.put("https://live.mail-gateway.example/rest/email-sender/send-order-to-client", sendOrderToClient);
	}
	
	/**
	 * Needs no Branch or Customer: the sign-up details, the company and one locale are all the
	 * gateway receives.
	 */
	public void sendBecomeADriverSignUpDetailsToClient(BecomeADriverSignUpDetails becomeADriverSignUpDetails, 
																Company company, Locale locale) {
		
		SendBecomeADriverSignUpDetailsToClientDTO sendBecomeADriverSignUpDetailsToClientDTO = new SendBecomeADriverSignUpDetailsToClientDTO();
		sendBecomeADriverSignUpDetailsToClientDTO.setBecomeADriverSignUpDetails(becomeADriverSignUpDetails);
		sendBecomeADriverSignUpDetailsToClientDTO.setCompany(company);
		sendBecomeADriverSignUpDetailsToClientDTO.setLocale(locale);
		// The path segment here is become-a-driver-details rather than the full method name, so it
		// must be matched exactly if the endpoint changes.
		this.restTemplate.put("https://live.mail-gateway.example/rest/email-sender/send-become-a-driver-details-to-client", 
																sendBecomeADriverSignUpDetailsToClientDTO);
	}
	
	
	/**
	 * Mirrors sendBecomeADriverSignUpDetailsToClient field for field, differing only in the
	 * details type, the DTO class and the endpoint path.
	 */
	public void sendStoreSignUpDetailsToClient(StoreSignUpDetails storeSignUpDetails, 
																Company company, Locale locale) {
		
		SendStoreSignUpDetailsToClientDTO sendStoreSignUpDetailsToClientDTO = new SendStoreSignUpDetailsToClientDTO();
		sendStoreSignUpDetailsToClientDTO.setStoreSignUpDetails(storeSignUpDetails);
		sendStoreSignUpDetailsToClientDTO.setCompany(company);
		sendStoreSignUpDetailsToClientDTO.setLocale(locale);
		this.restTemplate.put("https://live.mail-gateway.example/rest/email-sender/send-store-signup-details-to-client", 
																sendStoreSignUpDetailsToClientDTO);
	}
	
}
