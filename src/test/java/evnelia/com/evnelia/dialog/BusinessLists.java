package evnelia.com.evnelia.dialog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.ordertiger.R;

import java.util.ArrayList;
import java.util.List;

import evnelia.com.evnelia.Screens;
import evnelia.com.evnelia.activity.MainActivity;

/**
 * Reads and taps the rows of the business screens' lists (each row names itself in tv_name).
 */
final class BusinessLists {

    private BusinessLists() {
    }


    /**
     * Reads only the rows laid out as children, in screen order; a row scrolled off screen is
     * missing from the result.
     */
    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    /** Waits until a row shows the name, then taps it. */
    static void tap(RecyclerView list, String name) {
        Screens.waitFor(() -> names(list).contains(name));
        // The index in the names matches the child index, since both walk the children in the same
        // order.
        list.getChildAt(names(list).indexOf(name)).performClick();
    }

    /**
     * In business mode, answers the home's address search with a point near Westminster, taps
     * the category's home entry and returns the sub-category grid it opens.
     */
    static RecyclerView openGrid(MainActivity activity, String category) {
        activity.company.setCompanyType("BUSINESS");
        activity.isBusiness = true;
        activity.findViewById(R.id.btn_find_stores).performClick();
        // The address search is answered by hand: its request is taken and fed back a result
        // carrying the point under "DATA".
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK,
                new Intent().putExtra("DATA", new LatLng(51.501009, -0.141588)));
        LinearLayout home = activity.findViewById(R.id.ln_business_categories);
        // The category entries appear only after the search answer is handled.
        Screens.waitFor(() -> home.getChildCount() > 0);
        for (int i = 0; i < home.getChildCount(); i++) {
            // Every entry whose text matches is clicked; with no match, nothing opens and the wait
            // for the grid fails.
            if (((TextView) home.getChildAt(i)).getText().toString().equals(category)) home.getChildAt(i).performClick();
        }
        BusinessSubCategoryDialog grid = Screens.shown(activity, "business_dialog");
        Screens.waitFor(() -> grid.getView() != null);
        return grid.getView().findViewById(R.id.recycler_view);
    }

    /** The store list of a category once its first page is shown. */
    static RecyclerView storeList(MainActivity activity) {
        // The fragment has to be the business store list, have a view and have at least one row,
        // because the first page arrives later.
        Screens.waitFor(() -> {
            Fragment shown = activity.getSupportFragmentManager().findFragmentByTag("select_store_dialog");
            return shown instanceof NewSelectStoreBusinessDialog && shown.getView() != null
                    && ((RecyclerView) shown.getView().findViewById(R.id.list_view)).getChildCount() > 0;
        });
        View view = activity.getSupportFragmentManager().findFragmentByTag("select_store_dialog").getView();
        return view.findViewById(R.id.list_view);
    }
}
