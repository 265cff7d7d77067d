/*
 * Asks the remote API whether a branch is serving right now. It posts the branch ID, order type,
 * minsBeforeClose value and time zone ID in one DTO and returns the server's Boolean answer, which
 * is null when the reply has no body.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.dto.IsBranchServingNowDTO;

import org.springframework.web.client.RestTemplate;

public class OpeningTimeService {

	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public Boolean isBranchServingNow(Integer branchID, String orderType, Integer minsBeforeClose, String timeZoneID) throws Exception {

		IsBranchServingNowDTO dto = new IsBranchServingNowDTO();
		dto.setBranchId(branchID);
		dto.setOrderType(orderType);
		dto.setMinsBeforeClose(minsBeforeClose);
		dto.setTimeZoneId(timeZoneID);

		return restTemplate.postForObject("https://service.example/api/v1/openingtimes/serving-now", dto, Boolean.class);
	}
}
