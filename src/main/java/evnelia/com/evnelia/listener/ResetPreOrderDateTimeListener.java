package evnelia.com.evnelia.listener;

import evnelia.com.evnelia.dialog.NewCheckOutDialog;

/**
 * Relay used when a chosen pre-order slot was taken meanwhile: every open checkout clears its
 * chosen slot so the customer picks another one.
 */
public class ResetPreOrderDateTimeListener {

    private static ResetPreOrderDateTimeListener instance;

    private ResetPreOrderDateTimeListener() {
        instance = this;
    }

    /**
     * Lazily created and not synchronized. It holds no state, so a second instance would behave
     * the same.
     */
    public static ResetPreOrderDateTimeListener getIntance() {
        if (instance == null) {
            new ResetPreOrderDateTimeListener();
        }
        return instance;
    }

    /**
     * Every open checkout clears its slot, not only the one whose slot was taken.
     */
    public void resetPreOrderDateTime() {
        for (NewCheckOutDialog dialog : NewCheckOutDialog.getInstances())
            dialog.resetPreOrderDateTime();
    }
}
