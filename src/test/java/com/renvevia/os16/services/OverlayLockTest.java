/*
 * Robolectric tests for the screen-off lock path: a foreground service registers a screen-off
 * receiver that starts SimpleService, SimpleService adds one overlay window whose unlock button
 * removes it and stops the service, and phone call states switch the ISLOCK preference and stop or
 * restart StartLockscreenService. The helpers read Robolectric shadow state: receivers registered
 * on the application, queued started and stopped services, and the views held by the window
 * manager. Each test gets a fresh application, with PrefsHelper initialised on it first.
 */
package com.renvevia.os16.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import com.renvevia.os16.R;
import com.renvevia.os16.activities.SimpleService;
import com.renvevia.os16.activities.TemplateActivity;
import com.renvevia.os16.receiver.StartLockscreenReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import utils.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class OverlayLockTest {
    private Application app;

    @Before
    public void setUp() {
        // Each test gets its own application, so receivers, services, windows and preferences do
        // not carry over between tests.
        app = RuntimeEnvironment.getApplication();
        // PrefsHelper is bound to this application before any service or assertion reads or writes
        // ISLOCK through it.
        PrefsHelper.init(app);
    }

    private boolean holdsScreenOffReceiver() {
        // True only when a registered receiver is a StartLockscreenReceiver and its filter
        // includes ACTION_SCREEN_OFF; other receivers are skipped.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof StartLockscreenReceiver
                    && wrapper.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF)) {
                return true;
            }
        }
        return false;
    }

    private Intent screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The broadcast is delivered on the main looper, so idling runs the receiver before the
        // started-service queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the next service start off the shadow's queue, or gives null when nothing was
        // started.
        return shadowOf(app).getNextStartedService();
    }

    private List<View> overlays() {
        WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The shadow window manager lists the views added and not yet removed, which is how
        // overlays are counted.
        return ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
    }

    private ServiceController<SimpleService> startOverlay() {
        // startCommand(0, 1) means no flags and start id 1.
        return Robolectric.buildService(SimpleService.class, new Intent(app, SimpleService.class))
                .create().startCommand(0, 1);
    }

    @Test
    public void foregroundServiceStartsTheOverlayOnScreenOffUntilDestroyed() {
        ServiceController<StartLockscreenService> controller = Robolectric.buildService(
                StartLockscreenService.class, new Intent(app, StartLockscreenService.class)).create().startCommand(0, 1);
        // This is the notification the service passed to startForeground.
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals("com.renvevia.os16", notification.getChannelId());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel's id matches the notification's channel id, so the notification has a
        // registered channel to post to.
        assertNotNull(manager.getNotificationChannel("com.renvevia.os16"));
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(TemplateActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(holdsScreenOffReceiver());

        // One screen-off broadcast starts SimpleService through the registered receiver.
        assertEquals(SimpleService.class.getName(), screenOff().getComponent().getClassName());

        controller.destroy();
        // Destroying the service unregisters the receiver, so the next screen-off starts nothing
        // and screenOff() gives null.
        assertFalse(holdsScreenOffReceiver());
        assertNull(screenOff());
    }

    @Test
    public void overlayShowsOnceAndItsButtonUnlocks() {
        // A second screen-off while the overlay shows keeps the one overlay.
        ServiceController<SimpleService> controller = startOverlay().startCommand(0, 2);
        // Start ids 1 and 2 give two start commands, yet only one overlay view is added.
        assertEquals(1, overlays().size());
        View overlay = overlays().get(0);
        assertNotNull(overlay.findViewById(R.id.layer));

        overlay.findViewById(R.id.unlock).performClick();
        assertTrue(overlays().isEmpty());
        // Tapping unlock removes the overlay window and records SimpleService as stopped.
        assertEquals(SimpleService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Once the stopped service is destroyed, calls no longer reach its listener.
        controller.destroy();
        // ISLOCK is set to true first because a ringing call clears it in the next test, so a
        // listener still attached would make this assertion fail.
        PrefsHelper.putBoolean("ISLOCK", true);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        assertTrue(PrefsHelper.getBoolean("ISLOCK"));
    }

    @Test
    public void ringingCallDropsTheLockServiceAndAnIdleLineRestoresIt() {
        // The overlay service is started here since it is what reacts to the call states below.
        startOverlay();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Clearing the queue drops SimpleService's own start, so the later getNextStartedService
        // sees only the restart after the idle line.
        shadowOf(app).clearStartedServices();

        // No looper idle follows, so the listener must run within setCallState for the assertions
        // below to hold.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The last broadcast sent has to be the com.lock.call action.
        assertEquals("com.lock.call", broadcasts.get(broadcasts.size() - 1).getAction());
        assertFalse(PrefsHelper.getBoolean("ISLOCK"));
        assertEquals(StartLockscreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Going idle sets ISLOCK back to true and starts StartLockscreenService again.
        assertTrue(PrefsHelper.getBoolean("ISLOCK"));
        assertEquals(StartLockscreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
