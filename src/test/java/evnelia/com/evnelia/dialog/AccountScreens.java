package evnelia.com.evnelia.dialog;

import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.ordertiger.R;
import com.selnenix.core.model.Customer;
import com.selnenix.core.service.api.v1.CustomerService;

import org.robolectric.shadows.ShadowToast;
import org.springframework.web.client.RestTemplate;

import evnelia.com.evnelia.Screens;
import evnelia.com.evnelia.activity.MainActivity;

/**
 * What the account tests share: typing and clicking in a shown dialog, logging in from the home
 * screen, and a fresh customer in the backend stand-in made through the client library.
 */
final class AccountScreens {

    /** The customer of company 399 in stubs/backend/data/seed.json. */
    static final String KNOWN_EMAIL = "demo@restaurant.example";
    /**
     * The password that customer logs in with.
     */
    static final String KNOWN_PASSWORD = "demo1234";

    private AccountScreens() {
    }

    /**
     * The fragment must be shown, or getView() is null; the id must name an EditText.
     */
    static void type(Fragment fragment, int id, String text) {
        ((EditText) fragment.getView().findViewById(id)).setText(text);
    }

    static void click(Fragment fragment, int id) {
        // Runs the click listener at once on this thread; any background work it starts is not
        // awaited.
        fragment.getView().findViewById(id).performClick();
    }

    /** Clicks a home entry and returns the dialog it shows under the tag. */
    static <T extends Fragment> T open(MainActivity activity, int id, String tag) {
        activity.findViewById(id).performClick();
        return Screens.shown(activity, tag);
    }

    /** Waits until the latest toast says the string and returns true, for assertTrue. */
    static boolean toasted(MainActivity activity, int string) {
        String text = activity.getString(string);
        // Never returns false; a toast that never matches fails inside waitFor after its 20
        // seconds.
        Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        return true;
    }

    /** Fills the login dialog from the home screen's entry and submits it. */
    static LoginDialog logIn(MainActivity activity, String email, String password) {
        // The tag must match the one the home screen shows the dialog under.
        LoginDialog login = open(activity, R.id.btn_login, "login");
        type(login, R.id.edt_email, email);
        type(login, R.id.edt_password, password);
        // Returns right after submitting; callers wait for the outcome themselves.
        click(login, R.id.btn_login);
        return login;
    }

    static MainActivity loggedIn(String email, String password) {
        MainActivity activity = Screens.start();
        logIn(activity, email, password);
        // isLogin turns true only after a successful login; bad credentials end in a timeout.
        Screens.waitFor(() -> activity.isLogin);
        return activity;
    }

    static CustomerService service() {
        CustomerService service = new CustomerService();
        service.setRestTemplate(new RestTemplate());
        return service;
    }

    static String newEmail() {
        // nanoTime gives a fresh address on each call, so a new customer never reuses one.
        return "user" + System.nanoTime() + "@mail.example";
    }

    /** A new member of company 399 with this password, created in the backend stand-in. */
    static Customer newCustomer(String password) throws Exception {
        Customer customer = new Customer();
        customer.setFirstName("Tom");
        customer.setLastName("Brown");
        customer.setEmail(newEmail());
        customer.setPassword(password);
        customer.setPhone("+447911123456");
        customer.setCompanyId(399);
        customer.setCustomerType("MEMBER");
        // Returns the customer as the backend gives it back, carrying the id it assigned.
        return service().createCustomer(customer);
    }
}
