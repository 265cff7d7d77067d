/*
 * Obtains a TransactionSequence by POSTing the literal string "{}" as the body to the sequences
 * path and binding the reply; the RestTemplate must be injected first.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.TransactionSequence;

import org.springframework.web.client.RestTemplate;

public class TransactionSequenceService {

  private RestTemplate restTemplate;

  public void setRestTemplate(RestTemplate restTemplate) {
    this.restTemplate = restTemplate;
  }

  public TransactionSequence getTransactionSequence() throws Exception {
    StringBuilder uriStringBuilder = new StringBuilder("https://api.shop.example" + "/api/v1/transactionsequences");
    return restTemplate.postForObject(uriStringBuilder.toString(), "{}", TransactionSequence.class);
  }
}
