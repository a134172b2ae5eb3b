// Stand-in for the TopOn (AnyThink) ads SDK, which is not served: it always fills with a blank ad.
package com.anythink.core.api;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getFullErrorInfo() {
        return message;
    }
}
