/*
 * Runs the lock-screen overlay service and the notification listener service together under
 * Robolectric and exercises them through the paths the system would use: broadcasts for
 * screen-off, battery and listener commands, direct onNotificationPosted and onNotificationRemoved
 * calls, and synthetic touches. The listener mirrors other apps' notifications into the static
 * AppConfig.notifications list and announces changes by broadcast. The overlay reads that list,
 * PrefsHelper preferences and battery state when the screen turns off. setUp fixes a known device
 * state and two installed apps before each test, since the static list would otherwise carry over.
 * Helpers post notifications, send commands, slide the home card, type passcodes and locate views,
 * and each one drains the main looper so posted work has finished before assertions.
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
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.notifications.ui.AppNotificationAdapter;

import com.renvevia.os16.R;
import com.renvevia.os16.simpleclasses.NLService;
import com.renvevia.os16.simpleclasses.PassCodeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import utils.AppConfig;
import utils.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class LockScreenTest {
    /**
     * Action the listener receives commands on; the extras "command" and "Key" pick the operation
     * and the target notification.
     */
    private static final String COMMAND = "com.renvevia.os16.NOTIFICATION_LISTENER_SERVICE_EXAMPLE";
    private Application app;
    private NLService listener;
    private GlobalActionBarService lock;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The static list survives between tests, so it is emptied before either service is
        // created.
        AppConfig.notifications.clear();
        // The capacity property set here is what batteryLevelText later shows, while batteryText
        // follows the sticky broadcast level.
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57);
        // Sticky, so a receiver registered later at service start still gets it; plugged into USB
        // makes the charger icon start as battery_plugin.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        PrefsHelper.init(app);
        // Saved clock position; TIMEY 300 is read back as the clock view's y in the screen-off
        // test.
        PrefsHelper.putString("TIMEX", "0");
        PrefsHelper.putString("TIMEY", "300");
        PrefsHelper.putString("clock_color", "#99E3EE");
        PrefsHelper.putString("font_style", "Ios_font_3-Regular.ttf");
        PrefsHelper.putBoolean("ISNOTIFICATION", true);
        PrefsHelper.putBoolean("ISSOUND", true);
        // Installed with labels so the overlay can title notification groups with the app label,
        // as the grouping test checks.
        install("com.example.chat", "Chat");
        install("com.example.mail", "Mail");
        // The system binds both services: create, then connect.
        listener = Robolectric.buildService(NLService.class).create().get();
        lock = Robolectric.buildService(GlobalActionBarService.class).create().get();
        // Connecting is what adds the overlay window, which the first test finds as the window
        // manager's first view.
        lock.onServiceConnected();
        idle();
    }

    private void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static void idle() {
        // Advances virtual time by 500 ms rather than only running ready tasks, so delayed posts
        // also complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void screenOff() {
        // Set before every screen-off so the overlay treats the device as locked.
        PrefsHelper.putBoolean("ISLOCK", true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
    }

    private String post(String packageName, int id, String title, Bitmap largeIcon) {
        // Each id gets its own request code so the pending intents stay distinct; the action
        // "open." plus the title lets a test tell which notification was launched.
        PendingIntent open = PendingIntent.getActivity(app, id, new Intent("open." + title), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(app, "c").setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title).setContentText("text of " + title).setContentIntent(open).build();
        // Assigned after build so this exact bitmap object can later be compared with the mirrored
        // icon.
        notification.largeIcon = largeIcon;
        // The shadow only records the notification as active; deliver then calls
        // onNotificationPosted as the system would.
        String key = shadowOf(listener).addActiveNotification(packageName, id, notification);
        deliver(key);
        return key;
    }

    private void deliver(String key) {
        // Looks the key up among the active notifications so the listener gets the same
        // StatusBarNotification the system holds; delivering an existing key again simulates an
        // update.
        for (StatusBarNotification sbn : listener.getActiveNotifications()) {
            if (sbn.getKey().equals(key)) {
                listener.onNotificationPosted(sbn);
            }
        }
        idle();
    }

    private void command(String command, String key) {
        // Setting the package makes the broadcast explicit to this app.
        app.sendBroadcast(new Intent(COMMAND).setPackage(app.getPackageName()).putExtra("command", command).putExtra("Key", key));
        idle();
    }

    private boolean hidden() {
        // The overlay counts as unlocked once its root view is GONE.
        return lock.layerView.getVisibility() == View.GONE;
    }

    private static void touch(View view, int action, float x, float y, long time) {
        // Down time 0 with the given event times puts DOWN, MOVE and UP 10 ms apart, so the
        // detectors see one gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
    }

    private void slide(float distance) {
        View knob = lock.slideLayout.findViewById(R.id.viewHomeClick);
        // Starts at the knob's centre in slideLayout coordinates.
        float x = knob.getLeft() + knob.getWidth() / 2f;
        float y = knob.getTop() + knob.getHeight() / 2f;
        touch(lock.slideLayout, MotionEvent.ACTION_DOWN, x, y, 0);
        // Drags left by distance; slide(30) stays short of unlocking while slide(500) goes past
        // the end of the track.
        touch(lock.slideLayout, MotionEvent.ACTION_MOVE, x - distance, y, 10);
        touch(lock.slideLayout, MotionEvent.ACTION_UP, x - distance, y, 20);
        idle();
    }

    /**
     * Clicks keypad digits one at a time, found by their text; a label that isn't found gives null
     * and the click throws.
     */
    private static void press(PassCodeView pad, String keys) {
        for (char key : keys.toCharArray()) {
            keyView(pad, String.valueOf(key)).performClick();
        }
    }

    /**
     * Depth-first search for the first TextView whose text equals label, entering only nested
     * LinearLayouts; returns null when nothing matches.
     */
    private static View keyView(ViewGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().toString().equals(label)) {
                return child;
            }
            if (child instanceof LinearLayout) {
                View found = keyView((ViewGroup) child, label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Screen bounds, so views with different parents can be checked for overlap or
        // containment.
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    private RecyclerView.ViewHolder group(int position) {
        // Null if the row isn't laid out yet, which is why callers idle first.
        return lock.notificationList.findViewHolderForAdapterPosition(position);
    }

    private static RecyclerView inner(RecyclerView.ViewHolder group) {
        // The per-app inner list that expands when its group row is tapped.
        return group.itemView.findViewById(R.id.horizontal_recylerview);
    }

    /** Native graphics, so that text is measured as a device measures it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenOffShowsTheAppliedLockScreen() throws IOException {
        WindowManager windows = (WindowManager) lock.getSystemService(Context.WINDOW_SERVICE);
        List<View> overlays = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
        // The overlay root is the first view added to the window manager.
        assertEquals(lock.layerView, overlays.get(0));
        // Setup's sticky broadcast was USB-plugged; the unplugged 40% broadcast then switches the
        // icon to charger.
        assertEquals(R.drawable.battery_plugin, shadowOf(lock.chargerText.getBackground()).getCreatedFromResId());
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        idle();
        assertEquals("40%", lock.batteryText.getText().toString());
        assertEquals(R.drawable.charger, shadowOf(lock.chargerText.getBackground()).getCreatedFromResId());

        // With no saved images the default background and foreground drawables show.
        screenOff();
        assertEquals(View.VISIBLE, lock.layerView.getVisibility());
        assertEquals(R.drawable.bg, shadowOf(lock.selectBg.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.girls, shadowOf(lock.secondImage.getBackground()).getCreatedFromResId());

        // Files named background_image.png and forground_image.png in the lock images folder are
        // loaded on the next screen-off in place of the defaults.
        File dir = new File(app.getFilesDir(), AppConfig.lockImagesDir);
        dir.mkdirs();
        Files.copy(new File("stubs/server/data/t1_bg.png").toPath(), new File(dir, "background_image.png").toPath());
        Files.copy(new File("stubs/server/data/t1_fg.png").toPath(), new File(dir, "forground_image.png").toPath());
        screenOff();
        assertNotNull(lock.selectBg.getDrawable());
        assertNotNull(lock.secondImage.getDrawable());
        // Clock y comes from TIMEY, 300, and clock_color colours both date texts.
        assertEquals(300f, lock.clockView.getY(), 0f);
        assertEquals(Color.parseColor("#99E3EE"), lock.dateTimeText.getCurrentTextColor());
        assertEquals(Color.parseColor("#99E3EE"), lock.dateTime2Text.getCurrentTextColor());
        // Shows 57%, the BatteryManager capacity, although the last battery broadcast said 40%.
        assertEquals("57%", lock.batteryLevelText.getText().toString());
        assertEquals(View.GONE, lock.layerView.findViewById(R.id.top_data_iv_2).getVisibility());
        // No passcode is set in setUp, so the keypad and the pin button stay hidden.
        assertEquals(View.GONE, lock.passCodeView.getVisibility());
        assertEquals(View.GONE, lock.layerView.findViewById(R.id.btnPin).getVisibility());
        // These layout checks need real text measurement: the unlock label must clear the status
        // bar, and the slide track's first child must clear the knob and sit inside the track.
        assertFalse(Rect.intersects(onScreen(lock.layerView.findViewById(R.id.unlock)), onScreen(lock.layerView.findViewById(R.id.status_baer))));
        assertFalse(Rect.intersects(onScreen(lock.slideLayout.getChildAt(0)), onScreen(lock.slideLayout.findViewById(R.id.viewHomeClick))));
        assertTrue(onScreen(lock.slideLayout).contains(onScreen(lock.slideLayout.getChildAt(0))));
        // Showing the lock screen asks the listener for a fresh list with the "list" command.
        Intent list = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("list", list.getStringExtra("command"));
    }

    @Test
    public void listenerMirrorsOtherAppsNotificationsAndFollowsCommands() {
        // The identity of this 4x4 bitmap is checked after the list is rebuilt.
        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        String first = post("com.example.chat", 1, "Ann", picture);
        // This post is not mirrored, so three posts leave two items.
        post("com.example.chat", 2, "RenveVia - Lock Screen iOS 16 is running", null);
        String invoice = post("com.example.mail", 3, "Invoice", null);
        // Newest first: the last post sits at index 0.
        assertEquals(2, AppConfig.notifications.size());
        assertEquals("Invoice", AppConfig.notifications.get(0).title);
        assertEquals("text of Invoice", AppConfig.notifications.get(0).text);
        assertEquals("com.example.mail", AppConfig.notifications.get(0).packageName);
        // An update under the same key replaces the listed item.
        deliver(invoice);
        assertEquals(2, AppConfig.notifications.size());
        // Each change is announced with the listener's own broadcast action.
        assertEquals("com.renvevia.os16.NOTIFICATION_LISTENER_EXAMPLE",
                shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());

        // Rebuilding from the active notifications puts the earlier chat item first and keeps its
        // large icon object.
        command("list", null);
        assertEquals(2, AppConfig.notifications.size());
        assertEquals("Ann", AppConfig.notifications.get(0).title);
        assertEquals(picture, AppConfig.notifications.get(0).icon);

        // clearNoti removes only the item with the given key.
        command("clearNoti", first);
        assertEquals(1, AppConfig.notifications.size());
        assertEquals("Invoice", AppConfig.notifications.get(0).title);

        // clearall empties the whole list.
        command("clearall", null);
        assertEquals(0, AppConfig.notifications.size());
    }

    @Test
    public void lockScreenGroupsNotificationsByApp() {
        post("com.example.chat", 1, "Ann", null);
        String invoice = post("com.example.mail", 2, "Invoice", null);
        // Chat and mail posts are interleaved so the grouping can't depend on posting order.
        post("com.example.chat", 3, "Bob", null);
        screenOff();
        // One row per app, titled with the installed label; two chat items give the count text "2
        // new messages".
        assertEquals(2, lock.notificationList.getAdapter().getItemCount());
        assertEquals("Chat", ((TextView) group(0).itemView.findViewById(R.id.title1)).getText().toString());
        assertEquals("2 new messages", ((TextView) group(0).itemView.findViewById(R.id.description1)).getText().toString());
        assertEquals("Mail", ((TextView) group(1).itemView.findViewById(R.id.title1)).getText().toString());
        // Groups start collapsed.
        assertEquals(View.GONE, inner(group(0)).getVisibility());

        // Tapping a group expands its inner list.
        group(0).itemView.performClick();
        idle();
        RecyclerView chat = inner(group(0));
        assertEquals(View.VISIBLE, chat.getVisibility());
        assertEquals(2, chat.getAdapter().getItemCount());
        assertEquals("Ann", ((TextView) chat.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).getText().toString());
        // Inner rows keep posting order within the app.
        assertEquals("text of Bob", ((TextView) chat.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.description)).getText().toString());

        // Opening another group collapses the first, so only one stays expanded.
        group(1).itemView.performClick();
        idle();
        assertEquals(View.GONE, inner(group(0)).getVisibility());
        RecyclerView mail = inner(group(1));
        assertEquals(View.VISIBLE, mail.getVisibility());
        assertEquals(1, mail.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = mail.findViewHolderForAdapterPosition(0);
        assertEquals("Invoice", ((TextView) row.itemView.findViewById(R.id.title)).getText().toString());

        ((AppNotificationAdapter) lock.notificationList.getAdapter()).swipeCallback.onSwiped(row, ItemTouchHelper.RIGHT);
        idle();
        for (StatusBarNotification active : listener.getActiveNotifications()) {
            assertFalse(active.getKey().equals(invoice));
        }
        assertEquals(2, AppConfig.notifications.size());
    }

    @Test
    public void tappingANotificationOpensItOrAsksForThePasscode() {
        post("com.example.mail", 3, "Invoice", null);
        screenOff();
        // Expand the only group, then tap its single row.
        group(0).itemView.performClick();
        idle();
        inner(group(0)).findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // Without a passcode the content intent is sent at once, the overlay hides and the list
        // empties.
        assertEquals("open.Invoice", shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(hidden());
        assertEquals(0, AppConfig.notifications.size());

        // With a passcode the same tap shows the keypad instead, and the intent waits until the
        // right code is typed.
        PrefsHelper.putBoolean("PassCodeActive", true);
        PrefsHelper.putString("PassCode", "2468");
        post("com.example.mail", 4, "Receipt", null);
        screenOff();
        inner(group(0)).findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertEquals(View.VISIBLE, lock.passCodeView.getVisibility());
        assertEquals(View.GONE, lock.lockView.getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());
        press(lock.passCodeInput, "2468");
        idle();
        assertEquals("open.Receipt", shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(hidden());
    }

    @Test
    public void slidingTheHomeCardUnlocks() {
        screenOff();
        // 30 px is short of the unlock threshold, so the overlay stays and the card's alpha is
        // back at 1.
        slide(30);
        assertFalse(hidden());
        assertEquals(1f, lock.homeCard.getAlpha(), 0f);

        // A full slide unlocks with a 50 ms vibration and one sound; the shadow's playedSounds
        // list is only reachable by reflection.
        slide(500);
        assertTrue(hidden());
        assertEquals(50, shadowOf((Vibrator) lock.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        List<?> played = ReflectionHelpers.getField(shadowOf(lock.soundPool), "playedSounds");
        assertEquals(1, played.size());

        // With ISSOUND off a second unlock plays nothing more, so the count stays at 1.
        PrefsHelper.putBoolean("ISSOUND", false);
        screenOff();
        slide(500);
        assertTrue(hidden());
        assertEquals(1, played.size());
    }

    @Test
    public void passcodeUnlocksOnlyWithTheStoredCode() {
        PrefsHelper.putBoolean("PassCodeActive", true);
        PrefsHelper.putString("PassCode", "1234");
        screenOff();
        // With a passcode set, sliding swaps the lock view for the keypad instead of unlocking.
        slide(500);
        assertFalse(hidden());
        assertEquals(View.VISIBLE, lock.passCodeView.getVisibility());
        assertEquals(View.GONE, lock.lockView.getVisibility());

        // Four wrong digits show the error text and reset the placeholder, and the overlay stays
        // up.
        press(lock.passCodeInput, "1111");
        assertEquals(View.VISIBLE, keyView(lock.passCodeInput, "Wrong passcode, try again").getVisibility());
        assertNotNull(keyView(lock.passCodeInput, "\u25CB \u25CB \u25CB \u25CB"));
        assertFalse(hidden());

        // Only the stored code unlocks.
        press(lock.passCodeInput, "1234");
        idle();
        assertTrue(hidden());
    }

    @Test
    public void upwardFlingUnlocks() {
        screenOff();
        // The finger moves up 200 px in 20 ms, which counts as an upward fling and unlocks without
        // touching the slide card.
        touch(lock.layerView, MotionEvent.ACTION_DOWN, 160, 240, 0);
        touch(lock.layerView, MotionEvent.ACTION_MOVE, 160, 180, 10);
        touch(lock.layerView, MotionEvent.ACTION_UP, 160, 40, 20);
        idle();
        assertTrue(hidden());
    }

    @Test
    public void clearAllShowMoreAndTheNotificationSetting() {
        post("com.example.chat", 1, "Ann", null);
        screenOff();
        assertEquals(View.VISIBLE, lock.notificationList.getVisibility());
        View less = lock.layerView.findViewById(R.id.less);
        // The visibility runs visible, visible, gone, visible over three taps, so the first tap
        // does not hide the list.
        less.performClick();
        assertEquals(View.VISIBLE, lock.notificationList.getVisibility());
        less.performClick();
        assertEquals(View.GONE, lock.notificationList.getVisibility());
        less.performClick();
        assertEquals(View.VISIBLE, lock.notificationList.getVisibility());

        // Snapshot taken before clearing, because the removal callbacks are replayed by hand
        // below.
        StatusBarNotification[] shown = listener.getActiveNotifications();
        lock.layerView.findViewById(R.id.clearall).performClick();
        idle();
        // The system tells the listener of each notification that the command cancelled.
        for (StatusBarNotification cancelled : shown) {
            listener.onNotificationRemoved(cancelled);
        }
        idle();
        assertEquals(0, AppConfig.notifications.size());
        assertEquals(0, lock.notificationList.getAdapter().getItemCount());

        // With ISNOTIFICATION off, the list and the clear-all button stay hidden on the next
        // screen-off.
        PrefsHelper.putBoolean("ISNOTIFICATION", false);
        screenOff();
        assertEquals(View.GONE, lock.notificationList.getVisibility());
        assertEquals(View.GONE, lock.layerView.findViewById(R.id.clearall).getVisibility());
    }

    @Test
    public void cameraAndFlashlightWorkFromTheLockScreen() {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // A camera reporting a flash unit is registered as id "0" so the flashlight button has a
        // torch to toggle.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("0", characteristics);
        screenOff();
        lock.flashlightButton.performClick();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        lock.flashlightButton.performClick();
        assertFalse(shadowOf(cameras).getTorchMode("0"));

        // The camera button launches image capture and hides the overlay.
        lock.cameraButton.performClick();
        idle();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(hidden());

        // With a passcode the camera waits for the keypad, and the right code then launches
        // capture.
        PrefsHelper.putBoolean("PassCodeActive", true);
        PrefsHelper.putString("PassCode", "1234");
        screenOff();
        lock.cameraButton.performClick();
        assertEquals(View.VISIBLE, lock.passCodeView.getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());
        press(lock.passCodeInput, "1234");
        idle();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(app).getNextStartedActivity().getAction());
    }
}
