/*
 * Tests the change-password dialog opened from a logged-in MainActivity. fill types all three
 * fields and taps save; the tests then check field errors, toasts and finally the backend itself
 * through AccountScreens.service().authenticateCustomer. Each test makes its own customer through
 * newCustomer, so a changed password cannot affect another test.
 */
package evnelia.com.evnelia.dialog;

import static evnelia.com.evnelia.dialog.AccountScreens.click;
import static evnelia.com.evnelia.dialog.AccountScreens.open;
import static evnelia.com.evnelia.dialog.AccountScreens.toasted;
import static evnelia.com.evnelia.dialog.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;

import com.google.android.material.textfield.TextInputLayout;
import com.ordertiger.R;
import com.selnenix.core.model.Customer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import evnelia.com.evnelia.Screens;
import evnelia.com.evnelia.activity.MainActivity;

/**
 * Password change from the home screen: the form's rules, a wrong current password, and a new
 * password, in Greek letters, that the backend then accepts in place of the old one.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordDialogTest {

    /**
     * Every field is set on each call, even to an empty string, and save is tapped last so the
     * form's checks see all three values.
     */
    private void fill(ChangePasswordDialog dialog, String current, String password, String confirm) {
        type(dialog, R.id.edt_current_pass, current);
        type(dialog, R.id.edt_new_pass, password);
        type(dialog, R.id.edt_confirm_pass, confirm);
        click(dialog, R.id.btn_save);
    }

    @Test
    public void changedPasswordPersists() throws Exception {
        Customer customer = AccountScreens.newCustomer("pass99");
        MainActivity activity = AccountScreens.loggedIn(customer.getEmail(), "pass99");
        ChangePasswordDialog dialog = open(activity, R.id.btn_change_password, "change_password");
        TextInputLayout newPass = dialog.getView().findViewById(R.id.text_input_new_pass);
        TextInputLayout confirm = dialog.getView().findViewById(R.id.text_input_confirm_pass);

        // Each case fails a different check: an empty new password, then abc12 with 5 characters,
        // which is refused for length, while abc123 with 6 characters passes it and fails only
        // because the confirm field differs.
        fill(dialog, "pass99", "", "");
        assertEquals(activity.getString(R.string.newpassword_required), newPass.getError());
        fill(dialog, "pass99", "abc12", "abc12");
        assertEquals(activity.getString(R.string.password_limitcharacters), newPass.getError());
        fill(dialog, "pass99", "abc123", "abc124");
        assertEquals(activity.getString(R.string.newpassword_retypedpassword_invalid), confirm.getError());

        // A wrong current password is refused with password_incorrect; the new password in Greek
        // letters then checks that non-Latin text is accepted.
        fill(dialog, "wrong99", "abc123", "abc123");
        assertTrue(toasted(activity, R.string.password_incorrect));
        fill(dialog, "pass99", "κωδικός1", "κωδικός1");
        assertTrue(toasted(activity, R.string.updatepassword_submit_success));

        // The backend must now accept the new password and refuse the old one; fail is reached
        // only if the old login still succeeds.
        assertEquals(customer.getId(), AccountScreens.service().authenticateCustomer(customer.getEmail(), "κωδικός1", 399).getId());
        try {
            AccountScreens.service().authenticateCustomer(customer.getEmail(), "pass99", 399);
            fail("the old password still logs in");
        } catch (Exception expected) {
        }
    }

    /** The device is rotated while the change runs: its answer ends the progress and nothing more. */
    @Test
    public void rotatedWhileTheChangeRuns() throws Exception {
        Customer customer = AccountScreens.newCustomer("pass99");
        MainActivity activity = AccountScreens.loggedIn(customer.getEmail(), "pass99");
        fill(open(activity, R.id.btn_change_password, "change_password"), "pass99", "abc123", "abc123");
        // The progress dialog shown by save is kept before recreate, so the test can tell that
        // this same dialog is closed after the rotation.
        Dialog progress = ShadowDialog.getLatestDialog();
        activity.recreate();
        Screens.waitFor(() -> !progress.isShowing());
        // The change must still take effect in the backend despite the rotation.
        assertEquals(customer.getId(), AccountScreens.service().authenticateCustomer(customer.getEmail(), "abc123", 399).getId());
    }
}
