/*
 * Drives a login through the dialog opened from the home screen. A wrong password must raise the
 * failure toast, leave the activity logged out and keep the dialog attached. The right password,
 * typed into that same dialog, then logs in. The test checks the swapped navigation buttons and
 * builds a second activity to confirm the kept customer is logged in at start.
 */
package evnelia.com.evnelia.dialog;

import static evnelia.com.evnelia.dialog.AccountScreens.KNOWN_EMAIL;
import static evnelia.com.evnelia.dialog.AccountScreens.KNOWN_PASSWORD;
import static evnelia.com.evnelia.dialog.AccountScreens.click;
import static evnelia.com.evnelia.dialog.AccountScreens.logIn;
import static evnelia.com.evnelia.dialog.AccountScreens.toasted;
import static evnelia.com.evnelia.dialog.AccountScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ordertiger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import evnelia.com.evnelia.Screens;
import evnelia.com.evnelia.activity.MainActivity;

/**
 * Log in from the home screen against the backend stand-in's known customer.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

    @Test
    public void wrongPasswordFailsAndTheRightOneLogsIn() {
        MainActivity activity = Screens.start();
        // The dialog returned here is reused for the second attempt, so it must stay added after
        // the failure.
        LoginDialog login = logIn(activity, KNOWN_EMAIL, "wrong-password");
        assertTrue(toasted(activity, R.string.login_fail));
        assertFalse(activity.isLogin);
        assertTrue(login.isAdded());

        type(login, R.id.edt_password, KNOWN_PASSWORD);
        click(login, R.id.btn_login);
        // The login completes asynchronously, so the flag is polled rather than read right after
        // the click.
        Screens.waitFor(() -> activity.isLogin);
        assertEquals(KNOWN_EMAIL, activity.customer.getEmail());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_order_history).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_login).getVisibility());

        // The kept customer logs the next start in.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(restarted.isLogin);
        assertNotNull(restarted.customer.getId());
    }
}
