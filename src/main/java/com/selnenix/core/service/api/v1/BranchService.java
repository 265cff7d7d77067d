/*
 * Builds query URLs for the branches endpoints of the REST API and sends them through the injected
 * RestTemplate, which setRestTemplate must set before any call. Single lookups, the count, create,
 * update and delete each map onto one request. The listing methods choose query parameters by zone
 * type, geolocation, cuisine, name or business category, and most of them append a fixed
 * excludeFields value. Some methods hand getForObject a String, which RestTemplate treats as a URI
 * template, and others a java.net.URI, which is sent as built. UriUtils.encode appears only in the
 * methods that pass a URI, and the listing methods wrap the response array with Arrays.asList.
 */
package com.selnenix.core.service.api.v1;

import com.selnenix.core.model.Branch;
import com.selnenix.core.request.api.v1.CreateBranchRequest;
import com.selnenix.core.request.api.v1.UpdateBranchRequest;
import com.selnenix.core.util.CommonUtil;
import com.google.android.gms.maps.model.LatLng;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponents;
import org.springframework.web.util.UriComponentsBuilder;
import org.springframework.web.util.UriUtils;

public class BranchService {
	private RestTemplate restTemplate;

	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	/**
	 * A null companyID leaves the parameter out, so the count is requested with no company filter;
	 * the response body is read directly as an Integer.
	 */
	public Integer countBranches(Integer companyID) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("https://api.shop.example/api/v1")
				.append("/branches").append("/count");

		MultiValueMap<String, String> requestParamMap = new LinkedMultiValueMap<String, String>();
		if (companyID != null) {
			requestParamMap.add("companyID", String.valueOf(companyID));
		}
		UriComponents requestUri = UriComponentsBuilder.fromHttpUrl(stringBuilder.toString())
				.queryParams(requestParamMap).build();

