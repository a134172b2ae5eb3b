/*
 * Sells one weekly subscription through the Google Play Billing library. onCreate wires the
 * buttons and connects billing, and once setup succeeds querySubscriptionDetails fills messageView
 * with the price. The continue button calls startSubscriptionPurchase, which queries the same SKU
 * again and launches the billing flow. Results arrive in onPurchasesUpdated, and each item goes
 * through handlePurchase. For a purchased item, handlePurchase consumes it, acknowledges it, marks
 * the app premium, logs an analytics event and moves on to estingActivity.
 */
package com.renvevia.os16.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renvevia.os16.R;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

import utils.AppConfig;

public class SubscriptionActivity extends Activity implements PurchasesUpdatedListener {
    TextView messageView;
    public BillingClient billingClient;
    /**
     * True after billing setup returns 0; until then startSubscriptionPurchase ignores the
     * continue button.
     */
    private boolean billingReady;
    /**
     * Acknowledge results are ignored; handlePurchase sets the premium flags without waiting for
     * this callback.
     */
    AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        }
    };
    /**
     * Looks up the single weekly SKU only to show its price; list.get(0) is the only id requested.
     */
    private void querySubscriptionDetails() {
        List<String> skuIdList = new ArrayList<>();
        skuIdList.add("renvevia_weekly_sub");
        SkuDetailsParams subParams = SkuDetailsParams.newBuilder()
                .setType(BillingClient.SkuType.SUBS)
                .setSkusList(skuIdList)
                .build();
        billingClient.querySkuDetailsAsync(subParams, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                if (billingResult.getResponseCode() == 0 && list != null && !list.isEmpty()) {
                    setTextOnUiThread(messageView, list.get(0).getPrice() + "/week after Free 7-day trial");
                } else {
                    Log.e("MainActivity", "ERROR");
                }
            }
        });

    }
    /**
     * Wraps setText in runOnUiThread so billing callbacks can update the view from whatever thread
     * they run on.
     */
    private void setTextOnUiThread(final TextView textView, final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textView.setText(text);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Code 0 means OK; cancelled or failed flows, and a null list, are ignored without
        // feedback.
        if (billingResult.getResponseCode() == 0 && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        }
    }

    void initBillingClient(){
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(SubscriptionActivity.this)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only a setup result of 0 enables purchases and triggers the price lookup; a
                // later disconnect clears billingReady again.
                if (billingResult.getResponseCode() == 0) {
                    // The BillingClient is ready. You can query purchases here.
                    billingReady = true;
                    querySubscriptionDetails();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                billingReady = false;
            }
        });
    }

    /**
     * Any exception while building or sending the consume request is swallowed, and the consume
     * result is not checked.
     */
    public void consumePurchase(Purchase purchase) {
        try {
            ConsumeParams consumeParams =
                    ConsumeParams
                            .newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String str) {
                }
            };

            billingClient.consumeAsync(consumeParams, listener);
        } catch (Exception ex) {

        }
    }


    void handlePurchase(Purchase purchase) {
        // Only PURCHASED items unlock anything; other states pass through without effect.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            consumePurchase(purchase);
            // Skipped when the purchase is already acknowledged; the request is keyed by the
            // purchase token.
            if (!purchase.isAcknowledged()) {
                // Grant entitlement to the user.
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
            }
            // These global flags are set here without waiting for the consume or acknowledge
            // callbacks.
            AppConfig.showAds = false;
            AppConfig.premium = true;
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle params = new Bundle();
            params.putBoolean("Purchase", true);
            // Logs trial_started with Purchase set to true, matching the free trial that the price
            // text advertises.
            mFirebaseAnalytics.logEvent("trial_started", params);
            Intent i = new Intent(this, estingActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            finish();
        }
    }
    /**
     * Queries the SKU again on each click so launchBillingFlow gets current SkuDetails. Nothing
     * happens when billing is not ready or the query returns no details.
     */
    public void startSubscriptionPurchase() {
        if (billingReady) {
            List<String> skuIdList = new ArrayList<>();
            skuIdList.add("renvevia_weekly_sub");
            SkuDetailsParams subParams = SkuDetailsParams.newBuilder()
                    .setType(BillingClient.SkuType.SUBS)
                    .setSkusList(skuIdList)
                    .build();
            billingClient.querySkuDetailsAsync(subParams, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                    if (billingResult.getResponseCode() == 0 && list != null && !list.isEmpty()) {
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(list.get(0))
                                .setObfuscatedAccountId("123")
                                .build();
                        DecimalFormat decimalFormat = new DecimalFormat("##.##");
                        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                        symbols.setDecimalSeparator('.');
                        decimalFormat.setDecimalFormatSymbols(symbols);
                        BillingResult result = billingClient.launchBillingFlow(SubscriptionActivity.this, flowParams);
                        // 7 is the billing library's item-already-owned code; only that case shows
                        // a toast, and other launch failures stay silent.
                        if (result.getResponseCode() == 7) {
                            Toast.makeText(getApplicationContext(), "Here", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Log.e("MainActivity", "ERROR");
                    }
                }
            });

        }
    }


    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.in_from_left,
                R.anim.out_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        messageView=findViewById(R.id.message100);
        initBillingClient();

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onBackPressed();
            }
        });

        findViewById(R.id.continue1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSubscriptionPurchase();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the billing connection opened in onCreate.
        if (billingClient != null)
            billingClient.endConnection();
    }

}
