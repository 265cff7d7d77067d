/*
 * Tests sign-up reached through LoginDialog's tv_create_account link. openForm opens the
 * CreateAccountDialog, and fill types a full form with fixed names and taps submit. The tests
 * check the activity's login state and views, the saved "customer" preference and the customer
 * stored in the backend. They also check field errors, isPhoneNumberValid called directly, and the
 * web pages behind the three legal links. Tests that create accounts take a new email from
 * AccountScreens.newEmail, so they do not meet an existing account.
 */
package evnelia.com.evnelia.dialog;

import static evnelia.com.evnelia.dialog.AccountScreens.click;
import static evnelia.com.evnelia.dialog.AccountScreens.open;
import static evnelia.com.evnelia.dialog.AccountScreens.toasted;
import static evnelia.com.evnelia.dialog.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.ordertiger.R;
import com.selnenix.core.model.Customer;
import com.selnenix.evnelia.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.net.NetworkInterface;
import java.util.Collection;
import java.util.Collections;

import evnelia.com.evnelia.Screens;
import evnelia.com.evnelia.activity.MainActivity;

/**
 * Sign-up from the home screen's log-in entry: a new customer is created in the backend and
 * logged in; a known email is refused; the form's own rules.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateAccountDialogTest {

    /**
     * The form is reached through the login dialog, so both must open from the home screen's
     * btn_login.
     */
    private CreateAccountDialog openForm(MainActivity activity) {
        LoginDialog login = open(activity, R.id.btn_login, "login");
        click(login, R.id.tv_create_account);
        return Screens.shown(activity, "create_account");
    }

    /**
     * First and last names are fixed, so tests vary only email, password and phone; submit is
     * tapped after every field is set.
     */
    private void fill(CreateAccountDialog dialog, String email, String password, String phone) {
        type(dialog, R.id.edt_email, email);
        type(dialog, R.id.edt_password, password);
        type(dialog, R.id.edt_first_name, "Ann");
        type(dialog, R.id.edt_last_name, "Lee");
        type(dialog, R.id.edt_phone, phone);
        click(dialog, R.id.btn_submit);
    }

    @Test
    public void newAccountIsCreatedAndLoggedIn() throws Exception {
        MainActivity activity = Screens.start();
        String email = AccountScreens.newEmail();
        fill(openForm(activity), email, "pass99", "447911123456");
        // The checks below run only once the activity reports it is logged in.
        Screens.waitFor(() -> activity.isLogin);

        assertEquals(email, activity.customer.getEmail());
        // The logged-in customer is also saved to default shared preferences under "customer", and
        // that value contains the email.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getString("customer", "").contains(email));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_login).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_account_details).getVisibility());
        // Reads the new customer back from the backend by email: the phone typed without a plus is
        // stored with a leading +.
        Collection<Customer> stored = AccountScreens.service().findCustomers(true, 0, 1, email, "MEMBER", 399, null);
        assertEquals("+447911123456", stored.iterator().next().getPhone());
        // The machine's own address is sent, as the address text, not one made from its hash.
        String ip = stored.iterator().next().getIpAddress();
        // ip is also passed as the assertion message, so a failure shows the stored value.
        assertTrue(ip, Collections.list(NetworkInterface.getNetworkInterfaces()).stream()
                .anyMatch(n -> Collections.list(n.getInetAddresses()).stream().anyMatch(a -> a.getHostAddress().equals(ip))));
        // The password typed in the form logs in against the backend and yields the activity's
        // customer id.
        assertEquals(activity.customer.getId(), AccountScreens.service().authenticateCustomer(email, "pass99", 399).getId());
    }

    /** Keyboards often add a space after an email; the account keeps the email without it. */
    @Test
    public void emailIsKeptWithoutTheTrailingSpace() throws Exception {
        MainActivity activity = Screens.start();
        String email = AccountScreens.newEmail();
        // One space is appended to the email, and the account must be found under the email
        // without it.
        fill(openForm(activity), email + " ", "pass99", "447911123456");
        Screens.waitFor(() -> activity.isLogin);
        assertEquals(email, activity.customer.getEmail());
        assertEquals(activity.customer.getId(), AccountScreens.service().authenticateCustomer(email, "pass99", 399).getId());
    }

    @Test
    public void knownEmailIsRefused() {
        MainActivity activity = Screens.start();
        // The phone is well formed, so the refusal comes from the known email, and the app stays
        // logged out.
        fill(openForm(activity), AccountScreens.KNOWN_EMAIL, "other1", "+447911123456");
        assertTrue(toasted(activity, R.string.alert_email_exists));
        assertFalse(activity.isLogin);
    }

    @Test
    public void formRulesStopAtTheFirstBadField() {
        MainActivity activity = Screens.start();
        CreateAccountDialog dialog = openForm(activity);
        TextInputLayout email = dialog.getView().findViewById(R.id.text_input_email);
        TextInputLayout password = dialog.getView().findViewById(R.id.text_input_password);
        EditText phone = dialog.getView().findViewById(R.id.edt_phone);

        fill(dialog, "", "pass99", "447911123456");
        assertEquals(activity.getString(R.string.email_required), email.getError());
        fill(dialog, "ann@mail", "pass99", "447911123456");
        assertEquals(activity.getString(R.string.emailValid_required), email.getError());
        fill(dialog, "ann@mail.example", "", "447911123456");
        // Once the email is valid, its earlier error is cleared rather than left standing.
        assertNull(email.getError());
        assertEquals(activity.getString(R.string.password_required), password.getError());
        fill(dialog, "ann@mail.example", "pass99", "");
        assertEquals(activity.getString(R.string.phone_required), phone.getError());
        fill(dialog, "ann@mail.example", "pass99", "12345");
        assertEquals(activity.getString(R.string.phone_invalid), phone.getError());
        assertFalse(activity.isLogin);
    }

    @Test
    public void phoneNumbersAreReadWithThePickersCallingCode() {
        CreateAccountDialog dialog = openForm(Screens.start());
        // Under calling code 44, a spaced +44 number, a doubled plus, the code without a plus and
        // the national number alone all pass.
        assertTrue(dialog.isPhoneNumberValid("+44 7911 123456", 44));
        assertTrue(dialog.isPhoneNumberValid("++447911123456", 44));
        assertTrue(dialog.isPhoneNumberValid("447911123456", 44));
        assertTrue(dialog.isPhoneNumberValid("7911123456", 44));
        assertTrue(dialog.isPhoneNumberValid("2015550123", 1));
        // An Italian mobile begins with 39, Italy's calling code, and is still national.
        assertTrue(dialog.isPhoneNumberValid("3931234567", 39));
        // The same national 7911123456 that passes under 44 is refused under 1, so the number is
        // checked against the given code.
        assertFalse(dialog.isPhoneNumberValid("7911123456", 1));
        assertFalse(dialog.isPhoneNumberValid("abc", 44));
    }

    @Test
    public void termsPrivacyAndCookiesOpenTheirPages() {
        CreateAccountDialog dialog = openForm(Screens.start());
        // links and pages are parallel arrays: the link at index i must load the page at index i.
        int[] links = {R.id.tv_terms_conditions, R.id.tv_privacy_policy, R.id.tv_cookies_policy};
        String[] pages = {Constants.TERMS_AND_CONDITIONS, Constants.PRIVACY_POLICY, Constants.COOKIES_POLICY};
        for (int i = 0; i < links.length; i++) {
            click(dialog, links[i]);
            // Each tap adds one child PrivacyTermsDetailDialog and none is closed, so after tap i
            // there are i + 1 children and the newest is at index i; shown is copied because the
            // lambda needs an effectively final value.
            int shown = i + 1;
            Screens.waitFor(() -> dialog.getChildFragmentManager().getFragments().size() == shown);
            PrivacyTermsDetailDialog page = (PrivacyTermsDetailDialog) dialog.getChildFragmentManager().getFragments().get(i);
            WebView webView = page.getView().findViewById(R.id.web_view);
            // Robolectric's WebView shadow records the last URL loaded, which must be the matching
            // Constants page.
            assertEquals(pages[i], Shadows.shadowOf(webView).getLastLoadedUrl());
        }
    }
}
