/*
 * Forwards a request to open a branch's menu screen, with its review count, average score and
 * collection flag, to each MainActivity from MainActivity.getInstances(), through one lazily
 * created shared instance.
 */
package evnelia.com.evnelia.listener;

import com.selnenix.core.model.Branch;

import evnelia.com.evnelia.activity.MainActivity;

public class OpenMenuListener {

    private static OpenMenuListener instance;

    private OpenMenuListener() {
        instance = this;
    }

    public static OpenMenuListener getIntance() {
        if (instance == null) {
            new OpenMenuListener();
        }
        return instance;
    }

    public void openMenuScreen(Branch branch, Integer reviewCount, Double averageReviewScore, boolean isOrderCollection){
        for (MainActivity mainActivity : MainActivity.getInstances())
            mainActivity.openMenuScreen(branch, reviewCount, averageReviewScore, isOrderCollection);
    }

}
