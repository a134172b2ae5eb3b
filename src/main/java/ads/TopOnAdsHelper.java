/*
 * Loads ads through the imported ad SDK ahead of time, keeps the loaded banner, interstitial and
 * native ad objects in static maps keyed by placement id, and later attaches them to the caller's
 * views. The preload methods put an object in its map only from the SDK's loaded callback, and the
 * show methods read it back through the get methods, so a show call finds an ad only after its
 * preload has finished loading. After a banner is shown or an interstitial is closed, the show
 * code starts a fresh preload for the same id. Native ads share one static loader and one static
 * ad view, both created by preloadNativeOnSplash and reused by showNativeAd. Callers learn that a
 * full-screen or splash step is over through the onAdDismissed hook of the two small listener
 * classes at the end.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.anythink.banner.api.ATBannerExListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATNetworkConfirmInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialExListener;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeDislikeListener;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeImageView;
import com.anythink.nativead.api.ATNativeMaterial;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.ATNativePrepareExInfo;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.api.NativeAd;
import com.renvevia.os16.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopOnAdsHelper {
    public static String appId = "YOUR_TOPON_APP_ID";
    public static String appKey = "YOUR_TOPON_APP_KEY";
    public static String nativePlacementId = "YOUR_PLACEMENT_ID_C";
    public static String bannerPlacementId = "YOUR_PLACEMENT_ID_D";
    public static String interstitialPlacementId = "YOUR_PLACEMENT_ID_E";
    public static String placementIdF = "YOUR_PLACEMENT_ID_F";
    public static String nativeScenario = "";
    public static String interstitialScenario = "";
    public static String bannerScenario = "";
    public static String placementIdJ = "";
    public static String placementIdK = "";
    public static String placementIdL = "";

    /**
     * Reassigned on every preloadNativeOnSplash call, and the loaded callback reads the ad back
     * through this field rather than through a local variable.
     */
    static ATNative nativeLoader;
    /**
     * The single container for native ads, created in preloadNativeOnSplash; showNativeAd moves it
     * into whichever layout it is given and attaches nothing while it is still null.
     */
    static ATNativeAdView nativeAdView;

    /**
     * Filled only from the loaded callback in preloadNativeOnSplash; showing an ad does not remove
     * its entry.
     */
    static Map<String, NativeAd> nativeAds = new HashMap<>(); // Store multiple NativeAd objects with their placementId as key

    public static Map<String, ATBannerView> banners = new HashMap<>(); // Store multiple Banner objects with their placementId as key

    /**
     * An entry is added when preloadInterstitial loads and removed when that ad is closed after
     * showInterstitial.
     */
    static Map<String, ATInterstitial> interstitials = new HashMap<>(); // Store multiple Interstitial objects with their placementId as key

    /**
     * Same text as the literal tag the banner methods pass, so every log line shares one tag.
     */
    private static final String logTag = TopOnAdsHelper.class.getSimpleName();

    // Loads an interstitial and shows it as soon as it is loaded.
    public static void loadAndShowInterstitial(Activity activity, String placementId, String scenario, InterstitialListener listener) {
        // This interstitial is never put into the interstitials map, so showInterstitial cannot
        // find or reuse it.
        Log.e(logTag, "LoadInterstitial: id::" + placementId);
        final ATInterstitial interstitial = new ATInterstitial(activity, placementId);

        interstitial.setAdListener(new ATInterstitialExListener() {

            @Override
            public void onDeeplinkCallback(ATAdInfo entity, boolean isSuccess) {
                Log.i(logTag, "onDeeplinkCallback:" + entity.toString() + "--status:" + isSuccess);
            }

            @Override
            public void onDownloadConfirm(Context context, ATAdInfo entity, ATNetworkConfirmInfo atNetworkConfirmInfo) {
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo entity) {
                Log.e(logTag, "onInterstitialAdClicked:\n" + entity.toString());
            }

            @Override
            public void onInterstitialAdLoaded() {
                Log.e(logTag, "onInterstitialAdLoaded");
                // Hands the scenario to the SDK just before showing, the same order
                // showInterstitial uses.
                ATInterstitial.entryAdScenario(placementId, scenario);
                interstitial.show(activity);
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo entity) {
                Log.e(logTag, "onInterstitialAdClose:\n" + entity.toString());
                // Close and load failure both end in onAdDismissed, so the caller resumes whether
                // or not an ad appeared.
                listener.onAdDismissed();
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                Log.e(logTag, "onInterstitialAdLoadFail:\n" + adError.getFullErrorInfo());
                listener.onAdDismissed();
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo entity) {
                Log.e(logTag, "onInterstitialAdShow:\n" + entity.toString());
            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo entity) {
                Log.e(logTag, "onInterstitialAdVideoEnd:\n" + entity.toString());
            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                Log.e(logTag, "onInterstitialAdVideoError:\n" + adError.getFullErrorInfo());
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo entity) {
                Log.e(logTag, "onInterstitialAdVideoStart:\n" + entity.toString());
            }
        });
        // The listener is registered before load, so the loaded callback above is the one that
        // triggers the show.
        interstitial.load();
    }

    /**
     * Loads an interstitial in the background and, only on success, stores it under placementId,
     * replacing any earlier entry; a failed load leaves the map as it was and notifies no caller.
     */
    public static void preloadInterstitial(Activity activity, String placementId) {
        Log.e(logTag, "preLoadInterstitial: id::" + placementId);
        final ATInterstitial interstitial = new ATInterstitial(activity, placementId);

        interstitial.load();
        interstitial.setAdListener(new ATInterstitialExListener() {

            @Override

            public void onInterstitialAdLoaded() {

                Log.e(logTag, "onInterstitialAdLoaded....");

                Log.w(logTag, "onInterstitialAdLoaded: id::" + placementId);

                Log.d(logTag, "onInterstitialAdLoaded: mInterstitialAd::" + interstitial);

                // From here on getInterstitial and showInterstitial can find this ad.
                interstitials.put(placementId, interstitial);

            }


            @Override

            public void onInterstitialAdLoadFail(AdError adError) {

                Log.e(logTag, "onInterstitialAdLoadFail:\n" + adError.getFullErrorInfo());

            }

            @Override

            public void onInterstitialAdClicked(ATAdInfo entity) {

                Log.e(logTag, "onInterstitialAdClicked:\n" + entity.toString());

            }


            @Override

            public void onInterstitialAdShow(ATAdInfo entity) {

                Log.e(logTag, "onInterstitialAdShow:\n" + entity.toString());

            }



            @Override

            public void onInterstitialAdClose(ATAdInfo entity) {

                Log.e(logTag, "onInterstitialAdClose:\n" + entity.toString());

            }


            @Override

            public void onInterstitialAdVideoEnd(ATAdInfo entity) {

                Log.e(logTag, "onInterstitialAdVideoEnd:\n" + entity.toString());

            }



            @Override

            public void onInterstitialAdVideoError(AdError adError) {

                Log.e(logTag, "onInterstitialAdVideoError:\n" + adError.getFullErrorInfo());

            }



            @Override

            public void onInterstitialAdVideoStart(ATAdInfo entity) {

                Log.e(logTag, "onInterstitialAdVideoStart:\n" + entity.toString());

            }



            @Override

            public void onDeeplinkCallback( ATAdInfo entity, boolean isSuccess){

                Log.i(logTag, "onDeeplinkCallback:" + entity.toString() + "--status:" + isSuccess);

            }



            @Override

            public void onDownloadConfirm(Context context, ATAdInfo entity, ATNetworkConfirmInfo atNetworkConfirmInfo) {

            }
        });

    }


    /**
     * Loads a banner sized to the full screen width and stores it under placementId once it loads;
     * nothing is attached to the screen here.
     */
    public static void preloadBanner(Activity activity, String placementId) {
        Log.e("TopOnAdsHelper", "PRE_LOADBANNERAD: id::" + placementId);
        ATBannerView banner = new ATBannerView(activity);
        banner.setPlacementId(placementId);
        int mBannerWidth = activity.getResources().getDisplayMetrics().widthPixels;

        Map<String, Object> localExtras = new HashMap<>();
        localExtras.put("key_width", mBannerWidth);


        // Keeps a 320 by 50 aspect ratio: height is width divided by 6.4, so a 1080 px wide screen
        // requests (int) 168.75 = 168 px.
        localExtras.put("key_height", (int) (mBannerWidth / (320f / 50f)));

        banner.setLocalExtra(localExtras);


        banner.removeAllViews();

        banner.loadAd();



        banner.setBannerAdListener(new ATBannerExListener() {

            @Override

            public void onBannerLoaded() {

                Log.e("TopOnAdsHelper", "onBannerLoaded");

                // Replaces any banner already stored for this id, including one that is currently
                // on screen.
                banners.put(placementId, banner);


            }



            @Override

            public void onBannerFailed(AdError adError) {

                Log.e("TopOnAdsHelper", "onBannerFailed: " + adError.getFullErrorInfo());

            }



            @Override

            public void onBannerClicked(ATAdInfo entity) {

                Log.e("TopOnAdsHelper", "onBannerClicked:" + entity.toString());

            }



            @Override

            public void onBannerShow(ATAdInfo entity) {

                Log.e("TopOnAdsHelper", "onBannerShow:" + entity.toString());

            }



            @Override

            public void onBannerClose(ATAdInfo entity) {

                Log.e("TopOnAdsHelper", "onBannerClose:" + entity.toString());

            }



            @Override

            public void onBannerAutoRefreshed(ATAdInfo entity) {

                Log.e("TopOnAdsHelper", "onBannerAutoRefreshed:" + entity.toString());

            }



            @Override

            public void onBannerAutoRefreshFail(AdError adError) {

                Log.e("TopOnAdsHelper", "onBannerAutoRefreshFail: " + adError.getFullErrorInfo());

            }



            @Override

            public void onDeeplinkCallback( boolean isRefresh, ATAdInfo entity, boolean isSuccess){

                Log.e("TopOnAdsHelper", "onDeeplinkCallback:" + entity.toString() + "--status:" + isSuccess);

            }



            @Override

            public void onDownloadConfirm(Context context, ATAdInfo entity, ATNetworkConfirmInfo atNetworkConfirmInfo) {

            }



        });

    }



    /**
     * Runs the splash sequence: loads the banner first and then, whether it loads or fails, moves
     * on to preloadNativeOnSplash, whose outcome fires the splash listener. The banner uses the
     * same full width and 6.4 ratio as preloadBanner.
     */
    public static void preloadBannerOnSplash(Activity activity, String placementIdNative, String placementIdBanner, SplashAdListener listener) {

        Log.e(logTag, "PreLoadAdOnSplash: ............");

        ATBannerView banner = new ATBannerView(activity);

        banner.setPlacementId(placementIdBanner);

        int mBannerWidth = activity.getResources().getDisplayMetrics().widthPixels;

        Map<String, Object> localExtras = new HashMap<>();
        localExtras.put("key_width", mBannerWidth);

        localExtras.put("key_height", (int) (mBannerWidth / (320f / 50f)));

        banner.setLocalExtra(localExtras);

        banner.removeAllViews();

        banner.loadAd();



        banner.setBannerAdListener(new ATBannerExListener() {
            @Override
            public void onBannerLoaded() {
                Log.e("TopOnAdsHelper", "onBannerLoaded");
                // The banner is stored before the native step starts, so it is already cached when
                // the splash listener fires.
                banners.put(placementIdBanner, banner);
                preloadNativeOnSplash(activity, placementIdNative, listener);
            }


            @Override

            public void onBannerFailed(AdError adError) {

                Log.e("TopOnAdsHelper", "onBannerFailed: " + adError.getFullErrorInfo());

                // A banner failure still leads on to the native request, so the splash is not held
                // up by the banner.
                preloadNativeOnSplash(activity, placementIdNative, listener);

            }



            @Override

            public void onBannerClicked(ATAdInfo entity) {

                Log.e("TopOnAdsHelper", "onBannerClicked:" + entity.toString());

            }



            @Override

            public void onBannerShow(ATAdInfo entity) {

                Log.e("TopOnAdsHelper", "onBannerShow:" + entity.toString());

            }



            @Override

            public void onBannerClose(ATAdInfo entity) {

                Log.e("TopOnAdsHelper", "onBannerClose:" + entity.toString());

            }



            @Override

            public void onBannerAutoRefreshed(ATAdInfo entity) {

                Log.e("TopOnAdsHelper", "onBannerAutoRefreshed:" + entity.toString());

            }



            @Override

            public void onBannerAutoRefreshFail(AdError adError) {

                Log.e("TopOnAdsHelper", "onBannerAutoRefreshFail: " + adError.getFullErrorInfo());

            }



            @Override

            public void onDeeplinkCallback( boolean isRefresh, ATAdInfo entity, boolean isSuccess){

                Log.e("TopOnAdsHelper", "onDeeplinkCallback:" + entity.toString() + "--status:" + isSuccess);

            }



            @Override

            public void onDownloadConfirm(Context context, ATAdInfo entity, ATNetworkConfirmInfo atNetworkConfirmInfo) {

            }

        });

    }



    /**
     * Requests one native ad and calls listener.onAdDismissed after the ad is stored or after the
     * load fails. It also creates the shared nativeAdView that showNativeAd reuses, and the
     * requested size matches the size showNativeAd later gives that view.
     */
    public static void preloadNativeOnSplash(Activity activity, String placementId, SplashAdListener listener) {

        Log.e(logTag, "PreLoadNativeAdOnSplash: id:: " + placementId);



        // Margin of 10 dp on each side; at density 3 that is 30 px, so a 1080 px screen gives
        // width 1020 and height 340 * 3 - 60 = 960.
        int padding = dipToPx(activity, 10);

        int width = activity.getResources().getDisplayMetrics().widthPixels - padding * 2;

        int height = dipToPx(activity, 340)  - padding * 2;

        // The callbacks capture activity, placementId and listener, so a repeated request below
        // uses the same arguments.
        nativeLoader = new ATNative(activity, placementId, new ATNativeNetworkListener() {

            @Override

            public void onNativeAdLoaded() {
                Log.e(logTag, "onNativeAdLoaded....id:::" + placementId);
                NativeAd mNativeAd = nativeLoader.getNativeAd();
                Log.w(logTag, "onNativeAdLoaded: mNativeAd::" + mNativeAd);
                // When the loader reports success but returns no ad, the whole request starts over
                // with a new loader and ad view, and the listener is not called yet.
                if (mNativeAd == null) {
                    preloadNativeOnSplash(activity, placementId, listener);
                } else {
                    nativeAds.put(placementId, mNativeAd);
                    listener.onAdDismissed();
                }
            }



            @Override

            public void onNativeAdLoadFail(AdError adError) {

                Log.e(logTag, "onNativeAdLoadFail.... " + adError.getFullErrorInfo());

                listener.onAdDismissed();

            }

        });



        nativeAdView = new ATNativeAdView(activity);

        Map<String, Object> localExtra = new HashMap<>();

        localExtra.put("key_width", width);

        localExtra.put("key_height", height);

        // The size is set on the loader before makeAdRequest starts the request.
        nativeLoader.setLocalExtra(localExtra);

        nativeLoader.makeAdRequest();

    }



    /**
     * Moves the cached banner for placementId into container at full width and 50 dp tall; with no
     * cached banner, or on any exception, the container is hidden instead.
     */
    public static void showBanner(Activity activity, FrameLayout container, String placementId, String scenario) {

        Log.e("TopOnAdsHelper", "ShowBANNERAD: **************" + activity.getLocalClassName());
        Log.e("TopOnAdsHelper", "ShowBANNERAD: id::" + placementId);

        try {

            ATBannerView mBannerView = getBanner(placementId);
            if (mBannerView != null) {
                Log.e("TopOnAdsHelper", "ShowBANNERAD: mBannerView::" + mBannerView);
                Log.e("TopOnAdsHelper", "ShowBANNERAD: container parent::" + container.getParent());
                // A banner still shown on another screen leaves that parent first, as addView
                // requires.
                container.removeAllViews();
                if (mBannerView.getParent() != null) {
                    ((ViewGroup) mBannerView.getParent()).removeView(mBannerView);
                }
                Log.e("TopOnAdsHelper", "ShowBANNERAD: mBannerView parent..." + mBannerView.getParent());
                // The scenario is set on every show, since the same banner object can be placed on
                // another screen.
                mBannerView.setScenario(scenario);
                // The displayed height is fixed at 50 dp, for example 150 px at density 3, while
                // the requested height in preloadBanner scales with the screen width.
                RelativeLayout.LayoutParams relativeLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dipToPx(activity, 50));
                container.addView(mBannerView, relativeLayoutParam);
                // Replaces the preload listener, so later load events for this banner no longer
                // write it into the map.
                mBannerView.setBannerAdListener(new ATBannerExListener() {

                    @Override
                    public void onBannerLoaded() {
                        Log.e("TopOnAdsHelper", "onBannerLoaded...id:::" + placementId);
                    }

                    @Override
                    public void onBannerFailed(AdError adError) {
                        Log.e("TopOnAdsHelper", "onBannerFailed: " + adError.getFullErrorInfo());
                        // A failed banner collapses its container so that no empty strip remains.
                        container.setVisibility(View.GONE);
                    }

                    @Override
                    public void onBannerClicked(ATAdInfo entity) {
                        Log.e("TopOnAdsHelper", "onBannerClicked:" + entity.toString());
                    }

                    @Override
                    public void onBannerShow(ATAdInfo entity) {
                        Log.e("TopOnAdsHelper", "onBannerShow:" + entity.toString());
                        container.setVisibility(View.VISIBLE);
                        // Each impression starts a new preload for the same id; once it loads it
                        // takes this banner's place in the map, so the next screen gets a fresh
                        // banner.
                        preloadBanner(activity, placementId);
                    }

                    @Override
                    public void onBannerClose(ATAdInfo entity) {
                        Log.e("TopOnAdsHelper", "onBannerClose:" + entity.toString());
                    }

                    @Override
                    public void onBannerAutoRefreshed(ATAdInfo entity) {
                        Log.e("TopOnAdsHelper", "onBannerAutoRefreshed:" + entity.toString());
                    }

                    @Override
                    public void onBannerAutoRefreshFail(AdError adError) {
                        Log.e("TopOnAdsHelper", "onBannerAutoRefreshFail: " + adError.getFullErrorInfo());
                    }

                    @Override
                    public void onDeeplinkCallback( boolean isRefresh, ATAdInfo entity, boolean isSuccess){
                        Log.e("TopOnAdsHelper", "onDeeplinkCallback:" + entity.toString() + "--status:" + isSuccess);
                    }

                    @Override
                    public void onDownloadConfirm(Context context, ATAdInfo entity, ATNetworkConfirmInfo atNetworkConfirmInfo) {
                    }
                });
            } else {
                Log.e("TopOnAdsHelper", "ShowBANNERAD: mBannerView::null..");
                container.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            container.setVisibility(View.GONE);
        }
    }


    /**
     * Shows the interstitial cached by preloadInterstitial. The caller continues through
     * onAdDismissed whether the ad was missing, not ready, failed to load or was closed.
     */
    public static void showInterstitial(Activity activity, String placementId, String scenario, InterstitialListener listener) {
        Log.e(logTag, "ShowInterstitial: id::" + placementId);
        ATInterstitial mInterstitialAd = getInterstitial(placementId);
        Log.e(logTag, "ShowInterstitial: mInterstitialAd::" + mInterstitialAd);

        if (mInterstitialAd != null) {
            Log.e(logTag, "ShowInterstitial: mInterstitialAd.isAdReady()::" + mInterstitialAd.isAdReady());
            // The scenario is entered before the readiness check, so it is recorded even when the
            // ad turns out not to be ready.
            ATInterstitial.entryAdScenario(placementId, scenario);

            if (mInterstitialAd.isAdReady()) {
                mInterstitialAd.show(activity);
                // Replaces the listener set in preloadInterstitial, so the close handling below
                // applies to this showing.
                mInterstitialAd.setAdListener(new ATInterstitialExListener() {
                    @Override
                    public void onInterstitialAdLoaded() {
                        Log.e(logTag, "onInterstitialAdLoaded");
                    }

                    @Override
                    public void onInterstitialAdLoadFail(AdError adError) {
                        Log.e(logTag, "onInterstitialAdLoadFail:\n" + adError.getFullErrorInfo());
                        listener.onAdDismissed();
                    }

                    @Override
                    public void onInterstitialAdClicked(ATAdInfo entity) {
                        Log.e(logTag, "onInterstitialAdClicked:\n" + entity.toString());
                    }

                    @Override
                    public void onInterstitialAdShow(ATAdInfo entity) {
                        Log.e(logTag, "onInterstitialAdShow:\n" + entity.toString());
                    }

                    @Override
                    public void onInterstitialAdClose(ATAdInfo entity) {
                        Log.e(logTag, "onInterstitialAdClose:\n" + entity.toString());
                        // The used ad leaves the map before the new preload starts, so until that
                        // load succeeds a show call finds nothing instead of the spent ad.
                        interstitials.remove(placementId);
                        preloadInterstitial(activity, placementId);
                        // Called last, after the next preload is already under way.
                        listener.onAdDismissed();
                    }

                    @Override
                    public void onInterstitialAdVideoStart(ATAdInfo entity) {
                        Log.e(logTag, "onInterstitialAdVideoStart:\n" + entity.toString());
                    }

                    @Override
                    public void onInterstitialAdVideoEnd(ATAdInfo entity) {
                        Log.e(logTag, "onInterstitialAdVideoEnd:\n" + entity.toString());
                    }

                    @Override
                    public void onInterstitialAdVideoError(AdError adError) {
                        Log.e(logTag, "onInterstitialAdVideoError:\n" + adError.getFullErrorInfo());
                    }

                    @Override
                    public void onDeeplinkCallback( ATAdInfo entity, boolean isSuccess) {
                        Log.i(logTag, "onDeeplinkCallback:" + entity.toString() + "--status:" + isSuccess);
                    }

                    @Override
                    public void onDownloadConfirm(Context context, ATAdInfo entity, ATNetworkConfirmInfo atNetworkConfirmInfo) {
                    }
                });
            } else {
                listener.onAdDismissed();
            }
        } else {
            listener.onAdDismissed();
        }
    }

    /**
     * Fills relativeLayout with the cached native ad for placementId through the shared
     * nativeAdView, and hides the layout when no ad is cached. The ad stays in the map after
     * showing, so a later call finds the same ad.
     */
    public static void showNativeAd(Activity activity, RelativeLayout relativeLayout, String placementId, String scenario) {
        Log.e(logTag, "ShowNativeAd: id::" + placementId);

        // Uses the same 10 dp margins as preloadNativeOnSplash, so the view gets the size the
        // request asked for.
        int padding = dipToPx(activity, 10);

        int width = activity.getResources().getDisplayMetrics().widthPixels - padding * 2;

        int height = dipToPx(activity, 340) - padding * 2;

        NativeAd mNativeAd = getNativeAd(placementId);

        Log.e(logTag, "ShowNativeAd: mNativeAd::" + mNativeAd);


        if (mNativeAd != null) {

            relativeLayout.setVisibility(View.VISIBLE);

            ATNative.entryAdScenario(placementId, scenario);


            if (nativeAdView != null) {

                // Cleared before it is moved, so the rendering below starts from an empty view.
                nativeAdView.removeAllViews();
                if (nativeAdView.getParent() != null) {
                    ((ViewGroup) nativeAdView.getParent()).removeView(nativeAdView);
                    nativeAdView.removeAllViews();
                }
                if (nativeAdView.getParent() == null) {
                    // Fixed size, for example 1020 by 960 px on a 1080 px wide screen at density
                    // 3.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                    relativeLayout.addView(nativeAdView, params);
                }

            }



            mNativeAd.setNativeEventListener(new ATNativeEventListener() {

                @Override

                public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {

                    Log.i(logTag, "native ad onAdImpressed:\n" + entity.toString());

                }



                @Override

                public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {

                    Log.i(logTag, "native ad onAdClicked:\n" + entity.toString());

                }



                @Override

                public void onAdVideoStart(ATNativeAdView nativeAdView) {

                    Log.i(logTag, "native ad onAdVideoStart");

                }



                @Override

                public void onAdVideoEnd(ATNativeAdView nativeAdView) {

                    Log.i(logTag, "native ad onAdVideoEnd");

                }



                @Override

                public void onAdVideoProgress(ATNativeAdView nativeAdView, int progress) {

                    Log.i(logTag, "native ad onAdVideoProgress:" + progress);

                }

            });



            mNativeAd.setDislikeCallbackListener(new ATNativeDislikeListener() {

                @Override

                public void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo entity) {

                    Log.i(logTag, "native ad onAdCloseButtonClick");


                    // Closing removes the ad view from its layout and empties it, while
                    // relativeLayout itself stays visible.
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                        view.removeAllViews();
                    }

                }

            });


            // Stays null for express ads, which render their own layout.
            ATNativePrepareInfo prepareInfo = null;


            // Main media height for a 1024 by 600 ratio: a width of 1020 gives 600 * 1020 / 1024 =
            // 597 px by integer division; only a width of 1 or less yields 0 or below and falls
            // back to WRAP_CONTENT.
            int extraHeight = 600 * width / 1024;

            if (extraHeight <= 0) {

                extraHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

            }



            // Express ads get no custom view; other ads are inflated from native_ad_item and
            // filled by bindNativeMaterial before rendering.
            if (mNativeAd.isNativeExpress()) {
                mNativeAd.renderAdContainer(nativeAdView, null);
            } else {
                prepareInfo = new ATNativePrepareExInfo();
                View customView = LayoutInflater.from(activity).inflate(R.layout.native_ad_item, null);
                bindNativeMaterial(activity, mNativeAd.getAdMaterial(), customView, prepareInfo, extraHeight);
                mNativeAd.renderAdContainer(nativeAdView, customView);
            }

            // Called after renderAdContainer, with null for express ads and with the filled
            // prepareInfo otherwise.
            mNativeAd.prepare(nativeAdView, prepareInfo);

        } else {

            relativeLayout.setVisibility(View.GONE);

        }

    }



    /**
     * Copies self-rendered ad material into the views of customView and records each one in
     * prepareInfo. The icon and main media steps sit in try blocks that swallow any exception, so
     * a failure there leaves that slot empty while the text, call-to-action and choice views are
     * still bound.
     */
    public static void bindNativeMaterial(Activity activity, ATNativeMaterial atNativeMaterial, View customView, ATNativePrepareInfo prepareInfo, int adHeight) {


        // These views are used without null checks, so native_ad_item has to define each of these
        // ids; only the logo container looked up further down may be missing.
        TextView mTitleView = customView.findViewById(R.id.native_ad_title);

        TextView mTextView = customView.findViewById(R.id.native_ad_desc);

        TextView mCtaView = customView.findViewById(R.id.native_ad_install_btn);

        TextView mSourceView = customView.findViewById(R.id.native_ad_from);

        FrameLayout mImageView = customView.findViewById(R.id.native_ad_image);

        FrameLayout mMediaView = customView.findViewById(R.id.native_ad_content_image_area);

        ATNativeImageView mIvChoice = customView.findViewById(R.id.native_ad_logo);




        // Collects, in order, the icon, main media, title, description and call-to-action views as
        // the click list.
        List<View> clickViews = new ArrayList<>();

        String title = atNativeMaterial.getTitle();

        String desc = atNativeMaterial.getDescriptionText();



        try {

            View adIconView = atNativeMaterial.getAdIconView();

            String mainImageUrl = atNativeMaterial.getIconImageUrl();



            ATNativeImageView imageView = new ATNativeImageView(activity);

            // Prefers an icon view supplied by the material; otherwise the icon URL is loaded into
            // the new image view.
            if (adIconView == null) {

                mImageView.addView(imageView);

                imageView.setImage(mainImageUrl);

                prepareInfo.setIconView(imageView);

                clickViews.add(imageView);

            } else {

                mImageView.addView(adIconView);

                prepareInfo.setIconView(adIconView);

                clickViews.add(adIconView);

            }



        } catch (Exception e) {

        }



        String callToAction = atNativeMaterial.getCallToActionText();



        try {

            View mainView = atNativeMaterial.getAdMediaView(mMediaView);

            if (mainView != null) {

                // The media view has to leave any previous parent before it can be added here.
                if (mainView.getParent() != null) {

                    ((ViewGroup) mainView.getParent()).removeView(mainView);

                }

                // Full width, adHeight tall and centered, with adHeight computed by the caller.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adHeight);

                params.gravity = Gravity.CENTER;

                mainView.setLayoutParams(params);

                mMediaView.addView(mainView, params);

            } else {

                // Without a media view, a still image from the main image URL is used when there
                // is no video URL, otherwise a VideoView playing that URL; only the image case is
                // registered through setMainImageView.
                if (TextUtils.isEmpty(atNativeMaterial.getVideoUrl())) {

                    ATNativeImageView imageView = new ATNativeImageView(activity);

                    mainView = imageView;

                    String mainImageUrl = atNativeMaterial.getMainImageUrl();



                    imageView.setImage(mainImageUrl);





                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adHeight);

                    imageView.setLayoutParams(params);



                    mMediaView.addView(mainView, params);

                    prepareInfo.setMainImageView(mainView);

                } else {

                    mainView = createVideoView(activity, atNativeMaterial.getVideoUrl());

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adHeight);

                    params.gravity = Gravity.CENTER;

                    mainView.setLayoutParams(params);



                    mMediaView.addView(mainView, params);

                }

            }

            // Whichever branch ran, the main view becomes clickable.
            clickViews.add(mainView);

        } catch (Exception e) {

        }



        String iconUrl = atNativeMaterial.getAdChoiceIconUrl();

        String sourceStr = atNativeMaterial.getAdFrom();

        View adLogoView = atNativeMaterial.getAdLogoView();



        mTitleView.setText(title);

        prepareInfo.setTitleView(mTitleView);

        clickViews.add(mTitleView);



        mTextView.setText(desc);

        prepareInfo.setDescView(mTextView);

        clickViews.add(mTextView);



        // An empty call-to-action hides the button, yet it is still registered as the
        // call-to-action view and as a click target.
        if (!TextUtils.isEmpty(callToAction)) {

            mCtaView.setText(callToAction);

        } else {

            mCtaView.setVisibility(View.GONE);

        }



        prepareInfo.setCtaView(mCtaView);

        clickViews.add(mCtaView);

        // The source label is hidden when empty and is still passed as the ad-from view.
        if (!TextUtils.isEmpty(sourceStr)) {

            mSourceView.setText(sourceStr);

        } else {

            mSourceView.setVisibility(View.GONE);

        }

        prepareInfo.setAdFromView(mSourceView);



        // The ad choice image URL takes precedence; the material's logo view is used only when
        // there is no URL and only if the layout has a logo container.
        if (!TextUtils.isEmpty(iconUrl)) {

            mIvChoice.setImage(iconUrl);

            prepareInfo.setAdLogoView(mIvChoice);

        } else if (adLogoView != null) {



            FrameLayout mIvChoiceContianer = customView.findViewById(R.id.native_ad_logo_container); // <== Can be null

            if (mIvChoiceContianer != null) {

                mIvChoiceContianer.setVisibility(View.VISIBLE);

                mIvChoiceContianer.addView(adLogoView);

                prepareInfo.setAdLogoView(adLogoView);

            }

        }



        // The choice area is 40 by 10 dp at the bottom right, for example 120 by 30 px at density
        // 3.
        FrameLayout.LayoutParams choiceLayoutParams = new FrameLayout.LayoutParams(dipToPx(activity, 40), dipToPx(activity, 10));

        choiceLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        prepareInfo.setChoiceViewLayoutParams(choiceLayoutParams);



        prepareInfo.setClickViewList(clickViews);



        // When called from showNativeAd the info is an ATNativePrepareExInfo, so there only the
        // call-to-action is a creative click target.
        if (prepareInfo instanceof ATNativePrepareExInfo) {

            List<View> creativeClickViews = new ArrayList<>();

            creativeClickViews.add(mCtaView);



            ATNativePrepareExInfo prepareExInfo = (ATNativePrepareExInfo) prepareInfo;

            prepareExInfo.setCreativeClickViewList(creativeClickViews);

        }



    }



    /**
     * Converts dp to pixels rounded to the nearest integer: adding 0.5 before truncation turns 50
     * dp at density 2.75, which is 137.5, into 138.
     */
    public static int dipToPx(Context context, float f) {

        return (int) ((f * context.getResources().getDisplayMetrics().density) + 0.5f);

    }



    /**
     * Returns null while no banner for the id has finished loading.
     */
    public static ATBannerView getBanner(String placementId) {
        return banners.get(placementId);
    }



    /**
     * Null until preloadInterstitial succeeds for this id, and null again after a close in
     * showInterstitial removes it.
     */
    public static ATInterstitial getInterstitial(String placementId) {
        return interstitials.get(placementId);
    }

    /**
     * Null until preloadNativeOnSplash stores an ad for this id; showing the ad does not remove
     * it.
     */
    public static NativeAd getNativeAd(String placementId) {
        return nativeAds.get(placementId);
    }

    /**
     * Builds a VideoView for the URL and starts playback at once; the prepared callback does
     * nothing.
     */
    private static View createVideoView(Context context, String url) {

        VideoView videoView = new VideoView(context);

        videoView.setVideoURI(Uri.parse(url));

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override

            public void onPrepared(MediaPlayer mp) {

            }

        });

        videoView.start();

        return videoView;

    }

    /**
     * A hook for callers to override; the interstitial methods call onAdDismissed when the ad
     * closes, fails to load or cannot be shown.
     */
    public static class InterstitialListener {
        public void onAdDismissed() {}
    }

    /**
     * A hook for callers to override; preloadNativeOnSplash calls onAdDismissed after storing a
     * native ad or after its load fails.
     */
    public static class SplashAdListener {
        public void onAdDismissed() {}
    }
}
