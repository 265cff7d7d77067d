package evnelia.com.evnelia.dialog;


import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ordertiger.R;
import com.selnenix.core.model.Branch;
import com.selnenix.core.service.api.v1.BranchService;

import org.springframework.web.client.RestTemplate;


import evnelia.com.evnelia.Screens;
import evnelia.com.evnelia.activity.MainActivity;

/**
 * Opens a store's menu the way the postcode search does and finds its rows. The menu screens wait
 * on timers (the menu fetch starts 300 ms after the view), so waiting here also moves the clock.
 */
public final class MenuScreens {

    private MenuScreens() {
    }

    public static Branch branch(int id) throws Exception {
        BranchService branchService = new BranchService();
        branchService.setRestTemplate(new RestTemplate());
        return branchService.findBranchByID(false, id);
    }

    /** Opens the branch's menu through MainActivity and waits until its product list is filled. */
    public static MenuDialog open(MainActivity activity, int branchId, Integer reviewCount, Double score, boolean collection) throws Exception {
        // The branch is fetched fresh from the backend, just as the postcode search passes it.
        activity.openMenuScreen(branch(branchId), reviewCount, score, collection);
        MenuDialog dialog = Screens.shown(activity, "store_dialog");
        RecyclerView list = dialog.getView().findViewById(R.id.recyclerView);
        // The fetch runs on a timer, so waiting here also moves the clock until rows exist.
        Screens.waitFor(() -> list.getChildCount() > 0);
        return dialog;
    }


    /** The shown list row whose name (product) or category (header) reads text, or null. */
    public static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Product rows have tv_name and header rows have tv_category, so one of the two is
            // read.
            TextView name = row.findViewById(R.id.tv_name);
            if (name == null) name = row.findViewById(R.id.tv_category);
            if (name.getText().toString().equals(text)) return row;
        }
        return null;
    }

    /** Taps a product of the menu and returns the add-item screen it opens. */
    public static AddItemDialog tapProduct(MenuDialog menu, String name) {
        RecyclerView list = menu.getView().findViewById(R.id.recyclerView);
        // Scroll in steps, waiting for each layout, until the named row is bound or the adapter's
        // positions run out.
        for (int i = 0; row(list, name) == null && i < list.getAdapter().getItemCount(); i += 2) {
            list.scrollToPosition(i);
            Screens.waitFor(() -> !list.isLayoutRequested());
        }
        row(list, name).performClick();
        // The add-item screen is a child fragment of the menu. Wait until it exists and has a view
        // before returning it.
        Screens.waitFor(() -> child(menu, AddItemDialog.class) != null && child(menu, AddItemDialog.class).getView() != null);
        return child(menu, AddItemDialog.class);
    }

    public static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment fragment : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        return null;
    }
}
