package evnelia.com.evnelia.dialog;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import android.widget.LinearLayout;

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
 * A business company's home: after the address search answers, each category near it is an
 * entry; an entry opens its sub-category grid, and the "any" tile lists the whole category.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class BusinessSubCategoryDialogTest {

    @Test
    public void anyTileListsTheWholeCategory() {
        MainActivity activity = Screens.start();
        RecyclerView tiles = BusinessLists.openGrid(activity, "Restaurants");
        LinearLayout home = activity.findViewById(R.id.ln_business_categories);
        // Desserts comes first even though Restaurants is the category opened.
        assertEquals("Desserts", ((TextView) home.getChildAt(0)).getText().toString());
        // Restaurants has four tiles: Pizza, Burgers, Healthy and "any".
        Screens.waitFor(() -> BusinessLists.names(tiles).size() == 4);
        BusinessLists.tap(tiles, "any");

        RecyclerView stores = BusinessLists.storeList(activity);
        // "any" also lists Manchester, which choosing only Pizza and Healthy in the filter leaves
        // out.
        assertEquals(Arrays.asList("DEMO KITCHEN Westminster", "DEMO KITCHEN Soho", "DEMO KITCHEN Kensington",
                "DEMO KITCHEN Manchester"), BusinessLists.names(stores));
    }
}
