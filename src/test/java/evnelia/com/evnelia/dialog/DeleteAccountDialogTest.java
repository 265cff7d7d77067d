/*
 * Tests account deletion. A fresh customer with a password in Greek letters logs in, and the
 * DeleteAccountDialog opens a DeleteAccountConfirmDialog as its child; the password typed into the
 * confirm decides whether the account is removed. After a wrong password and then the right one,
 * the test checks the app's login state, stored preference and views, and that logging in again
 * fails.
 */
package evnelia.com.evnelia.dialog;

import static evnelia.com.evnelia.dialog.AccountScreens.click;
import static evnelia.com.evnelia.dialog.AccountScreens.logIn;
import static evnelia.com.evnelia.dialog.AccountScreens.open;
import static evnelia.com.evnelia.dialog.AccountScreens.toasted;
import static evnelia.com.evnelia.dialog.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;

import com.ordertiger.R;
import com.selnenix.core.model.Customer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import evnelia.com.evnelia.Screens;
import evnelia.com.evnelia.activity.MainActivity;

/**
 * Account deletion from the home screen: refused with a wrong password, then done with the right
 * one (in Greek letters), leaving the app logged out and the account unable to log in.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteAccountDialogTest {

    @Test
    public void deletedAccountCanNoLongerLogIn() throws Exception {
        Customer customer = AccountScreens.newCustomer("κωδικός9");
        MainActivity activity = AccountScreens.loggedIn(customer.getEmail(), "κωδικός9");
        DeleteAccountDialog dialog = open(activity, R.id.btn_delete_account, "delete_account");
        click(dialog, R.id.btn_delete_account);
        // The confirm dialog is a child of the delete dialog, so it is found in that child
        // fragment manager once one has been added.
        Screens.waitFor(() -> !dialog.getChildFragmentManager().getFragments().isEmpty());
        DeleteAccountConfirmDialog confirm = (DeleteAccountConfirmDialog) dialog.getChildFragmentManager().getFragments().get(0);

        // A wrong password leaves the user logged in and shows password_incorrect.
        type(confirm, R.id.edt_password, "wrong99");
        click(confirm, R.id.btn_delete);
        assertTrue(toasted(activity, R.string.password_incorrect));
        assertTrue(activity.isLogin);

        type(confirm, R.id.edt_password, "κωδικός9");
        click(confirm, R.id.btn_delete);
        Screens.waitFor(() -> !activity.isLogin);
        // Deletion clears the customer in memory and removes the saved "customer" preference, not
        // only the login flag.
        assertNull(activity.customer);
        assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("customer", null));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_login).getVisibility());
        Screens.waitFor(() -> !dialog.isAdded());

        // Logging in with the deleted account's old password must now fail.
        logIn(activity, customer.getEmail(), "κωδικός9");
        assertTrue(toasted(activity, R.string.login_fail));
        assertFalse(activity.isLogin);
    }
}
