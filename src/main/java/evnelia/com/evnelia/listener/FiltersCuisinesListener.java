/*
 * Holds one lazily created shared instance whose updateBranches hands the same collection
 * reference to the business dialogs first and the geolocation dialogs second, each group as
 * returned by its getInstances() call.
 */
package evnelia.com.evnelia.listener;

import com.selnenix.core.model.Branch;

import java.util.Collection;

import evnelia.com.evnelia.dialog.NewSelectStoreBusinessDialog;
import evnelia.com.evnelia.dialog.NewSelectStoreGeoLocationDialog;

/**
 * Pushes one filtered branch collection to both store selection dialogs so their lists stay
 * in step.
 */
public class FiltersCuisinesListener {

    private static FiltersCuisinesListener instance;

    private FiltersCuisinesListener() {
        instance = this;
    }

    /**
     * The constructor sets instance itself, so the result of new is discarded here.
     */
    public static FiltersCuisinesListener getIntance() {
        if (instance == null) {
            new FiltersCuisinesListener();
        }
        return instance;
    }

    public void updateBranches(Collection<Branch> branches) {
        for (NewSelectStoreBusinessDialog dialog : NewSelectStoreBusinessDialog.getInstances())
            dialog.updateBranches( branches);
        for (NewSelectStoreGeoLocationDialog dialog : NewSelectStoreGeoLocationDialog.getInstances())
            dialog.updateBranches( branches);
    }
}
