// Stand-in for the TopOn (AnyThink) ads SDK, which is not served: it always fills with a blank ad.
package com.anythink.nativead.api;

import com.anythink.core.api.ATAdInfo;

public interface ATNativeDislikeListener {
    void onAdCloseButtonClick(ATNativeAdView view, ATAdInfo entity);
}
