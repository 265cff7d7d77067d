/*
 * Opens the Desserts grid, taps its Cakes tile and checks that the store list holds only that
 * sub-category's single store. It then types a name into the list dialog's search box, taps search
 * and waits for the result to replace the list.
 */
package evnelia.com.evnelia.dialog;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ordertiger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import evnelia.com.evnelia.Screens;
import evnelia.com.evnelia.activity.MainActivity;

/**
 * A category's store list, opened from a sub-category tile: that sub-category's stores, then a
 * search by name replacing them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class NewSelectStoreBusinessDialogTest {

    @Test
    public void listsTheSubCategoryThenSearchesByName() {
        MainActivity activity = Screens.start();
        BusinessLists.tap(BusinessLists.openGrid(activity, "Desserts"), "Cakes");
        RecyclerView stores = BusinessLists.storeList(activity);
        assertEquals(Arrays.asList("DEMO KITCHEN Manchester"), BusinessLists.names(stores));

        View view = activity.getSupportFragmentManager().findFragmentByTag("select_store_dialog").getView();
        ((EditText) view.findViewById(R.id.edt_search)).setText("Soho");
        view.findViewById(R.id.img_search).performClick();
        // The same list view is polled, since the search changes its rows, not the view.
        Screens.waitFor(() -> BusinessLists.names(stores).equals(Arrays.asList("DEMO KITCHEN Soho")));
    }
}
