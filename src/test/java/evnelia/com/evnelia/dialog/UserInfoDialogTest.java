package evnelia.com.evnelia.dialog;

import static evnelia.com.evnelia.dialog.AccountScreens.click;
import static evnelia.com.evnelia.dialog.AccountScreens.open;
import static evnelia.com.evnelia.dialog.AccountScreens.toasted;
import static evnelia.com.evnelia.dialog.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.material.textfield.TextInputLayout;
import com.ordertiger.R;
import com.selnenix.core.model.Customer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

        type(dialog, R.id.edt_email, "not-an-email");
        click(dialog, R.id.btn_save);
        TextInputLayout email = dialog.getView().findViewById(R.id.text_input_email);
        assertEquals(activity.getString(R.string.emailValid_required), email.getError());

        type(dialog, R.id.edt_email, customer.getEmail());
        type(dialog, R.id.edt_first_name, "Thomas");
        type(dialog, R.id.edt_phone, "+44 7400 123456");
        click(dialog, R.id.btn_save);
        assertTrue(toasted(activity, R.string.myaccount_submit_success));

        assertEquals("Thomas", activity.customer.getFirstName());
        Customer stored = AccountScreens.service().findCustomerByID(customer.getId());
        assertEquals("Thomas", stored.getFirstName());
        assertEquals("+447400123456", stored.getPhone());
    }
}
