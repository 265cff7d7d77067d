// Stand-in for the Stripe Android SDK (not served by Maven Central): only the members this app calls.
package com.stripe.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.stripe.android.model.StripeIntent;

import java.security.SecureRandom;

/**
 * A billing service stand-in that works without network. Payment methods get a local id, and a
 * confirmation answers unpaid (RequiresPaymentMethod) unless a test has called
 * {@link #setConfirmPaymentStatus}. Answers arrive on the main thread, as with the real SDK; the
 * confirmation result comes back through the fragment's onActivityResult.
 */
public class Stripe {

    private static final int PAYMENT_REQUEST_CODE = 50000;
    private static final String EXTRA_STATUS = "stripe_stand_in_status";
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static StripeIntent.Status confirmPaymentStatus = StripeIntent.Status.RequiresPaymentMethod;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    private final String publishableKey;

    public Stripe(Context context, String publishableKey) {
        this.publishableKey = publishableKey;
    }

    /** For tests only: the status later confirmations end in (default RequiresPaymentMethod, unpaid). */
    public static void setConfirmPaymentStatus(StripeIntent.Status status) {
        confirmPaymentStatus = status;
    }

    public void createPaymentMethod(final PaymentMethodCreateParams params, final ApiResultCallback<PaymentMethod> callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (publishableKey == null || publishableKey.trim().isEmpty()) {
                    callback.onError(new IllegalStateException("No publishable key was given to Stripe"));
                } else if (params == null) {
                    callback.onError(new IllegalArgumentException("No payment method parameters"));
                } else {
                    callback.onSuccess(new PaymentMethod(newId("pm_")));
                }
            }
        });
    }

    /** Confirms without a 3-D Secure challenge; the result goes to the fragment's onActivityResult. */
    public void confirmPayment(final Fragment fragment, ConfirmPaymentIntentParams params) {
        final Intent data = new Intent();
        data.putExtra(EXTRA_STATUS, confirmPaymentStatus.name());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A fragment no longer added never gets the result, and no error is reported.
                if (fragment.isAdded()) {
                    fragment.onActivityResult(PAYMENT_REQUEST_CODE, Activity.RESULT_OK, data);
                }
            }
        });
    }

    /** Returns false, calling nothing, when the result is not one of confirmPayment's. */
    public boolean onPaymentResult(int requestCode, Intent data, ApiResultCallback<PaymentIntentResult> callback) {
        if (requestCode != PAYMENT_REQUEST_CODE || data == null || !data.hasExtra(EXTRA_STATUS)) {
            return false;
        }
        PaymentIntent intent = new PaymentIntent(StripeIntent.Status.valueOf(data.getStringExtra(EXTRA_STATUS)));
        // Calls back before returning, unlike the real SDK, which answers later on the main
        // thread.
        callback.onSuccess(new PaymentIntentResult(intent));
        return true;
    }

    private String newId(String prefix) {
        StringBuilder id = new StringBuilder(prefix);
        for (int i = 0; i < 24; i++) {
            id.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
        }
        return id.toString();
    }
}
