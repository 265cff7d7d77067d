/*
 * Routes navigation requests to each MainActivity in MainActivity.getInstances() through one
 * lazily created shared instance: openSelectStore triggers the order collection screen and
 * openStoreListing passes a map coordinate for the store list.
 */
package evnelia.com.evnelia.listener;

import com.google.android.gms.maps.model.LatLng;

import evnelia.com.evnelia.activity.MainActivity;

public class OrderCollectionListener {

    private static OrderCollectionListener instance;

    private OrderCollectionListener() {
        instance = this;
    }

    public static OrderCollectionListener getIntance() {
        if (instance == null) {
            new OrderCollectionListener();
        }
        return instance;
    }

    public void openSelectStore() {
        for (MainActivity activity : MainActivity.getInstances())
            activity.openOrderCollection();
    }

    public void openStoreListing(LatLng address) {
        for (MainActivity activity : MainActivity.getInstances())
            activity.openStoreListing(address);
    }

}
