/*
 * Calls the client library's services against the backend over real HTTP, through a fresh
 * RestTemplate for each service, and checks the answers against the data seeded for company 399.
 * Robolectric supplies the Android classes the library needs. Each test builds its own services,
 * so the tests share no client objects. Only the backend's data links them: the login checks rely
 * on seeded customers and on the customer that example creates.
 */
package com.selnenix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.Menu;
import com.selnenix.core.service.PostCodeAnywhereService;
import com.selnenix.core.service.api.v1.BranchService;
import com.selnenix.core.service.api.v1.BusinessCategoryService;
import com.selnenix.core.service.api.v1.CustomerService;
import com.selnenix.core.service.api.v1.MenuService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * The client library's own calls against the backend stand-in, as the README's example shows
 * them: branches near a point, a menu, the postcode check, and a customer created and
 * authenticated.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientLibraryTest {

    @Test
    public void example() throws Exception {
        BranchService branchService = new BranchService();
        branchService.setRestTemplate(new RestTemplate());
        // SW1A 1AA: the three London branches, nearest first.
        List<Integer> near = new ArrayList<>();
        // The order of the returned branches is kept in near, so the assertion below checks it.
        for (Branch branch : branchService.getBranchesWithGeoLocation("RADIUS_MILES", 51.501009, -0.141588, 399)) {
            System.out.println("branch " + branch.getId() + " " + branch.getName());
            near.add(branch.getId());
        }
        // List equality compares positions, so the same three ids in another order fail the test.
        assertEquals(List.of(1001, 1002, 1003), near);

        MenuService menuService = new MenuService();
        menuService.setRestTemplate(new RestTemplate());
        // Only the first menu returned is checked; an empty result would throw
        // NoSuchElementException from next().
        Menu menu = menuService.findMenus(0, 1, 399, 1001, null, 1).iterator().next();
        System.out.println("menu " + menu.getId() + " " + menu.getName1() + ", " + menu.getCategories().size() + " categories");
        assertEquals("Main Menu", menu.getName1());

        CustomerService customerService = new CustomerService();
        customerService.setRestTemplate(new RestTemplate());
        Customer customer = new Customer();
        customer.setCompanyId(399);
        customer.setEmail("reader@restaurant.example");
        customer.setPassword("reader1234");
        // The id of the customer that createCustomer returns is compared below with the id that
        // login gives.
        Customer created = customerService.createCustomer(customer);
        // Logging in with the same email, password and company right after creating the customer
        // proves the new account can be used.
        Customer authenticated = customerService.authenticateCustomer("reader@restaurant.example", "reader1234", 399);
        System.out.println("customer " + created.getId() + " authenticated as " + authenticated.getId());
        assertEquals(created.getId(), authenticated.getId());
    }

    @Test
    public void branchesFarFromEveryZoneAreNone() throws Exception {
        BranchService branchService = new BranchService();
        branchService.setRestTemplate(new RestTemplate());
        // E14 5AB lies outside every branch's radius.
        assertTrue(branchService.getBranchesWithGeoLocation("RADIUS_MILES", 51.5054, -0.0235, 399).isEmpty());
    }

    /** Text with a query delimiter stays one value, whether joined into the URL or built as parameters. */
    @Test
    public void searchTextWithAnAmpersandIsOneValue() throws Exception {
        BranchService branchService = new BranchService();
        branchService.setRestTemplate(new RestTemplate());
        // Exactly one branch, 1004, must match the whole text, ampersand included.
        Collection<Branch> fishAndChips = branchService.getBranchesWithCuisines(399, "RADIUS_MILES", "FISH&CHIPS", null, null, null);
        assertEquals(1, fishAndChips.size());
        assertEquals(Integer.valueOf(1004), fishAndChips.iterator().next().getId());

        BusinessCategoryService categoryService = new BusinessCategoryService();
        categoryService.setRestTemplate(new RestTemplate());
        // No category carries the whole name, so an empty result is expected; a match would mean
        // only part of the text was searched.
        assertTrue(categoryService.findBusinessCategories(399, "Restaurants&Bars").isEmpty());
    }

    @Test
    public void onlyAFullPostcodeIsAccepted() throws Exception {
        PostCodeAnywhereService service = new PostCodeAnywhereService();
        service.setRestTemplate(new RestTemplate());
        // A full UK postcode, with both its outward and inward parts, passes, and the outward part
        // alone is refused.
        assertTrue(service.isFullPostCode(Locale.UK, "SW1A 1AA"));
        assertFalse(service.isFullPostCode(Locale.UK, "SW1A"));
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        CustomerService customerService = new CustomerService();
        customerService.setRestTemplate(new RestTemplate());
        try {
            // The seeded customer with a wrong password must be refused. fail() throws an
            // AssertionError, which the catch below does not take, so the test fails if login
            // succeeds.
            customerService.authenticateCustomer("demo@restaurant.example", "wrong", 399);
            fail("authenticated with a wrong password");
        } catch (HttpClientErrorException e) {
            // Only a 401 counts. Another client error is caught but fails this assertion, and
            // other exceptions go up and fail the test.
            assertEquals(HttpStatus.UNAUTHORIZED.value(), e.getRawStatusCode());
        }
    }
}
