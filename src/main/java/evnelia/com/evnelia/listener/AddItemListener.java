/*
 * Broadcasts basket changes from one lazily created shared instance. setBasket refreshes each
 * instance of six screen classes, with BasketDialog reached through updateCart rather than
 * setBasket, while deleteItem reaches BasketDialog instances only. Each call reads the classes'
 * getInstances() collections at the moment it runs.
 */
package evnelia.com.evnelia.listener;

import com.selnenix.core.model.OrderItem;

import java.util.Collection;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.dialog.BasketDialog;
import evnelia.com.evnelia.dialog.InfoDialog;
import evnelia.com.evnelia.dialog.MenuDialog;
import evnelia.com.evnelia.dialog.NewSelectStoreBusinessDialog;
import evnelia.com.evnelia.dialog.NewSelectStoreGeoLocationDialog;

public class AddItemListener {

    private static AddItemListener instance;

    private AddItemListener() {
        instance = this;
    }

    /**
     * The private constructor assigns instance, so the result of new is not kept here.
     */
    public static AddItemListener getIntance() {
        if (instance == null) {
            new AddItemListener();
        }
        return instance;
    }

    public void setBasket() {
        for (NewSelectStoreGeoLocationDialog dialog : NewSelectStoreGeoLocationDialog.getInstances())
            dialog.setBasket();

        for (NewSelectStoreBusinessDialog dialog : NewSelectStoreBusinessDialog.getInstances())
            dialog.setBasket();

        for (BasketDialog dialog : BasketDialog.getInstances())
            dialog.updateCart();
        for (MainActivity activity : MainActivity.getInstances())
            activity.setBasket();
        for (MenuDialog frag : MenuDialog.getInstances())
            frag.setBasket();
        for (InfoDialog frag : InfoDialog.getInstances())
            frag.setBasket();
    }

    /**
     * The same collection reference goes to every basket dialog, and an empty collection is still
     * forwarded.
     */
    public void deleteItem(Collection<OrderItem> list) {
        for (BasketDialog dialog : BasketDialog.getInstances())
            dialog.deleteItem(list);
    }
}
