/*
 * Covers user CRUD, paged listing, the role list, authentication and a username check over a
 * remote REST API. Every call goes through a RestTemplate that must be set first. authenticateUser
 * posts the whole User and returns the server's User; checkUsernameExists posts the bare name
 * string.
 */
package com.selnenix.core.service;

import com.selnenix.core.model.Role;
import com.selnenix.core.model.User;
import com.selnenix.core.request.DataTablesRequest;
import com.selnenix.core.response.json.DataTablesResponse;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.web.client.RestTemplate;

public class UserService {
	
	private RestTemplate restTemplate;
	
	public UserService() {
		
	}
	
	public void setRestTemplate(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	public User findById(Integer id) {
		String uri = "https://api.mealdesk.example/rest/user/" + id;
		return restTemplate.getForObject(uri, User.class);
	}
	
	public User insert(User user) {
		String uri = "https://api.mealdesk.example/rest/user";
		return restTemplate.postForObject(uri, user, User.class);
	}
	
	public User update(User user) {
		String uri = "https://api.mealdesk.example/rest/user/update";
		return restTemplate.postForObject(uri, user, User.class);
	}

	/**
	 * The Boolean reply is unboxed, so a reply without a body throws NullPointerException.
	 */
	public boolean delete(Integer id) {
		String uri = "https://api.mealdesk.example/rest/user/delete/" + id;
		return restTemplate.getForObject(uri, Boolean.class);
	}

	public DataTablesResponse<User> findAll(DataTablesRequest dataTablesRequest) {
		String uri = "https://api.mealdesk.example/rest/user/find-all";
		return restTemplate.postForObject(uri, dataTablesRequest, DataTablesResponse.class);
	}
	
	public Collection<Role> findAllRoles() {
		String uri = "https://api.mealdesk.example/rest/user/find-all-roles";
		// Roles arrive as an array and are wrapped into a fixed-size list.
		return Arrays.asList(restTemplate.getForObject(uri, Role[].class));
	}
	
	/**
	 * The outcome is decided remotely; this method only forwards the user and returns the
	 * deserialized reply.
	 */
	public User authenticateUser(User user) {
		String uri = "https://api.mealdesk.example/rest/user/authenticate-user";
		return restTemplate.postForObject(uri, user, User.class);
	}
	
	/**
	 * The username string is the raw request body, not a JSON object, and the Boolean reply is
	 * unboxed to boolean.
	 */
	public boolean checkUsernameExists(String username) {
		String uri = "https://api.mealdesk.example/rest/user/check-username-exists";
		return restTemplate.postForObject(uri, username, Boolean.class);
	}

}
