/*
 * Robolectric tests of the lock screen editor, which previews a template over a status bar and, on
 * apply or pin, writes the wallpaper images and lock settings. Native graphics mode gives bitmaps
 * real pixels, so tests compare colours of generated PNGs or server images after scaling. Setup
 * fixes the battery at 57 percent unplugged and turns sound on. template builds the launch intent,
 * open waits for the editor's content to show, and assertApplied checks everything an apply must
 * leave behind once the activity finishes.
 */
package com.renvevia.os16.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.content.SharedPreferences;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.renvevia.os16.AppRun;
import com.renvevia.os16.R;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import utils.AppConfig;
import utils.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectWallpaperActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Android creates the manifest's providers when the app starts; Robolectric waits for a first use.
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        // The capacity property and a sticky broadcast both report 57, unplugged, so either source
        // gives the same level.
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        // ISSOUND is on by default, so the apply sound is expected unless a test turns it off.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ISSOUND", true).commit();
        // TemplateActivity, which opens the editor, has set up the settings store.
        PrefsHelper.init(app);
    }

    /**
     * Every template shares the clock colour #C4E6D3 and font Ios_font_2-Regular.ttf; only type
     * and image locations vary.
     */
    private static Intent template(String type, String background, String foreground) {
        return new Intent(RuntimeEnvironment.getApplication(), SelectWallpaperActivity.class)
                .putExtra("Type", type)
                .putExtra("background_image", background)
                .putExtra("forground_image", foreground)
                .putExtra("clock_color", "#C4E6D3")
                .putExtra("font_style", "Ios_font_2-Regular.ttf");
    }

    private static ActivityController<SelectWallpaperActivity> open(Intent intent) {
        ActivityController<SelectWallpaperActivity> controller = Robolectric.buildActivity(SelectWallpaperActivity.class, intent).setup();
        View content = controller.get().findViewById(R.id.main_content);
        // Tests read the preview only after main_content has become visible.
        AppRun.idleUntil(() -> content.getVisibility() == View.VISIBLE);
        return controller;
    }

    private File png(String name, int color) throws IOException {
        File file = new File(app.getFilesDir(), name);
        // Parent folders are created so each test can use its own subfolder, like a/ or b/.
        file.getParentFile().mkdirs();
        // 90 by 160 is the 9:16 shape of the 1080 by 1920 output, so a solid colour survives
        // scaling at any point.
        Bitmap bitmap = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * background may be null where the image was read through ImageDecoder, which Robolectric
     * decodes blank.
     */
    private void assertApplied(SelectWallpaperActivity activity, Integer background, int foreground, boolean sound) {
        // Applying finishes the activity, so its finishing marks the end of the background work.
        AppRun.idleUntil(activity::isFinishing);
        File dir = new File(app.getFilesDir(), AppConfig.lockImagesDir);
        Bitmap bg = BitmapFactory.decodeFile(new File(dir, "background_image.png").getPath());
        Bitmap fg = BitmapFactory.decodeFile(new File(dir, "forground_image.png").getPath());
        // The saved images are 1080 by 1920, twelve times the 90 by 160 test PNGs; only the
        // foreground's height is checked.
        assertEquals(1080, bg.getWidth());
        assertEquals(1920, bg.getHeight());
        assertEquals(1920, fg.getHeight());
        if (background != null) {
            // Background is sampled at the centre, foreground at x 540, y 1440, three quarters
            // down.
            assertEquals((int) background, bg.getPixel(540, 960));
        }
        assertEquals(foreground, fg.getPixel(540, 1440));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(prefs.getBoolean("ISLOCK", false));
        assertFalse(prefs.getBoolean("PassCodeActive", true));
        // Applying clears the passcode to an empty string and turns it off.
        assertEquals("", prefs.getString("PassCode", null));
        // The saved colour and font are whatever the activity holds at apply time, not necessarily
        // the intent's extras.
        assertEquals(activity.clockColor, prefs.getString("clock_color", null));
        assertEquals(activity.fontStyle, prefs.getString("font_style", null));
        int[] location = new int[2];
        activity.clockView.getLocationOnScreen(location);
        // TIMEX and TIMEY store the clock view's on-screen position as strings.
        assertEquals(String.valueOf(location[0]), prefs.getString("TIMEX", null));
        assertEquals(String.valueOf(location[1]), prefs.getString("TIMEY", null));
        // The shadow SoundPool's private playedSounds list counts plays: one when ISSOUND is on,
        // none when it is off.
        List<?> played = ReflectionHelpers.getField(shadowOf(activity.soundPool), "playedSounds");
        assertEquals(sound ? 1 : 0, played.size());
        assertEquals("Wallpaper Set On Lock Screen", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverTemplateShowsWithTheDeviceState() {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        String files = AppRun.server().url() + "files/";
        SimpleDateFormat clock = new SimpleDateFormat("h:mm", Locale.getDefault());
        // The clock is formatted before and after opening; either string is accepted in case the
        // minute changes in between.
        String before = clock.format(new Date());
        SelectWallpaperActivity activity = open(template("Server", files + "t1_bg.png", files + "t1_fg.png")).get();
        String shown = activity.dateTimeView.getText().toString();
        assertTrue(shown.equals(before) || shown.equals(clock.format(new Date())));

        // Both image layers must be loaded from the server URLs before the colours and status bar
        // are checked.
        assertTrue(activity.backgroundImageView.getDrawable() != null && activity.foregroundImageView.getDrawable() != null);
        assertEquals(Color.parseColor("#C4E6D3"), activity.dateTimeView.getCurrentTextColor());
        assertEquals(Color.parseColor("#C4E6D3"), activity.profileNameView.getCurrentTextColor());
        assertEquals("Ios_font_2-Regular.ttf", activity.fontStyle);
        // The level appears as 57% in both battery text views.
        assertEquals("57%", ((TextView) activity.findViewById(R.id.battery_level_tv_2)).getText().toString());
        assertEquals("57%", ((TextView) activity.findViewById(R.id.bettry)).getText().toString());
        // Unplugged, the charger view uses the plain charger drawable.
        assertEquals(R.drawable.charger, shadowOf(activity.findViewById(R.id.charger).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, activity.findViewById(R.id.top_wifi_iv_2).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.top_data_iv_2).getVisibility());
        LottieAnimationView battery = activity.findViewById(R.id.top_battery_iv_2);
        AppRun.idleUntil(() -> battery.getComposition() != null);
        // At 57 percent the battery animation plays frames 50 to 60.
        assertEquals(50, (int) battery.getMinFrame());
        assertEquals(60, (int) battery.getMaxFrame());
        // A new sticky broadcast at 40 reaches the editor's receiver once the main looper idles.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("40%", ((TextView) activity.findViewById(R.id.bettry)).getText().toString());
    }

    @Test
    public void chargingShowsThePlugAndTheChargingMarker() throws IOException {
        // Plugged into AC, the charger icon becomes the plug and the battery animation starts at
        // frame 110.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        SelectWallpaperActivity activity = open(template("Local", png("a/bg.png", Color.BLUE).getPath(), png("a/fg.png", Color.RED).getPath())).get();
        assertEquals(R.drawable.battery_plugin, shadowOf(activity.findViewById(R.id.charger).getBackground()).getCreatedFromResId());
        LottieAnimationView battery = activity.findViewById(R.id.top_battery_iv_2);
        AppRun.idleUntil(() -> battery.getComposition() != null);
        assertEquals(110, (int) battery.getMinFrame());
    }

    @Test
    public void applyingAServerTemplateDownloadsBothImages() {
        String files = AppRun.server().url() + "files/";
        SelectWallpaperActivity activity = open(template("Server", files + "t1_bg.png", files + "t1_fg.png")).get();
        activity.findViewById(R.id.btnRun).performClick();
        // Expected colours are those of the server's t1 images, checked after download and
        // scaling.
        assertApplied(activity, Color.parseColor("#283593"), Color.parseColor("#FFEB3B"), true);
    }

    @Test
    public void applyingALocalCreationReusesItsImages() throws IOException {
        SelectWallpaperActivity activity = open(template("Local", png("b/bg.png", Color.BLUE).getPath(), png("b/fg.png", Color.RED).getPath())).get();
        activity.findViewById(R.id.btnRun).performClick();
        // Local images are given as plain file paths; their solid colours must reach the saved
        // images unchanged.
        assertApplied(activity, Color.BLUE, Color.RED, true);
    }

    @Test
    public void applyingACustomImageSavesItAsALocalCreation() throws IOException {
        String background = Uri.fromFile(png("c/bg.png", Color.GREEN)).toString();
        // Sound is switched off through PrefsHelper so assertApplied expects no play.
        PrefsHelper.putBoolean("ISSOUND", false);
        SelectWallpaperActivity activity = open(template("Custom", background, AppRun.server().url() + "files/t2_fg.png")).get();
        // For a Custom template the font_style extra is not used; the editor starts on
        // Ios_font-Regular.ttf.
        assertEquals("Ios_font-Regular.ttf", activity.fontStyle);
        activity.findViewById(R.id.btnRun).performClick();
        assertApplied(activity, null, Color.parseColor("#F48FB1"), false);
        File[] saved = new File(app.getFilesDir(), AppConfig.localFolder).listFiles();
        // A custom apply also saves three files named from fileTimestamp, the .jpg plus background
        // and foreground images, which is the layout TemplateActivity lists as a local creation.
        assertEquals(3, saved.length);
        String stem = activity.fileTimestamp.replace(".jpg", "");
        assertTrue(new File(app.getFilesDir(), AppConfig.localFolder + "/" + stem + ".jpg").exists());
        assertTrue(new File(app.getFilesDir(), AppConfig.localFolder + "/" + stem + "background_image.png").exists());
        assertTrue(new File(app.getFilesDir(), AppConfig.localFolder + "/" + stem + "forground_image.png").exists());
    }

    /** A failed foreground download, then a failed server background. */
    @Test
    public void anImageThatCannotBeLoadedStopsTheApplyWithAMessage() throws IOException {
        String files = AppRun.server().url() + "files/";
        String readable = Uri.fromFile(png("g/bg.png", Color.GREEN)).toString();
        Intent[] failing = {template("Custom", readable, files + "none.png"), template("Server", files + "none.png", files + "t1_fg.png")};
        for (Intent intent : failing) {
            // Built with setup only, not open, since open waits for content that a failed image
            // may never show.
            SelectWallpaperActivity activity = Robolectric.buildActivity(SelectWallpaperActivity.class, intent).setup().get();
            // The toast log is cleared per run so the wait below needs this run's toast.
            ShadowToast.reset();
            activity.findViewById(R.id.btnRun).performClick();
            AppRun.idleUntil(() -> ShadowToast.getLatestToast() != null);
            assertEquals("Image could not be loaded", ShadowToast.getTextOfLatestToast());
            assertFalse(activity.loadingDialog.isShowing());
            assertFalse(activity.isFinishing());
        }
        // Neither failure may have set the lock flag.
        assertFalse(PrefsHelper.getBoolean("ISLOCK"));
    }

    @Test
    public void pinAppliesLikeApply() throws IOException {
        SelectWallpaperActivity activity = open(template("Local", png("d/bg.png", Color.BLUE).getPath(), png("d/fg.png", Color.RED).getPath())).get();
        // Pin and apply share the same result checks, including the toast and the sound.
        activity.findViewById(R.id.btnPin).performClick();
        assertApplied(activity, Color.BLUE, Color.RED, true);
    }

    /** A phone-sized screen, on which the sheet opens whole. */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void draggingTheClockMovesItAndReleasingOpensTheStyleSheet() throws Exception {
        SelectWallpaperActivity activity = open(template("Local", png("e/bg.png", Color.BLUE).getPath(), png("e/fg.png", Color.RED).getPath())).get();
        RelativeLayout clock = activity.clockView;
        int top = clock.getTop();
        long now = SystemClock.uptimeMillis();
        // Worked drag: down at top+20 and move to top+120 is a 100 pixel drag, so the clock's top
        // margin becomes top+100; the move alone must not open the sheet.
        clock.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, top + 20, 0));
        clock.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, top + 120, 0));
        assertEquals(top + 100, ((RelativeLayout.LayoutParams) clock.getLayoutParams()).topMargin);
        assertFalse(activity.colorDialog.isShowing());
        clock.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, top + 120, 0));
        // The sheet is shown after the main looper idles following the release.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.colorDialog.isShowing());
        View sheet = activity.colorDialog.getWindow().getDecorView();
        Bitmap drawn = Bitmap.createBitmap(sheet.getWidth(), sheet.getHeight(), Bitmap.Config.ARGB_8888);
        // The sheet is drawn into a bitmap so each colour swatch can be checked by the pixel at
        // its centre.
        sheet.draw(new Canvas(drawn));
        int[] swatches = {R.id.view_color, R.id.view_color2, R.id.view_color3, R.id.view_color4};
        String[] colours = {"#FFFFFF", "#C4E6D3", "#E4E4E4", "#99E3EE"};
        for (int i = 0; i < swatches.length; i++) {
            View swatch = activity.colorDialog.findViewById(swatches[i]);
            int[] at = new int[2];
            swatch.getLocationInWindow(at);
            // The colour string is the failure message, naming which swatch is off.
            assertEquals(colours[i], Color.parseColor(colours[i]), drawn.getPixel(at[0] + swatch.getWidth() / 2, at[1] + swatch.getHeight() / 2));
        }

        // Preset three sets the colour string and recolours the clock's second text view.
        activity.colorDialog.findViewById(R.id.three).performClick();
        assertEquals("#E4E4E4", activity.clockColor);
        assertEquals(Color.parseColor("#E4E4E4"), activity.dateTimeSecondView.getCurrentTextColor());
        com.skydoves.colorpickerview.ColorPickerView picker = activity.colorDialog.findViewById(R.id.colorPickerView);
        // Picking from the wheel updates the clock text colour and stores the pick in clockColor,
        // which must parse back to the same colour.
        picker.selectByHsvColor(Color.RED);
        assertEquals(Color.RED, activity.dateTimeView.getCurrentTextColor());
        assertEquals(Color.RED, Color.parseColor(activity.clockColor));

        RecyclerView fonts = activity.colorDialog.findViewById(R.id.rcv_font);
        assertEquals(4, fonts.getAdapter().getItemCount());
        // Four fonts are offered; the fourth item selects Ios_font_4-Regular.ttf.
        fonts.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals("Ios_font_4-Regular.ttf", activity.fontStyle);

        activity.colorDialog.findViewById(R.id.bt_close_setting_time).performClick();
        assertFalse(activity.colorDialog.isShowing());
        // A release without a new press reopens the sheet, and back then only closes it, leaving
        // the activity running.
        clock.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, top + 120, 0));
        assertTrue(activity.colorDialog.isShowing());
        activity.onBackPressed();
        assertFalse(activity.colorDialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void flashlightTogglesTheTorchAndCameraStartsACapture() throws IOException {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        // Camera 0 is registered with a flash so the flashlight button has a torch to toggle.
        shadowOf(cameras).addCamera("0", characteristics);
        SelectWallpaperActivity activity = open(template("Local", png("f/bg.png", Color.BLUE).getPath(), png("f/fg.png", Color.RED).getPath())).get();

        activity.findViewById(R.id.flashlight).performClick();
        // Two taps turn the torch on and then off again.
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        activity.findViewById(R.id.flashlight).performClick();
        assertFalse(shadowOf(cameras).getTorchMode("0"));

        // The camera button starts an image capture for a result.
        activity.findViewById(R.id.camera).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }
}
