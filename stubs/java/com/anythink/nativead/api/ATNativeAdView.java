// Stand-in for the TopOn (AnyThink) ads SDK, which is not served: it always fills with a blank ad.
package com.anythink.nativead.api;

import android.content.Context;
import android.widget.FrameLayout;

public class ATNativeAdView extends FrameLayout {
    public ATNativeAdView(Context context) {
        super(context);
    }
}
