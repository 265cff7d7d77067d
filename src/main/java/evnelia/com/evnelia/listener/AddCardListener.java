/*
 * Fans a newly added payment card out to each dialog returned by CardBookDialog.getInstances(),
 * through one lazily created shared instance.
 */
package evnelia.com.evnelia.listener;

import com.selnenix.core.paymentgateway.stripe.model.PaymentMethod;

import evnelia.com.evnelia.dialog.CardBookDialog;

public class AddCardListener {

    private static AddCardListener instance;

    private AddCardListener() {
        instance = this;
    }

    /**
     * The private constructor stores itself in instance, so the bare new needs no assignment.
     */
    public static AddCardListener getIntance() {
        if (instance == null) {
            new AddCardListener();
        }
        return instance;
    }

    public void addedCard(PaymentMethod card) {
        for (CardBookDialog dialog : CardBookDialog.getInstances()) {
            dialog.addedCard(card);
        }
    }

}