		return restTemplate.getForObject(requestUri.toUri(), Integer.class);
	}

	/**
	 * This method finds the branch based on the provided branch id.
	 * 
	 * @param branchId
	 *            The id of the branch.
	 * @return Branch
	 */
	public Branch findBranchByID(boolean aforceRefresh, Integer branchId) throws Exception {
		// aforceRefresh becomes noCache=true or noCache=false, so branchId 12 with true requests
		// /branches/12?noCache=true.
		String requestUrl = "https://api.shop.example/api/v1/branches/"
				+ branchId;

		MultiValueMap<String, String> requestParamMap = new LinkedMultiValueMap<String, String>();
		requestParamMap.add("noCache", String.valueOf(aforceRefresh));
		UriComponents requestUri = UriComponentsBuilder.fromHttpUrl(requestUrl.toString())
				.queryParams(requestParamMap).build();
		return restTemplate.getForObject(requestUri.toUri(), Branch.class);
	}

	public Branch findBranchByID(Integer branchId, String excludeFields) throws Exception {
		String requestUrl = "https://api.shop.example/api/v1/branches/"
				+ branchId;
		MultiValueMap<String, String> requestParamMap = new LinkedMultiValueMap<String, String>();
		requestParamMap.add("excludeFields", excludeFields);
		UriComponents requestUri = UriComponentsBuilder.fromHttpUrl(requestUrl.toString())
				.queryParams(requestParamMap).build();

		// The built URI is passed through CommonUtil.getDecodeUrl, and the returned string goes to
		// the String overload of getForObject, which treats it as a URI template.
		String url = CommonUtil.getDecodeUrl(requestUri.toUri());
		return restTemplate.getForObject(url, Branch.class);
	}

	/**
	 * This method provides search capability using search clauses passed and
	 * sort options. A list of branches is returned which matches the specified
	 * criteria for searching.
	 * 
	 * @param searchRequest
	 *            This is of type MultiValueMap containing the search criteria
	 *            parameters.
	 * @return Collection<Branch>
	 */
	public Collection<Branch> findBranches(boolean aforceRefresh, MultiValueMap<String, String> searchRequest) {
		// Adds noCache to the caller's own map, so the caller sees the change. Reusing one map
		// across calls appends a second noCache value, because MultiValueMap.add keeps the earlier
		// ones.
		searchRequest.add("noCache", String.valueOf(aforceRefresh));

		UriComponents requestUri = UriComponentsBuilder
				.fromHttpUrl("https://api.shop.example/api/v1/branches")
				.queryParams(searchRequest).build();
		return Arrays.asList(restTemplate.getForObject(requestUri.toUri(), Branch[].class));
	}

	/**
	 * Sends the caller's map unchanged as query parameters to the /branches/search path, with no
	 * noCache entry.
	 */
	public Collection<Branch> searchBranches(MultiValueMap<String, String> searchRequest) {
		UriComponents requestUri = UriComponentsBuilder
				.fromHttpUrl("https://api.shop.example/api/v1/branches/search")
				.queryParams(searchRequest).build();
		return Arrays.asList(restTemplate.getForObject(requestUri.toUri(), Branch[].class));
	}

	/**
	 * This method is used to create a new branch.
	 * 
	 * @param instance
	 *            The Branch instance.
	 * @return Branch
	 */
	public Branch createBranch(Branch instance) {
		// The branch travels inside a CreateBranchRequest, and the server's reply is returned as a
		// Branch.
		CreateBranchRequest request = new CreateBranchRequest();
		request.setBranch(instance);
		return restTemplate.postForObject(
				"https://api.shop.example/api/v1/branches", request,
				Branch.class);
	}

	/**
	 * This method is used to delete an existing branch.
	 * 
	 * @param instanceID
	 *            The Branch instance id.
	 */
	public void deleteBranchByID(Integer instanceID) {
		String requestUrl = "https://api.shop.example/api/v1/branches/"
				+ instanceID;
		restTemplate.delete(requestUrl);
	}

	/**
	 * This method is used to update the existing branch information.
	 * 
	 * @param instance
	 *            The Branch instance.
	 */
	public void updateBranch(Branch instance) {
		UpdateBranchRequest request = new UpdateBranchRequest();
		request.setBranch(instance);
		// put discards any response body, so the caller keeps only its own instance; the branch
		// travels inside an UpdateBranchRequest.
		restTemplate.put(
				"https://api.shop.example/api/v1/branches", request, Branch.class);
	}

	/**
	 * Unknown zone types fall through to a company-only query; a null zoneType throws a
	 * NullPointerException on equals. City, area and zip values are encoded as they are joined in.
	 */
	public Collection<Branch> getBranchesWithDeliveryZoneType(final String zoneType, final String zipCode,
			final String zipCode2, final String selectedCityName, final String selectedAreaName, final int companyID,
			final int pageLimit, final int offSet) throws Exception {
		// Each known type sets its own filter plus type, companyID, limit and offset. For example,
		// ZIPCODE with zipCode "A 1", company 4, limit 10 and offset 0 gives
		// ?zipcode=A%201&type=ZIPCODE&companyID=4&limit=10&offset=0.
		String url = null;
		if (zoneType.equals("CITYAREA")){
			// Only the city and area names are used on this path; the zip code arguments are
			// ignored.
			url = "https://api.shop.example/api/v1/branches?city=" + UriUtils.encode(selectedCityName, StandardCharsets.UTF_8) + "&area=" + UriUtils.encode(selectedAreaName, StandardCharsets.UTF_8)
					+ "&type=CITYAREA" + "&companyID=" + companyID + "&limit=" + pageLimit + "&offset=" + offSet;
		}else if (zoneType.equals("ZIPCODE2")){
			url = "https://api.shop.example/api/v1/branches?zipcode2=" + UriUtils.encode(zipCode2, StandardCharsets.UTF_8) + "&type="
					+ "ZIPCODE2" + "&companyID=" + companyID + "&limit=" + pageLimit + "&offset=" + offSet;
		}else if (zoneType.equals("ZIPCODE")){
			url = "https://api.shop.example/api/v1/branches?zipcode=" + UriUtils.encode(zipCode, StandardCharsets.UTF_8)
					+ "&type=ZIPCODE" + "&companyID=" + companyID + "&limit=" + pageLimit + "&offset=" + offSet;
		}else if (zoneType.equals("CITYPOLYGON") || zoneType.equals("POLYGON") ||
				zoneType.equals("RADIUS_KILOMETRES") || zoneType.equals("RADIUS_MILES")){
			url = "https://api.shop.example/api/v1/branches?companyID="+companyID+"&limit="+pageLimit+"&offset="+offSet;
			// Geometry-based types get no location filter here, only company and paging. This is
			// the only case in this method that appends excludeFields.
			url += "&excludeFields=dayopeningtimes,dateopeningtimes,deliveryzones,branchintegrations,promocodediscountrules,reviews," +
					"paymentmethods,paypal,spreedly,stripe,braintree,taxes,cuisinetypes,foodhygieneratings,infosections,aboutsections";
		}else {
			// Unknown types send the same company query as the geometry types, but without
			// excludeFields.
			url = "https://api.shop.example/api/v1/branches?companyID="+companyID+"&limit="+pageLimit+"&offset="+offSet;
		}
		// URI.create rejects characters such as spaces, so the UriUtils encoding above is what
		// lets the text parse; the URI is then sent without further encoding.
		Branch[] branchArray = restTemplate.getForObject(URI.create(url), Branch[].class);
		return Arrays.asList(branchArray);
	}

	/**
	 * Takes offSet before pageLimit, the reverse of getBranchesWithDeliveryZoneType, so callers
	 * passing arguments by position must not swap them.
	 */
	public Collection<Branch> getBranchesWithDeliveryZoneTypePagination(final String zoneType, final String zipCode,
			final String zipCode2, final String selectedCityName, final String selectedAreaName, final int companyID,
			final int offSet, final int pageLimit) throws Exception {
		String url = null;
		if (zoneType.equals("CITYAREA")){
			url = "https://api.shop.example/api/v1/branches?city=" + UriUtils.encode(selectedCityName, StandardCharsets.UTF_8) + "&area=" + UriUtils.encode(selectedAreaName, StandardCharsets.UTF_8) + "&type=CITYAREA" + "&companyID=" + companyID;
		}else if (zoneType.equals("ZIPCODE2")){
			// Only the ZIPCODE2 case adds active=1&archive=0 in this method.
			url = "https://api.shop.example/api/v1/branches?zipcode2=" + UriUtils.encode(zipCode2, StandardCharsets.UTF_8) + "&type=ZIPCODE2" + "&companyID=" + companyID+"&active=1&archive=0";
		}else if (zoneType.equals("ZIPCODE")){
			url = "https://api.shop.example/api/v1/branches?zipcode=" + UriUtils.encode(zipCode, StandardCharsets.UTF_8) + "&type=ZIPCODE" + "&companyID=" + companyID;
		}else if (zoneType.equals("CITYPOLYGON") || zoneType.equals("POLYGON") ||
				zoneType.equals("RADIUS_KILOMETRES") || zoneType.equals("RADIUS_MILES")){
			// Geometry types and unknown types build the same company-only prefix here.
			url = "https://api.shop.example/api/v1/branches?companyID="+ companyID;
		}else {
			url = "https://api.shop.example/api/v1/branches?companyID=" + companyID;
		}
		// Every case gets excludeFields, offset and limit appended after an ampersand. Each prefix
		// therefore must already hold at least one parameter after the question mark.
		url += "&excludeFields=dayopeningtimes,dateopeningtimes,deliveryzones,branchintegrations,promocodediscountrules,reviews," +
				"paymentmethods,paypal,spreedly,stripe,braintree,taxes,cuisinetypes,foodhygieneratings,infosections,aboutsections&offset="+offSet+"&limit="+pageLimit;

		Branch[] branchArray = restTemplate.getForObject(URI.create(url), Branch[].class);
		return Arrays.asList(branchArray);
	}

	/**
	 * Only the four geometry types send latitude, longitude and type; any other type drops the
	 * coordinates and sends companyID alone. The doubles use Java's default text form, for example
	 * 51.5 and -0.12.
	 */
	public Collection<Branch> getBranchesWithGeoLocation (final String zoneType, final double latitude,
			final double longitude, final int companyID) throws Exception {
		String url = null;
		if (zoneType.equals("CITYPOLYGON") || zoneType.equals("POLYGON") || zoneType.equals("RADIUS_KILOMETRES") ||
				zoneType.equals("RADIUS_MILES")) {
			url = "https://api.shop.example/api/v1/branches?latitude="+ latitude + "&longitude="+ longitude+"&type="+zoneType+"&companyID="+companyID;
		}else {
			url = "https://api.shop.example/api/v1/branches?companyID=" + companyID;
		}

		url += "&excludeFields=dayopeningtimes,dateopeningtimes,deliveryzones,branchintegrations,promocodediscountrules,reviews," +
				"paymentmethods,paypal,spreedly,stripe,braintree,taxes,cuisinetypes,foodhygieneratings,infosections,aboutsections";

		// Passed as a String, so RestTemplate treats the text as a URI template and encodes it
		// itself, unlike the methods that use URI.create.
		Branch[] branchArray = restTemplate.getForObject(url, Branch[].class);
		return Arrays.asList(branchArray);
	}

	/**
	 * Same type rule as getBranchesWithGeoLocation, with offset and limit appended after
	 * excludeFields.
	 */
	public Collection<Branch> getBranchesWithGeoLocationPagination (final String zoneType, final double latitude,
			final double longitude, final int companyID, final int offSet, final int pageLimit) throws Exception {
		String url = null;
		if (zoneType.equals("CITYPOLYGON") || zoneType.equals("POLYGON") || zoneType.equals("RADIUS_KILOMETRES") ||
				zoneType.equals("RADIUS_MILES")) {
			url = "https://api.shop.example/api/v1/branches?latitude="+ latitude + "&longitude="+ longitude+"&type="+zoneType+"&companyID="+companyID;
		}else {
			url = "https://api.shop.example/api/v1/branches?companyID=" + companyID;
		}
		url += "&excludeFields=dayopeningtimes,dateopeningtimes,deliveryzones,branchintegrations,promocodediscountrules,reviews," +
				"paymentmethods,paypal,spreedly,stripe,braintree,taxes,cuisinetypes,foodhygieneratings,infosections,aboutsections&offset="+offSet+"&limit="+pageLimit;

		Branch[] branchArray = restTemplate.getForObject(url, Branch[].class);
		return Arrays.asList(branchArray);
	}
	
	public Collection<Branch> getBranchesWithCuisines(final Integer companyID, final String zoneType,
													  final String cuisineType, final String selectedCityName,
													  final String selectedAreaName, final LatLng latLng) throws Exception{

		String url = null;
		// With a location, latitude and longitude come first, and city and area are still sent.
		// cuisineType and both names are encoded, while zoneType is joined as given.
		if (latLng!=null)
			url = "https://api.shop.example/api/v1/branches?latitude="+latLng.latitude+"&longitude="+latLng.longitude+"&city=" + UriUtils.encode(selectedCityName, StandardCharsets.UTF_8) + "&area=" + UriUtils.encode(selectedAreaName, StandardCharsets.UTF_8)+ "&type="+zoneType+"&companyID="+companyID+"&cuisinetype="+UriUtils.encode(cuisineType, StandardCharsets.UTF_8);
		else
			url = "https://api.shop.example/api/v1/branches?city=" + UriUtils.encode(selectedCityName, StandardCharsets.UTF_8) + "&area=" + UriUtils.encode(selectedAreaName, StandardCharsets.UTF_8)+ "&type="+zoneType+"&companyID="+companyID+"&cuisinetype="+UriUtils.encode(cuisineType, StandardCharsets.UTF_8);
		url += "&excludeFields=dayopeningtimes,dateopeningtimes,deliveryzones,branchintegrations,promocodediscountrules,reviews," +
				"paymentmethods,paypal,spreedly,stripe,braintree,taxes,cuisinetypes,foodhygieneratings,infosections,aboutsections";
		Branch[] branchArray = restTemplate.getForObject(URI.create(url), Branch[].class);
		return Arrays.asList(branchArray);
	}

	public Collection<Branch> getBranchesWithName(final Integer companyID, final String searchKeyWord) throws Exception{
		// The keyword is encoded, so "pizza place" is sent as name=pizza%20place.
		String url = "https://api.shop.example/api/v1/branches?companyID="+companyID+"&name="+UriUtils.encode(searchKeyWord, StandardCharsets.UTF_8);
		url += "&excludeFields=dayopeningtimes,dateopeningtimes,deliveryzones,branchintegrations,promocodediscountrules,reviews," +
				"paymentmethods,paypal,spreedly,stripe,braintree,taxes,cuisinetypes,foodhygieneratings,infosections,aboutsections";
		Branch[] branchArray = restTemplate.getForObject(URI.create(url), Branch[].class);
		return Arrays.asList(branchArray);
	}

	public Collection<Branch> findBranchesByCompanyId(final Integer companyID, String source) throws Exception {
		String url = null;

		// A source ending in PORTAL requests excludeFields=all. Any other source gets a shorter
		// list that does not name reviews, paymentmethods or taxes. A null source throws
		// NullPointerException.
		if (source.endsWith("PORTAL"))
			url = "https://api.shop.example/api/v1/branches?companyID="+companyID+"&excludeFields=all";
		else
			url = "https://api.shop.example/api/v1/branches?companyID="+companyID+"&excludeFields=dayopeningtimes,dateopeningtimes,promocodediscountrules,deliveryzones,branchintegrations,paypal,spreedly,stripe,braintree";

		Branch[] branchArray = restTemplate.getForObject(url, Branch[].class);
		return Arrays.asList(branchArray);
	}

	public Collection<Branch> findFirstBranches(final Integer companyID) throws Exception {
		// Requests a single row, limit=1 and offset=0, filtered by active=1 and archive=0.
		String url = "https://api.shop.example/api/v1/branches?companyID="+companyID+"&limit=1&offset=0&active=1&archive=0";
		Branch[] branchArray = restTemplate.getForObject(url, Branch[].class);
		return Arrays.asList(branchArray);
	}
	
	public Collection<Branch> getBranchesWithBusinessCategoryId(final Integer companyID, final Integer businessCategoryId,
																final Collection<Integer> businessSubCategoryIds, final LatLng latLng, final String zoneType,
																final int offSet, final int pageLimit) throws Exception{
		String url = "https://api.shop.example/api/v1/branches?companyID="+companyID+"&businessCategoryID="+businessCategoryId;
		// Joins the sub-category ids with commas in the collection's iteration order, so {3, 7}
		// gives businessSubCategoryID=3,7. A null or empty collection leaves the parameter out.
		if (businessSubCategoryIds!=null && businessSubCategoryIds.size() > 0){
			StringBuilder stringBuilder = new StringBuilder();
			for (int index=0;index<businessSubCategoryIds.size();index++){
				if (index!=0) {
					stringBuilder.append("," + businessSubCategoryIds.toArray()[index]);
				}else
					stringBuilder.append(businessSubCategoryIds.toArray()[index]);
			}
			url += "&businessSubCategoryID="+stringBuilder.toString();
		}
		// Location parameters are added only when latLng is present, and zoneType is sent only
		// with them.
		if (latLng!=null){
			url += "&latitude="+latLng.latitude+"&longitude="+latLng.longitude+"&type="+zoneType;
		}

		// The URL always ends with active=1&archive=0, excludeFields, offset and limit, whatever
		// filters came before.
		url += "&active=1&archive=0&excludeFields=dayopeningtimes,dateopeningtimes,deliveryzones,branchintegrations,promocodediscountrules,reviews," +
				"paymentmethods,paypal,spreedly,stripe,braintree,taxes,cuisinetypes,foodhygieneratings,infosections,aboutsections&offset="+offSet+"&limit="+pageLimit;

		// A response without a body makes getForObject return null, and Arrays.asList then throws
		// NullPointerException.
		Branch[] branchArray = restTemplate.getForObject(url, Branch[].class);

		return Arrays.asList(branchArray);
	}
	
}
