/*
 * Drives the subscription screen under Robolectric with a recording billing client swapped in
 * after setup, so button taps and purchase callbacks can be checked against the calls the activity
 * makes. One test checks the weekly offer text, that continue only launches the billing flow
 * without finishing or starting anything, and that close and back both finish. The other feeds a
 * purchase update and checks consume then acknowledge, the premium and ads flags in the shared
 * config, an analytics log entry and the hand-off to the next activity.
 */
package com.renvevia.os16.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.TestStore;
import com.renvevia.os16.R;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

import utils.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {

    /**
     * Builds through the full lifecycle and drains the main looper so work posted during creation
     * has run before any assertion.
     */
    private static SubscriptionActivity open() {
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void showsTheWeeklyOfferAndTheFlowNeverEndsInAPurchase() {
        SubscriptionActivity activity = open();
        String message = ((TextView) activity.findViewById(R.id.message100)).getText().toString();
        assertTrue(message, message.endsWith("/week after Free 7-day trial"));

        TestStore.RecordingClient client = new TestStore.RecordingClient(activity);
        // Replaced after setup, so the recording client sees only the calls made from here on.
        activity.billingClient = client;
        activity.findViewById(R.id.continue1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("launchBillingFlow"), client.calls);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
        // A fresh instance is needed because the first one is already finishing after close.
        SubscriptionActivity back = open();
        back.onBackPressed();
        assertTrue(back.isFinishing());
    }

    @Test
    public void aPurchaseIsConsumedAcknowledgedAndOpensTheImageScreen() throws JSONException {
        // The config fields are static and shared across tests, so both are set first to make the
        // flip to premium with ads off observable.
        AppConfig.showAds = true;
        AppConfig.premium = false;
        SubscriptionActivity activity = open();
        TestStore.RecordingClient client = new TestStore.RecordingClient(activity);
        activity.billingClient = client;

        activity.onPurchasesUpdated(TestStore.ok(), Collections.singletonList(TestStore.subscription("com.renvevia.os16", "t1")));
        assertEquals(Arrays.asList("consume t1", "acknowledge t1"), client.calls);
        assertTrue(AppConfig.premium);
        assertFalse(AppConfig.showAds);
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.startsWith("event trial_started"));
        assertEquals(estingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
