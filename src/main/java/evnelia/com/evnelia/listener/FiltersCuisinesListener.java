package evnelia.com.evnelia.listener;

import com.selnenix.core.model.Branch;

import java.util.Collection;

import evnelia.com.evnelia.dialog.NewSelectStoreDialog;
import evnelia.com.evnelia.dialog.NewSelectStoreGeoLocationDialog;
import evnelia.com.evnelia.dialog.SelectStoreMoreBranchDialog;

/**
 * Pushes one filtered branch collection to all three store selection dialogs so their lists stay
 * in step.
 */
public class FiltersCuisinesListener {

    private static FiltersCuisinesListener instance;

    private FiltersCuisinesListener() {
        instance = this;
    }

    public static FiltersCuisinesListener getIntance() {
        if (instance == null) {
            new FiltersCuisinesListener();
        }
        return instance;
    }

    /**
     * The same collection object goes to every dialog, so a dialog that changes it changes what
     * the others see.
     */
    public void updateBranches(Collection<Branch> branches) {
        for (NewSelectStoreDialog dialog : NewSelectStoreDialog.getInstances())
            dialog.updateBranches( branches);
        for (SelectStoreMoreBranchDialog dialog : SelectStoreMoreBranchDialog.getInstances())
            dialog.updateBranches( branches);
        for (NewSelectStoreGeoLocationDialog dialog : NewSelectStoreGeoLocationDialog.getInstances())
            dialog.updateBranches( branches);
    }
}
