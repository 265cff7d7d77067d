/*
 * Edits account details from the home screen's account entry and checks the saved values both in
 * the activity's customer and in the backend record. Each test creates a new customer with a known
 * password and logs in with it before opening the dialog tagged user_info.
 */
package evnelia.com.evnelia.dialog;

import static evnelia.com.evnelia.dialog.AccountScreens.click;
import static evnelia.com.evnelia.dialog.AccountScreens.open;
import static evnelia.com.evnelia.dialog.AccountScreens.toasted;
import static evnelia.com.evnelia.dialog.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;
import com.ordertiger.R;
import com.selnenix.core.model.Customer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import evnelia.com.evnelia.Screens;
import evnelia.com.evnelia.activity.MainActivity;

/**
 * Account details edited from the home screen are saved in the backend and kept in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoDialogTest {

    @Test
    public void editedDetailsPersist() throws Exception {
        Customer customer = AccountScreens.newCustomer("pass99");
        MainActivity activity = AccountScreens.loggedIn(customer.getEmail(), "pass99");
        UserInfoDialog dialog = open(activity, R.id.btn_account_details, "user_info");

        // An invalid email is refused on the form itself, with the error set on the email's
        // TextInputLayout.
        type(dialog, R.id.edt_email, "not-an-email");
        click(dialog, R.id.btn_save);
        TextInputLayout email = dialog.getView().findViewById(R.id.text_input_email);
        assertEquals(activity.getString(R.string.emailValid_required), email.getError());

        type(dialog, R.id.edt_email, customer.getEmail());
        type(dialog, R.id.edt_first_name, "Thomas");
        // The spaces typed in the phone are dropped from the stored number, which keeps the plus
        // and the calling code.
        type(dialog, R.id.edt_phone, "+44 7400 123456");
        click(dialog, R.id.btn_save);
        assertTrue(toasted(activity, R.string.myaccount_submit_success));

        // The activity's own customer is updated as well as the backend record.
        assertEquals("Thomas", activity.customer.getFirstName());
        Customer stored = AccountScreens.service().findCustomerByID(customer.getId());
        assertEquals("Thomas", stored.getFirstName());
        assertEquals("+447400123456", stored.getPhone());
    }

    /** An Italian mobile typed without a plus begins with 39, Italy's calling code. */
    @Test
    public void nationalNumberBeginningWithTheCallingCodeGetsTheCode() throws Exception {
        Customer customer = AccountScreens.newCustomer("pass99");
        MainActivity activity = AccountScreens.loggedIn(customer.getEmail(), "pass99");
        UserInfoDialog dialog = open(activity, R.id.btn_account_details, "user_info");
        ((CountryCodePicker) dialog.getView().findViewById(R.id.ccp)).setCountryForNameCode("IT");
        type(dialog, R.id.edt_phone, "3931234567");
        click(dialog, R.id.btn_save);
        assertTrue(toasted(activity, R.string.myaccount_submit_success));
        // The code is prepended even though the number already begins with 39, giving +39 followed
        // by all ten typed digits.
        assertEquals("+393931234567", AccountScreens.service().findCustomerByID(customer.getId()).getPhone());
    }

    /** Rotating the device re-creates the dialog, still showing the customer. */
    @Test
    public void rotatedDialogKeepsTheCustomer() throws Exception {
        Customer customer = AccountScreens.newCustomer("pass99");
        MainActivity activity = AccountScreens.loggedIn(customer.getEmail(), "pass99");
        open(activity, R.id.btn_account_details, "user_info");
        // recreate replaces the activity. The wait ends once the old activity leaves
        // MainActivity's instance list, and the newest entry is then the re-created one.
        activity.recreate();
        Screens.waitFor(() -> !MainActivity.getInstances().contains(activity));
        MainActivity rotated = MainActivity.getInstances().get(MainActivity.getInstances().size() - 1);
        UserInfoDialog dialog = Screens.shown(rotated, "user_info");
        Screens.waitFor(() -> dialog.getView() != null);
        // The re-created dialog is found by the same tag and still shows the customer's email.
        assertEquals(customer.getEmail(), ((EditText) dialog.getView().findViewById(R.id.edt_email)).getText().toString());
    }
}
