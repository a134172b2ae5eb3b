/*
 * Drives the startup path: check connectivity, load remote config, fetch templates, check
 * subscriptions, then either show ads or go straight to TemplateActivity. onCreate fetches
 * Firebase Remote Config, copies BASE_URL and ServerURL into AppConfig and calls fetchServerData.
 * The response fills AppConfig.templates in parseServerResponse, whose finally block always
 * connects billing. A successful billing setup queries subscriptions, and processPurchases sets
 * AppConfig.showAds and premium, then either opens TemplateActivity or chains a splash ad, an
 * interstitial and then TemplateActivity. Without a network, a dialog offers only to exit.
 */
package com.renvevia.os16.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.renvevia.os16.R;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.List;

import utils.ApiClient;
import utils.AppConfig;
import utils.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ads.TopOnAdsHelper;

import databinding.PopupAlertBinding;

import model.TemplateItem;

public class SplashActivity extends Activity implements PurchasesUpdatedListener, PurchasesResponseListener {
    private final int splashDelay = 500;
    /**
     * Set true only after billing setup returns code 0; queryActiveSubscriptions does nothing
     * while it is false.
     */
    private boolean billingConnected;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Created in connectBillingClient and closed in onDestroy when present.
     */
    public BillingClient billingClient;

    /**
     * Posts an empty JSON body to AppConfig.baseUrl plus templatesEndpoint, so baseUrl must
     * already hold the remote-config value. The response string goes to parseServerResponse.
     */
    private void fetchServerData() {
        JSONObject params = new JSONObject();
        ApiClient.post(this, AppConfig.baseUrl + AppConfig.templatesEndpoint, params, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                parseServerResponse(response);
            }
        });

    }
    /**
     * Returns true as soon as any network reports CONNECTED; a missing ConnectivityManager or a
     * null info array yields false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo[] info = manager.getAllNetworkInfo();
        if (info != null) {
            for (int i = 0; i < info.length; i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    boolean loaded = false;

    /**
     * Receives the result of the subscription query started in queryActiveSubscriptions; the list
     * is passed on without looking at billingResult.
     */
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        processPurchases(list);
    }

    /**
     * The user counts as premium when at least one purchase is PURCHASED and belongs to this app's
     * package. Example: one PENDING purchase plus one PURCHASED for the package gives premium,
     * while two PENDING purchases take the ad path.
     */
    private void processPurchases(List<Purchase> purchases) {

        if (purchases.size() > 0) {
            Log.d("SplashActivity", "processPurchases: " + purchases.size() + " purchase(s)");
            boolean subs_purchased = false;
            for (int i = 0; i < purchases.size(); i++) {
                Purchase purchase = purchases.get(i);
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                        && purchase.getPackageName().equals("com.renvevia.os16")) {
                    subs_purchased = true;
                }
            }
            if (subs_purchased) {
                // Premium users skip every ad and go directly to TemplateActivity.
                AppConfig.showAds = false;
                AppConfig.premium = true;
                Intent i = new Intent(this, TemplateActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.in_from_left,
                        R.anim.out_to_right);
                finish();
            } else {
                AppConfig.showAds = true;
                AppConfig.premium = false;
                // Posts to the main looper so the ad chain and the later activity start run on the
                // UI thread, 100 ms after the purchase check.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TopOnAdsHelper.preloadBannerOnSplash(SplashActivity.this, TopOnAdsHelper.nativePlacementId, TopOnAdsHelper.bannerPlacementId, new TopOnAdsHelper.SplashAdListener() {
                            @Override
                            public void onAdDismissed() {
                                super.onAdDismissed();
                                // Navigation waits for two dismissals: the splash ad first, then
                                // this interstitial. Only the interstitial's dismiss callback
                                // opens TemplateActivity.
                                TopOnAdsHelper.loadAndShowInterstitial(SplashActivity.this, TopOnAdsHelper.interstitialPlacementId, TopOnAdsHelper.interstitialScenario, new TopOnAdsHelper.InterstitialListener() {
                                    @Override
                                    public void onAdDismissed() {
                                        super.onAdDismissed();
                                        // Starts loading another interstitial for the same
                                        // placement before this screen leaves.
                                        TopOnAdsHelper.preloadInterstitial(SplashActivity.this, TopOnAdsHelper.interstitialPlacementId);
                                        Intent i = new Intent(SplashActivity.this, TemplateActivity.class);
                                        startActivity(i);
                                        overridePendingTransition(R.anim.in_from_left,
                                                R.anim.out_to_right);
                                        finish();
                                    }
                                });
                            }
                        });
                    }
                }, 100);
            }
        } else {
            // Same non-premium flow as the unpurchased branch above: ads on, premium off, then the
            // splash ad and interstitial chain.
            Log.d("SplashActivity", "processPurchases: with no purchases");
            AppConfig.showAds = true;
            AppConfig.premium = false;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    TopOnAdsHelper.preloadBannerOnSplash(SplashActivity.this, TopOnAdsHelper.nativePlacementId, TopOnAdsHelper.bannerPlacementId, new TopOnAdsHelper.SplashAdListener() {
                        @Override
                        public void onAdDismissed() {
                            super.onAdDismissed();
                            TopOnAdsHelper.loadAndShowInterstitial(SplashActivity.this, TopOnAdsHelper.interstitialPlacementId, TopOnAdsHelper.interstitialScenario, new TopOnAdsHelper.InterstitialListener() {
                                @Override
                                public void onAdDismissed() {
                                    super.onAdDismissed();
                                    TopOnAdsHelper.preloadInterstitial(SplashActivity.this, TopOnAdsHelper.interstitialPlacementId);
                                    Intent i = new Intent(SplashActivity.this, TemplateActivity.class);
                                    startActivity(i);
                                    overridePendingTransition(R.anim.in_from_left,
                                            R.anim.out_to_right);
                                    finish();
                                }
                            });
                        }
                    });
                }
            }, 100);
        }
    }

    /**
     * Left empty because this screen only reads existing purchases and never launches a purchase
     * flow.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

    }

    void connectBillingClient(){
        // enablePendingPurchases is required by the billing library before build; setListener
        // routes purchase updates to this activity.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Code 0 is the billing library's OK response. Any other setup result leaves
                // billingConnected false and runs no purchase query, so processPurchases and the
                // navigation it drives are not reached.
                if (billingResult.getResponseCode() == 0) {
                    // The BillingClient is ready. You can query purchases here.
                    billingConnected = true;
                    queryActiveSubscriptions();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Only clears the flag; no reconnect is attempted here.
                billingConnected = false;
            }
        });
    }

    public void queryActiveSubscriptions() {
        if (billingConnected) {
            // Queries subscription purchases only; the result comes back through
            // onQueryPurchasesResponse on this activity.
            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, this);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Hides the status bar for the splash window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if(isNetworkAvailable(SplashActivity.this)) {
            // A minimum fetch interval of 0 makes every launch fetch fresh values instead of using
            // cached ones.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().
                    setMinimumFetchIntervalInSeconds(0L).build();
            remoteConfig = FirebaseRemoteConfig.getInstance();
            remoteConfig.setConfigSettingsAsync(configSettings);
            remoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> task) {
                    if (task.isSuccessful()) {
                        boolean updated = task.getResult();
                    } else {
                        // On a failed fetch the process exits right after the toast, so the lines
                        // after this branch run only for a successful fetch.
                        Toast.makeText(SplashActivity.this, "Something Wrong, Try Again Later", Toast.LENGTH_SHORT).show();
                        System.exit(0);
                    }
                    // These must be set before fetchServerData, which builds its request URL from
                    // AppConfig.baseUrl.
                    AppConfig.baseUrl = remoteConfig.getString("BASE_URL");
                    AppConfig.serverUrl = remoteConfig.getString("ServerURL");

                    fetchServerData();


                }

            });
        }
        else {
            // Offline launch: the close button dismisses the dialog and exits, while cancelling it
            // by touching outside only dismisses it and starts nothing else.
            Dialog MyDialog = new Dialog(this, R.style.customStyle);
            PopupAlertBinding popupAlertBinding = DataBindingUtil.inflate((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                    R.layout.popup_alert, null, false);
            MyDialog.setContentView(popupAlertBinding.getRoot());

            MyDialog.setCanceledOnTouchOutside(true);
            MyDialog.setCancelable(true);

            MyDialog.show();
            popupAlertBinding.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyDialog.dismiss();
                    System.exit(0);
                }
            });
        }

    }




    public void parseServerResponse(String response) {
        // Cleared first, so a failed or non-200 response leaves the template list empty rather
        // than holding older entries.
        AppConfig.templates.clear();

        try {
            JSONObject r = new JSONObject(response);
            // The code is read as a string, so both a numeric 200 and the text "200" match; a
            // missing code does not match.
            String code = r.optString("code");
            if (code.equals("200")) {
                // getJSONArray throws JSONException when Data is absent or not an array, and the
                // list then stays empty.
                JSONArray data = r.getJSONArray("Data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject obj = data.optJSONObject(i);
                    TemplateItem template = new TemplateItem();
                    template.id = obj.optString("id");
                    template.backgroundImage = obj.optString("background_image");
                    template.backgroundImageThumb = obj.optString("background_image_thumb");
                    // Key names must match the server's fields exactly as written here, including
                    // forground_image and forground_image_thumb.
                    template.foregroundImage = obj.optString("forground_image");
                    template.foregroundImageThumb = obj.optString("forground_image_thumb");
                    template.originalImage = obj.optString("original_image");
                    template.originalImageThumb = obj.optString("original_image_thumb");
                    template.clockColor = obj.optString("clock_color");
                    template.fontStyle = obj.optString("font_style");
                    template.type = "Server";
                    AppConfig.templates.add(template);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // This sits in finally, so billing connects and the splash flow continues even when
            // parsing fails.
            connectBillingClient();
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the billing connection when the splash is destroyed, including after its own
        // finish() calls.
        if (billingClient != null)
            billingClient.endConnection();
    }
}
