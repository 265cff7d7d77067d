/*
 * Tests the store info dialog opened from the menu's img_info button. MenuScreens.open shows a
 * MenuDialog, the InfoDialog is found among that dialog's children, and the review rows, store
 * name, address and review count are read from the InfoDialog's view.
 */
package evnelia.com.evnelia.dialog;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ordertiger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import evnelia.com.evnelia.Screens;
import evnelia.com.evnelia.activity.MainActivity;

/**
 * The menu's info button shows the store's details and its reviews from the backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InfoDialogTest {

    @Test
    public void infoButtonShowsTheStoresReviews() throws Exception {
        MainActivity activity = Screens.start();
        MenuDialog menu = MenuScreens.open(activity, 1001, 3, 4.7, false);
        menu.getView().findViewById(R.id.img_info).performClick();
        // Waits for both the child and its view, since the child can exist before its view is
        // made.
        Screens.waitFor(() -> MenuScreens.child(menu, InfoDialog.class) != null
                && MenuScreens.child(menu, InfoDialog.class).getView() != null);
        View v = MenuScreens.child(menu, InfoDialog.class).getView();
        LinearLayout reviews = v.findViewById(R.id.ln_review_list);
        // Reviews fill in after the view exists, so rows are read only once at least one has been
        // added.
        Screens.waitFor(() -> reviews.getChildCount() > 0);

        List<String> names = new ArrayList<>();
        for (int i = 0; i < reviews.getChildCount(); i++) {
            names.add(((TextView) reviews.getChildAt(i).findViewById(R.id.tv_customer_name)).getText().toString());
        }
        // The rows follow the reviews' order: Alice, Bob, Carol, and the first row's comment is
        // checked as well.
        assertEquals(Arrays.asList("Alice", "Bob", "Carol"), names);
        assertEquals("Great pizza", ((TextView) reviews.getChildAt(0).findViewById(R.id.tv_comment)).getText().toString());
        assertEquals("DEMO KITCHEN Westminster", ((TextView) v.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("12 Victoria Street, Westminster, SW1H 0ET", ((TextView) v.findViewById(R.id.tv_address)).getText().toString());
        // The review count is shown in brackets.
        assertEquals("(3)", ((TextView) v.findViewById(R.id.tv_count_reviews)).getText().toString());
    }
}
