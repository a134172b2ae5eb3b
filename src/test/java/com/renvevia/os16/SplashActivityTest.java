/*
 * Robolectric tests of the splash screen's three outcomes. A new user is sent on to the template
 * grid with server settings and ads, an owned subscription skips ads, and with no network an alert
 * appears whose button ends the process. Configuration is checked through the static fields of
 * AppConfig. The template screen is built from the very intent the splash started.
 */
package com.renvevia.os16;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.TestStore;
import com.renvevia.os16.activities.SplashActivity;
import com.renvevia.os16.activities.TemplateActivity;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import utils.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void newUserReachesTheServerTemplates() {
        // Called before setup so the server is in place while the splash runs; its url() is the
        // base the configuration below must point at.
        AppRun.server();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = AppRun.nextStarted(splash.get());

        assertEquals(TemplateActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        assertTrue(AppConfig.baseUrl.startsWith(AppRun.server().url()));
        assertEquals(AppRun.server().url() + "upload", AppConfig.serverUrl);
        assertFalse(AppConfig.premium);
        assertTrue(AppConfig.showAds);

        // Building TemplateActivity from the splash's own intent carries the flow on; the three
        // grid items must come from the server's templates.
        TemplateActivity templates = Robolectric.buildActivity(TemplateActivity.class, next).setup().get();
        RecyclerView grid = templates.findViewById(R.id.recylerview);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("Server", AppConfig.templates.get(0).type);
        assertEquals(AppRun.server().url() + "files/t1_thumb.png", AppConfig.templates.get(0).originalImageThumb);
    }

    @Test
    public void anOwnedSubscriptionGoesStraightToTheTemplatesWithoutAds() throws JSONException {
        AppRun.server();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The billing callback is called directly with an OK result and one subscription purchase,
        // as if the store had reported an owned subscription.
        splash.onQueryPurchasesResponse(TestStore.ok(), Collections.singletonList(TestStore.subscription("com.renvevia.os16", "t1")));

        assertEquals(TemplateActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(AppConfig.premium);
        assertFalse(AppConfig.showAds);
    }

    @Test
    public void withoutNetworkTheAlertShowsAndItsButtonExits() {
        // The activity is built without setup so the network can be marked inactive before
        // onCreate runs its check.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class);
        SplashActivity splash = controller.get();
        shadowOf((ConnectivityManager) splash.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        controller.setup();

        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("No internet connection. Please connect and try again.",
                ((TextView) alert.findViewById(R.id.message_text)).getText().toString());
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());

        SecurityManager previous = System.getSecurityManager();
        // ExitBlocker turns the close button's System.exit into an Exit exception; the previous
        // manager is put back in finally so the blocker does not outlive this test.
        System.setSecurityManager(new ExitBlocker());
        try {
            ((Button) alert.findViewById(R.id.close_button)).performClick();
            fail("the button did not exit");
        } catch (ExitBlocker.Exit exit) {
            assertEquals(0, exit.status);
        } finally {
            System.setSecurityManager(previous);
        }
        // The Exit thrown inside the click ends the handler, so a dismissed alert here means
        // dismissal runs before the exit call.
        assertFalse(alert.isShowing());
    }
}
