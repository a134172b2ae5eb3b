// Stand-in for the TopOn (AnyThink) ads SDK, which is not served: it always fills with a blank ad.
// A blank, self-rendered native ad: renderAdContainer shows the app's view in the ad view, and
// prepare() reports the impression and makes the click views report clicks.
package com.anythink.nativead.api;

import android.view.View;

import com.anythink.core.api.ATAdInfo;

public class NativeAd {
    private ATNativeEventListener eventListener;

    public void setNativeEventListener(ATNativeEventListener listener) {
        eventListener = listener;
    }

    public void setDislikeCallbackListener(ATNativeDislikeListener listener) {
    }

    public boolean isNativeExpress() {
        return false;
    }

    public ATNativeMaterial getAdMaterial() {
        return new ATNativeMaterial();
    }

    public void renderAdContainer(ATNativeAdView view, View customView) {
        view.removeAllViews();
        if (customView != null) {
            view.addView(customView);
        }
    }

    public void prepare(ATNativeAdView view, ATNativePrepareInfo prepareInfo) {
        if (prepareInfo != null) {
            for (View clickView : prepareInfo.clickViews) {
                clickView.setOnClickListener(v -> {
                    if (eventListener != null) {
                        eventListener.onAdClicked(view, new ATAdInfo());
                    }
                });
            }
        }
        if (eventListener != null) {
            eventListener.onAdImpressed(view, new ATAdInfo());
        }
    }
}
