/*
 * Wraps a RestTemplate for customer orders, and every method sends exactly one GET, POST or PUT to
 * a fixed remote endpoint. setRestTemplate must be called first, because no method checks the
 * field for null. Each method builds the endpoint path, sometimes adding ids or query parameters,
 * and returns the converted body: array responses are wrapped with Arrays.asList, and paged tables
 * come back as DataTablesResponse. Two families of endpoints are used, a versioned order resource
 * filtered by query parameters and an action-style set with ids in the path. No state is kept
 * between calls apart from the shared template.
 */
package com.selnenix.core.service;

import com.selnenix.core.dto.GetOrderDetailsHtmlDTO;
import com.selnenix.core.dto.GetOrderItemDetailsHtmlDTO;
import com.selnenix.core.dto.GetShoppingCartMenuHtmlDTO;
import com.selnenix.core.dto.SendOrderDTO;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.OrderItemOption;
import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.model.ShoppingCart;
import com.selnenix.core.request.DataTablesRequest;
import com.selnenix.core.response.OrdersBarChartResponse;
import com.selnenix.core.response.json.DataTablesResponse;
import com.selnenix.core.util.CommonUtil;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class CustomerOrderService {
	
	/**
	 * Null until setRestTemplate runs, and every method dereferences it directly, so any call made
	 * before injection throws NullPointerException.
	 */
	private RestTemplate restTemplate;
	
	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	/**
	 * The id is concatenated into the path, so a null id produces the literal segment null rather
	 * than an error on this side.
	 */
	public CustomerOrder findById(Integer id) throws Exception {
		String uri = "https://live.service.example/api/v1/customerorders/" + id;
		return restTemplate.getForObject(uri, CustomerOrder.class);
	}

	/**
	 * Filters by transID with limit=1 and offset=0, so only the first match is requested. If the
	 * response has no body, getForObject returns null and Arrays.asList throws
	 * NullPointerException.
	 */
	public Collection<CustomerOrder> findByTransId(String transId) throws Exception {
		String uri = "https://live.service.example/api/v1/customerorders?transID="
				+ transId + "&limit=1&offset=0";
		return Arrays.asList(restTemplate.getForObject(uri, CustomerOrder[].class));
	}

	/**
	 * Mutates the caller's order in place before posting. getOrderItems() must not be null and
	 * every OrderItemOption must have a non-null option, or the loop throws NullPointerException.
	 * Items with a null or empty option list are skipped.
	 */
	public CustomerOrder createCustomerOrder(CustomerOrder customerOrder) throws Exception {
		// Detach option groups and options from the order item options before sending
		for (OrderItem orderItem : customerOrder.getOrderItems()) {
			if (orderItem.getOrderItemOptions() != null && orderItem.getOrderItemOptions().size() != 0) {
				for (OrderItemOption orderItemOption : orderItem.getOrderItemOptions()) {
					// Clearing these collections cuts the links between options and option groups
					// out of the serialized body, and the objects passed in still hold the nulls
					// after the call returns.
					orderItemOption.getOption().setOptionGroups(null);
					if (orderItemOption.getParentOption() != null) {
						orderItemOption.getParentOption().setOptionGroups(null);
					}
					if (orderItemOption.getParentOptionGroup() != null) {
						orderItemOption.getParentOptionGroup().setOptions(null);
					}
				}
			}
		}
		// The Gson string only feeds the console output, while the POST below is converted by the
		// template's own message converters.
		String json = new Gson().toJson(customerOrder);
		System.out.println("//////////////////////////");
		System.out.println(json);
		String uri = "https://live.service.example/api/v1/customerorders";
		// Returns the server's response converted to a new CustomerOrder, not the argument object.
		return restTemplate.postForObject(uri, customerOrder, CustomerOrder.class);
	}

	/**
	 * PUT returns no body, so nothing here confirms the update. Under the default error handler, a
	 * 4xx or 5xx status surfaces as an exception from the template.
	 */
	public void updateCustomerOrderOrderDateAndStatus(CustomerOrder customerOrder) throws Exception {
		String uri = "https://live.service.example/api/v1/customerorders";
		restTemplate.put(uri, customerOrder);
	}

	/**
	 * Unlike findById, this adds an excludeFields parameter. A null value omits it, but an empty
	 * string is still sent. For example, id 42 with excludeFields all gives a path ending in 42
	 * and the query excludeFields=all.
	 */
	public CustomerOrder findCustomerOrderByID(Integer customerOrderId, String excludeFields) throws Exception {
		String uri = "https://live.service.example/api/v1/customerorders/" + customerOrderId;
		MultiValueMap<String, String> multiValueMap = new LinkedMultiValueMap<String, String>();
		if (excludeFields != null) {
			multiValueMap.add("excludeFields", excludeFields);
		}
		
		UriComponents builder = UriComponentsBuilder.fromHttpUrl(uri)  
				.queryParams(multiValueMap).build();
	
		// The built URI passes through CommonUtil.getDecodeUrl before the request is made.
		return restTemplate.getForObject(CommonUtil.getDecodeUrl(builder.toUri()), CustomerOrder.class);
	}

	public CustomerOrder updateCustomerOrderPaymentGatewayReference(CustomerOrder customerOrder) {
		String uri = "https://live.service.example/rest/customer-order/update-paymentgatewayreference";
		return restTemplate.postForObject(uri, customerOrder, CustomerOrder.class);
	}

	public DataTablesResponse<CustomerOrder> findAll(DataTablesRequest request) {
		String uri = "https://live.service.example/rest/customer-order/find-all";
		// The DataTables paging and sorting request is the POST body, and the page comes back as
		// the response body.
		return restTemplate.postForObject(uri, request, DataTablesResponse.class);
	}

	/**
	 * Both the order id and its customer id are read from the given order and placed in the path.
	 * The date is returned as the raw response string and is not parsed.
	 */
	public String findLastOrderDateByIdAndCustomerId(CustomerOrder customerOrder) {
		String uri = "https://live.service.example/rest/customer-order/get-last-orderdate/customerorder/"
				+ customerOrder.getId() + "/customer/" + customerOrder.getCustomerId();
		return restTemplate.getForObject(uri, String.class);
	}

	/**
	 * The branch id is a path segment. updatePrintingStatusPrintedById is the companion call that
	 * PUTs an order to the printed-status endpoint.
	 */
	public Collection<CustomerOrder> findAllNotPrintedAndProcessedOrdersByBranchId(Integer branchId) {
		String uri = "https://live.service.example/rest/customer-order/get-all-processed-and-notprinted-orders/branch/" + branchId;
		return Arrays.asList(restTemplate.getForObject(uri, CustomerOrder[].class));		
	}

	/**
	 * chartType becomes a path segment, so it must be a value the server accepts there. A missing
	 * body makes Arrays.asList throw NullPointerException.
	 */
	public Collection<OrdersBarChartResponse> findOrdersBarChartDataByAllCompanies(String chartType) {
		String uri = "https://live.service.example/rest/customer-order/find-orders-barchart-data/chart-type/" + chartType;
		return Arrays.asList(restTemplate.getForObject(uri, OrdersBarChartResponse[].class));
	}

	/**
	 * Sends the same request as findOrdersBarChartDataByAllCompanies, with a company segment added
	 * after the chart type.
	 */
	public Collection<OrdersBarChartResponse> findOrdersBarChartDataByCompanyId(String chartType, Integer companyId) {
		String uri = "https://live.service.example/rest/customer-order/find-orders-barchart-data/chart-type/" + chartType
				+ "/company/" + companyId;
		
		return Arrays.asList(restTemplate.getForObject(uri, OrdersBarChartResponse[].class));
	}

	/**
	 * Sends the same request again, with a store segment in place of the company segment.
	 */
	public Collection<OrdersBarChartResponse> findOrdersBarChartDataByStoreId(String chartType, Integer storeId) {
		String uri = "https://live.service.example/rest/customer-order/find-orders-barchart-data/chart-type/" + chartType
				+ "/store/" + storeId;
		
		return Arrays.asList(restTemplate.getForObject(uri, OrdersBarChartResponse[].class));

	}

	/**
	 * This method and the next two differ only in the path segment (branch, company or customer)
	 * that scopes the posted DataTables request.
	 */
	public DataTablesResponse<CustomerOrder> findCustomerOrdersByBranchId(Integer branchId,  DataTablesRequest request) {
		String uri = "https://live.service.example/rest/customer-order/branch/" + branchId;
		return restTemplate.postForObject(uri, request, DataTablesResponse.class);
	}

	public DataTablesResponse<CustomerOrder> findCustomerOrdersByCompanyId(Integer companyId, DataTablesRequest request) {
		String uri = "https://live.service.example/rest/customer-order/company/" + companyId;
		return restTemplate.postForObject(uri, request, DataTablesResponse.class);
	}

	public DataTablesResponse<CustomerOrder> findCustomerOrdersByCustomerId(Integer customerId, DataTablesRequest request) {
		String uri = "https://live.service.example/rest/customer-order/customer/" + customerId;
		return restTemplate.postForObject(uri, request, DataTablesResponse.class);
	}

	/**
	 * A GET variant fixed to orderStatus=PROCESSED. offset and limit are concatenated as they are,
	 * so a null argument is sent as the text null. For example, customerId 7, offset 0 and limit
	 * 20 give customer/7?orderStatus=PROCESSED&offset=0&limit=20.
	 */
	public Collection<CustomerOrder> findCustomerOrdersByCustomerIdGetRequest(Integer customerId, Integer offset, Integer limit) throws Exception {
		String url = "https://live.service.example/rest/customer-order/customer/" + customerId
				+ "?orderStatus=PROCESSED&offset=" + offset + "&limit=" + limit;
		
		return Arrays.asList(restTemplate.getForObject(url, CustomerOrder[].class));
		
	}

	/**
	 * Posts the whole Customer, so the server takes the ids it needs from the customer's fields.
	 * The result is the BigDecimal response body.
	 */
	public BigDecimal getSubTotalByCustomerIdAndBranchId(Customer customer) {
		String uri = "https://live.service.example/rest/customer-order/subtotal";
		return restTemplate.postForObject(uri, customer, BigDecimal.class);
	}

	/**
	 * Requests only the first record (limit=1, offset=0) with excludeFields=all, and returns it as
	 * a collection rather than a date value.
	 */
	public Collection<CustomerOrder> getLastOrderDateByCustomerIdAndBranchId(Integer customerId, Integer branchId) throws Exception {
		String uri = "https://live.service.example/api/v1/customerorders?limit=1&offset=0&customerID="
				+ customerId + "&branchID=" + branchId + "&excludeFields=all";
		return Arrays.asList(restTemplate.getForObject(uri, CustomerOrder[].class));
	}

	/**
	 * This method and the next two each return a single Integer body, scoped by branch, by
	 * company, or not at all. A missing body gives null, not zero.
	 */
	public Integer getLastOrderIdByBranchId(Integer branchId) {
		String uri = "https://live.service.example/rest/customer-order/get-last-orderid/branch/" + branchId;
		return restTemplate.getForObject(uri, Integer.class);
	}

	public Integer getLastOrderIdByCompanyId(Integer companyId) {
		String uri = "https://live.service.example/rest/customer-order/get-last-orderid/company/" + companyId;
		return restTemplate.getForObject(uri, Integer.class);	
	}

	public Integer getLastOrderIdByAllCompanies() {
		String uri = "https://live.service.example/rest/customer-order/get-last-orderid";
		return restTemplate.getForObject(uri, Integer.class);		
	}

	/**
	 * The order id goes both into the path and into the DTO body, together with the two locales.
	 * The returned String is the HTML the server renders.
	 */
	public String getShoppingCartMenuHtmlByCustomerOrderId(Integer customerOrderId, Locale customerLocale,
			Locale companyLocale) {
		String uri = "https://live.service.example/rest/customer-order/get-shoppingcartmenu-html/customer-order/" + customerOrderId;
		GetShoppingCartMenuHtmlDTO getShoppingCartMenuHtmlDTO = new GetShoppingCartMenuHtmlDTO();
		getShoppingCartMenuHtmlDTO.setCustomerOrderId(customerOrderId);
		getShoppingCartMenuHtmlDTO.setCustomerLocale(customerLocale);
		getShoppingCartMenuHtmlDTO.setCompanyLocale(companyLocale);
		return restTemplate.postForObject(uri, getShoppingCartMenuHtmlDTO, String.class);
	}

	/**
	 * Follows the same pattern as getShoppingCartMenuHtmlByCustomerOrderId, posting to the
	 * order-details endpoint.
	 */
	public String getOrderDetailsHtmlByCustomerOrderId(Integer customerOrderId, Locale customerLocale, Locale companyLocale) {
		String uri = "https://live.service.example/rest/customer-order/get-orderdetails-html/customer-order/" + customerOrderId;
		GetOrderDetailsHtmlDTO getOrderDetailsHtmlDTO = new GetOrderDetailsHtmlDTO();
		getOrderDetailsHtmlDTO.setCustomerOrderId(customerOrderId);
		getOrderDetailsHtmlDTO.setCustomerLocale(customerLocale);
		getOrderDetailsHtmlDTO.setCompanyLocale(companyLocale);
		return restTemplate.postForObject(uri, getOrderDetailsHtmlDTO, String.class);
	}

	/**
	 * Follows the same pattern again, posting to the order-item-details endpoint.
	 */
	public String getOrderItemDetailsHtmlByCustomerOrderId(Integer customerOrderId, Locale customerLocale, Locale companyLocale) {
		String uri = "https://live.service.example/rest/customer-order/get-orderitemdetails-html/customer-order/" + customerOrderId;
		GetOrderItemDetailsHtmlDTO getOrderItemDetailsHtmlDTO = new GetOrderItemDetailsHtmlDTO();
		getOrderItemDetailsHtmlDTO.setCustomerOrderId(customerOrderId);
		getOrderItemDetailsHtmlDTO.setCustomerLocale(customerLocale);
		getOrderItemDetailsHtmlDTO.setCompanyLocale(companyLocale);
		return restTemplate.postForObject(uri, getOrderItemDetailsHtmlDTO, String.class);
	}

	/**
	 * Sends exactly the same request as findByTransId. A non-empty result means the server
	 * returned an order with that transID.
	 */
	public Collection<CustomerOrder> transIDExists(String transId) throws Exception {
		String uri = "https://live.service.example/api/v1/customerorders?transID="
				+ transId + "&limit=1&offset=0";
		return Arrays.asList(restTemplate.getForObject(uri, CustomerOrder[].class));
	}

	/**
	 * Requests at most one order for the customer through limit=1, so an empty list is the
	 * no-order case.
	 */
	public Collection<CustomerOrder> hasPlacedCustomerOrder(Integer customerId) throws Exception {
		String uri = "https://live.service.example/api/v1/customerorders?customerID="
				+ customerId + "&limit=1&offset=0";
		return Arrays.asList(restTemplate.getForObject(uri, CustomerOrder[].class));
	}

	/**
	 * Sends the whole order with PUT, and no body comes back.
	 */
	public void updatePrintingStatusPrintedById(CustomerOrder customerOrder) {
		String uri = "https://live.service.example/rest/customer-order/update-printingstatus-printed";
		restTemplate.put(uri, customerOrder);		
	}

	/**
	 * Copies all nine arguments unchanged into a SendOrderDTO and sends it with PUT, so the method
	 * returns nothing. lastOrderDate travels as a plain string.
	 */
	public void sendOrder(ShoppingCart shoppingCart, Company company, Branch branch, Customer customer,
			CustomerOrder customerOrder, PaymentMethod paymentMethod, String lastOrderDate, Locale companyLocale,
			Locale customerLocale) throws Exception {
		String uri = "https://live.service.example/rest/customer-order/send-order";
		SendOrderDTO sendOrderDTO = new SendOrderDTO(); 
		sendOrderDTO.setShoppingCart(shoppingCart);
		sendOrderDTO.setCompany(company);
		sendOrderDTO.setBranch(branch);
		sendOrderDTO.setCustomer(customer);
		sendOrderDTO.setCustomerOrder(customerOrder);
		sendOrderDTO.setPaymentMethod(paymentMethod);
		sendOrderDTO.setLastOrderDate(lastOrderDate);
		sendOrderDTO.setCompanyLocale(companyLocale);
		sendOrderDTO.setCustomerLocale(customerLocale);
		// As in createCustomerOrder, this Gson string only feeds the console output.
		String json = new Gson().toJson(sendOrderDTO);
		System.out.println("//////////////////////////");
		System.out.println(json);
		restTemplate.put(uri, sendOrderDTO);
	}

	/**
	 * Every argument is an optional filter. Integer arguments are added only when non-null, and
	 * String arguments only when StringUtils.hasText is true, so null, empty and whitespace-only
	 * strings are all left out.
	 */
	public Collection<CustomerOrder> findCustomerOrders(Integer offset, Integer limit, Integer companyId,
			Integer branchId, Integer customerId, String transID, String orderByColumn, String order,
			String orderStatus, String orderConfirmationStatus, String orderType, String paymentType, String source,
			String fromDate, String toDate, String excludeFields) throws Exception {
		StringBuilder uri = new StringBuilder("https://live.service.example/api/v1/customerorders");
		
		// LinkedMultiValueMap keeps insertion order, so parameters appear in the order of the
		// checks below, with toDate before fromDate. For example, offset 0, limit 10, companyId 5
		// and orderStatus PROCESSED, with everything else null, give
		// ?offset=0&limit=10&companyID=5&orderStatus=PROCESSED.
		MultiValueMap<String, String> multiValueMap = new LinkedMultiValueMap<String, String>();
		if (offset != null) {
			multiValueMap.add("offset", String.valueOf(offset));
		}

		if (limit != null) {
			multiValueMap.add("limit", String.valueOf(limit));
		}

		if (companyId != null) {
			multiValueMap.add("companyID", String.valueOf(companyId));
		}

		if (branchId != null) {
			multiValueMap.add("branchID", String.valueOf(branchId));
		}

		if (customerId != null) {
			multiValueMap.add("customerID", String.valueOf(customerId));
		}

		if (StringUtils.hasText(transID)) {
			multiValueMap.add("transID", transID);
		}

		if (StringUtils.hasText(orderByColumn)) {
			multiValueMap.add("orderByColumn", orderByColumn);
		}

		if (StringUtils.hasText(order)) {
			multiValueMap.add("order", order);
		}

		if (StringUtils.hasText(orderStatus)) {
			multiValueMap.add("orderStatus", orderStatus);
		}

		if (StringUtils.hasText(orderConfirmationStatus)) {
			multiValueMap.add("orderConfirmationStatus", orderConfirmationStatus);
		}

		if (StringUtils.hasText(orderType)) {
			multiValueMap.add("orderType", orderType);
		}

		if (StringUtils.hasText(paymentType)) {
			multiValueMap.add("paymentType", paymentType);
		}
		
		if (StringUtils.hasText(source)) {
			multiValueMap.add("source", source);
		}
		
		if (StringUtils.hasText(toDate)) {
			multiValueMap.add("toDate", toDate);
		}
		
		if (StringUtils.hasText(fromDate)) {
			multiValueMap.add("fromDate", fromDate);
		}
		
		if (StringUtils.hasText(excludeFields)) {
			multiValueMap.add("excludeFields", excludeFields);
		}
		
		// When no argument is set the map is empty, and the bare collection path is requested.
		UriComponents builder = UriComponentsBuilder.fromHttpUrl(uri.toString())
				.queryParams(multiValueMap).build();

		
		// Applies the same decode step as findCustomerOrderByID. A response without a body makes
		// Arrays.asList throw NullPointerException.
		return Arrays.asList(restTemplate.getForObject(CommonUtil.getDecodeUrl(builder.toUri()),CustomerOrder[].class));
	}

}
