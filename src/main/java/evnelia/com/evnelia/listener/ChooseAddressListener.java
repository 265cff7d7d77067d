/*
 * Broadcasts an address choice from one lazily created shared instance: checkout dialogs receive
 * the chosen index, while delivery address dialogs are only told to run addAddress, without the
 * index.
 */
package evnelia.com.evnelia.listener;

import evnelia.com.evnelia.dialog.DeliveryAddressDialog;
import evnelia.com.evnelia.dialog.NewCheckOutDialog;

public class ChooseAddressListener {

    private static ChooseAddressListener instance;

    private ChooseAddressListener() {
        instance = this;
    }

    public static ChooseAddressListener getIntance() {
        if (instance == null) {
            new ChooseAddressListener();
        }
        return instance;
    }

    /**
     * index is forwarded as given, with no range check here.
     */
    public void chooseAddress(int index) {
        for (NewCheckOutDialog dialog : NewCheckOutDialog.getInstances())
            dialog.setAddress(index);
        for (DeliveryAddressDialog dialog : DeliveryAddressDialog.getInstances())
            dialog.addAddress();
    }
}
