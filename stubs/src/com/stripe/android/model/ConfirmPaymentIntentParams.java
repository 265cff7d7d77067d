// Stand-in for the Stripe Android SDK (not served by Maven Central): only the members this app calls.
package com.stripe.android.model;

/** What confirming a PaymentIntent needs: the card parameters or a saved card's id, the intent's secret and a return URL. */
public class ConfirmPaymentIntentParams {

    private final PaymentMethodCreateParams paymentMethodCreateParams;
    private String paymentMethodId;
    private final String clientSecret;
    private final String returnUrl;

    private ConfirmPaymentIntentParams(PaymentMethodCreateParams paymentMethodCreateParams, String clientSecret, String returnUrl) {
        this.paymentMethodCreateParams = paymentMethodCreateParams;
        this.clientSecret = clientSecret;
        this.returnUrl = returnUrl;
    }

    public static ConfirmPaymentIntentParams createWithPaymentMethodCreateParams(PaymentMethodCreateParams paymentMethodCreateParams, String clientSecret, String returnUrl) {
        return new ConfirmPaymentIntentParams(paymentMethodCreateParams, clientSecret, returnUrl);
    }

    public static ConfirmPaymentIntentParams createWithPaymentMethodId(String paymentMethodId, String clientSecret, String returnUrl) {
        ConfirmPaymentIntentParams params = new ConfirmPaymentIntentParams(null, clientSecret, returnUrl);
        params.paymentMethodId = paymentMethodId;
        return params;
    }
}
