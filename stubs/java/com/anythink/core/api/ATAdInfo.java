// Stand-in for the TopOn (AnyThink) ads SDK, which is not served: it always fills with a blank ad.
package com.anythink.core.api;

public class ATAdInfo {
    @Override
    public String toString() {
        return "ATAdInfo{blank}";
    }
}
