/*
 * Thin HTTP client for promo-code discount rule transactions: one method lists them, filtered by
 * rule and customer, and one records a new one, both on the same collection path. Both go through
 * the injected RestTemplate, which must be set before either is called.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.request.api.v1.CreatePromoCodeDiscountRuleTransactionRequest;
import com.selnenix.core.rule.transaction.PromoCodeDiscountRuleTransaction;
import com.selnenix.core.util.CommonUtil;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;

public class PromoCodeDiscountRuleTransactionService {

  private RestTemplate restTemplate;

  public void setRestTemplate(RestTemplate restTemplate) {
    this.restTemplate = restTemplate;
  }

  /**
   * A null argument is left out of the query, so customerID 7 alone requests ...?customerID=7 and
   * two nulls request the path with no filter parameters; the URI passes through
   * CommonUtil.getDecodeUrl before the GET.
   */
  public Collection<PromoCodeDiscountRuleTransaction> findPromoCodeDiscountRuleTransactions(Integer promoCodeDiscountRuleID, Integer customerID) throws Exception {
    StringBuilder uriStringBuilder = new StringBuilder("https://api.shop.example" + "/api/v1/promocodediscountruletransactions");
    MultiValueMap<String, String> uriVariables = new LinkedMultiValueMap<String, String>();
    if (promoCodeDiscountRuleID != null) {
      uriVariables.add("promoCodeDiscountRuleID", String.valueOf(promoCodeDiscountRuleID));
    }

    if (customerID != null) {
      uriVariables.add("customerID", String.valueOf(customerID));
    }

    UriComponents uriComponents = UriComponentsBuilder.fromHttpUrl(uriStringBuilder.toString()).queryParams(uriVariables).build();
    PromoCodeDiscountRuleTransaction[] response = restTemplate.getForObject(CommonUtil.getDecodeUrl(uriComponents.toUri()), PromoCodeDiscountRuleTransaction[].class);
    return Arrays.asList(response);
  }

  /**
   * POSTs the transaction wrapped in a CreatePromoCodeDiscountRuleTransactionRequest to the same
   * path as the lookup, returning a new object bound from the response rather than the argument.
   */
  public PromoCodeDiscountRuleTransaction createPromoCodeDiscountRuleTransaction(PromoCodeDiscountRuleTransaction promoCodeDiscountRuleTransaction) throws Exception {
    StringBuilder uriStringBuilder = new StringBuilder("https://api.shop.example" + "/api/v1/promocodediscountruletransactions");
    CreatePromoCodeDiscountRuleTransactionRequest request = new CreatePromoCodeDiscountRuleTransactionRequest();
    request.setPromoCodeDiscountRuleTransaction(promoCodeDiscountRuleTransaction);
    return restTemplate.postForObject(uriStringBuilder.toString(), request, PromoCodeDiscountRuleTransaction.class);
  }
}
