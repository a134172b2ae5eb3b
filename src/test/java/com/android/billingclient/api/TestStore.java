// Test code alone hands the app a purchase: the billing stand-in never makes one.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers that let tests build billing results, purchases, and a client that logs what the app
 * asks of it.
 */
public final class TestStore {
    private TestStore() {
    }

    public static BillingResult ok() {
        // A result with response code OK, for answering a call as successful.
        return new BillingResult(BillingClient.BillingResponseCode.OK);
    }

    public static Purchase subscription(String packageName, String token) throws JSONException {
        // A Purchase made from a JSON string holding the package name, the token and the state
        // PURCHASED, plus a fixed signature string.
        return new Purchase(new JSONObject().put("packageName", packageName).put("purchaseToken", token)
                .put("purchaseState", Purchase.PurchaseState.PURCHASED).toString(), "signature");
    }

    /**
     * The stand-in client, recording what the app asks of it.
     */
    public static class RecordingClient extends BillingClient {
        /**
         * Calls in the order they arrive, e.g. "launchBillingFlow" then "acknowledge tok1". Each
         * override records first and then defers to BillingClient.
         */
        public final List<String> calls = new ArrayList<>();

        public RecordingClient(PurchasesUpdatedListener listener) {
            super(listener);
        }

        @Override
        public BillingResult launchBillingFlow(android.app.Activity activity, BillingFlowParams params) {
            calls.add("launchBillingFlow");
            return super.launchBillingFlow(activity, params);
        }

        @Override
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
            calls.add("consume " + params.purchaseToken);
            super.consumeAsync(params, listener);
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
            calls.add("acknowledge " + params.purchaseToken);
            super.acknowledgePurchase(params, listener);
        }
    }
}
