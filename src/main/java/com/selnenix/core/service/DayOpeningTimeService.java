/*
 * Wraps an injected RestTemplate for opening times and day time slots, and every method is one
 * call to a fixed endpoint, so setRestTemplate must be called first. All writes, updates included,
 * go out as POST and return what the server sends back, with array responses wrapped by
 * Arrays.asList. Deletion is a GET with the slot id in the path.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.DayOpeningTime;
import com.selnenix.core.model.DayTimeSlot;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.web.client.RestTemplate;

public class DayOpeningTimeService {
	
	private RestTemplate restTemplate;
	
	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public DayTimeSlot insertDayTimeSlot(DayTimeSlot dayTimeSlot) {
		String uri = "https://live.service.example/rest/dayopeningtime/insert-daytimeslot";
		return restTemplate.postForObject(uri, dayTimeSlot, DayTimeSlot.class);
	}

	public Collection<DayOpeningTime> insertDayOpeningTimesByBranchIdAndOrderType(DayOpeningTime dayOpeningTime) {
		String uri = "https://live.service.example/rest/dayopeningtime/insert-dayopeningtimes-by-branchid-and-ordertype";
		// Posting a single DayOpeningTime yields an array, so the server decides how many opening
		// times come back.
		return Arrays.asList(restTemplate.postForObject(uri, dayOpeningTime, DayOpeningTime[].class));
	}

	/**
	 * The whole collection is posted as one body, and the returned list follows the order of the
	 * response array.
	 */
	public Collection<DayTimeSlot> insertDayTimeSlots(Collection<DayTimeSlot> dayTimeSlots) {
		String uri = "https://live.service.example/rest/dayopeningtime/insert-daytimeslots";
		return Arrays.asList(restTemplate.postForObject(uri, dayTimeSlots, DayTimeSlot[].class));
	}

	public DayTimeSlot updateDayTimeSlot(DayTimeSlot dayTimeSlot) {
		String uri = "https://live.service.example/rest/dayopeningtime/update-daytimeslot";
		return restTemplate.postForObject(uri, dayTimeSlot, DayTimeSlot.class);
	}

	public Collection<DayTimeSlot> updateDayTimeSlots(Collection<DayTimeSlot> dayTimeSlots) {
		String uri = "https://live.service.example/rest/dayopeningtime/update-daytimeslots";
		return Arrays.asList(restTemplate.postForObject(uri, dayTimeSlots, DayTimeSlot[].class));
	}

	public boolean deleteDayTimeSlot(Integer dayTimeSlotId) {
		String uri = "https://live.service.example/rest/dayopeningtime/delete-timeslot/" + dayTimeSlotId;
		// The Boolean is unboxed directly, so a response without a body makes booleanValue() throw
		// NullPointerException.
		return restTemplate.getForObject(uri, Boolean.class).booleanValue();
	}

	/**
	 * The lookup posts a DayOpeningTime as its criteria object, the same shape used for insertion
	 * above.
	 */
	public Collection<DayOpeningTime> findDayOpeningTimesByBranchIdAndOrderType(DayOpeningTime dayOpeningTime) {
		String uri = "https://live.service.example/rest/dayopeningtime/find-dayopeningtimes-by-branchid-and-ordertype";
		return Arrays.asList(restTemplate.postForObject(uri, dayOpeningTime, DayOpeningTime[].class));
	}

}
