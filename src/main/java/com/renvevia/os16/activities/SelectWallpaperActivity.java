/*
 * Previews a lock-screen layout built from intent extras and stores it on request: the background
 * and foreground become 1080x1920 PNGs under the files directory, and clock color, font, position
 * and ISLOCK go to PrefsHelper. The "Type" extra picks the source: Server downloads both images,
 * Local decodes file paths, and other types read the background through the content resolver and
 * download the foreground. Each apply is a chain in which one step starts the next, often via an
 * AsyncTask whose onPostExecute returns to the main thread. The last step reads the shared fields,
 * shows an interstitial and leaves through onBackPressed.
 */
package com.renvevia.os16.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.skydoves.colorpickerview.ActionMode;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;
import com.skydoves.colorpickerview.sliders.AlphaSlideBar;
import com.skydoves.colorpickerview.sliders.BrightnessSlideBar;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.renvevia.os16.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Arrays;

import ads.LoadingDialog;
import ads.TopOnAdsHelper;

import base.BaseActivity;

import receivers.TimeTickReceiver;

import utils.AppConfig;
import utils.ChargingChecker;
import utils.ClockUpdater;
import utils.FlashlightController;
import utils.PrefsHelper;

/**
 * The activity is its own touch listener, attached in onCreate to the draggable clock view;
 * onTouch moves that view vertically and opens the color sheet whenever a touch ends.
 */
public class SelectWallpaperActivity extends BaseActivity implements View.OnTouchListener {

    /**
     * Holds the single lock sound loaded in onCreate; lockSoundId stays 0 when the asset cannot be
     * opened, and the pool is released in onDestroy.
     */
    SoundPool soundPool;
    int lockSoundId;
    TextView dateTimeView;
    TextView dateTimeSecondView;
    TextView profileNameView;
    TextView batteryPercentText;
    TextView batteryLevelText;
    TextView chargerText;
    TextView unlockText;
    /**
     * Updates the three clock views on each ACTION_TIME_TICK, which the system sends once a
     * minute; ClockUpdater fills them once at start so they are not blank until the first tick.
     */
    private TimeTickReceiver timeTickReceiver;
    private boolean timeReceiverRegistered;
    private boolean batteryReceiverRegistered;
    RelativeLayout mainContentLayout;
    /**
     * One bottom sheet is reused for every showColorPicker call; onBackPressed closes it before it
     * lets the activity go.
     */
    BottomSheetDialog colorDialog;
    ImageView backgroundImageView;
    ImageView foregroundImageView;
    RelativeLayout clockView;
    private RelativeLayout draggableView;
    private ViewGroup layerView;
    /**
     * Distance from the finger's raw Y to the dragged view's top, fixed on ACTION_DOWN so the view
     * keeps its grab point while it moves.
     */
    private int touchOffsetY;
    /**
     * Measured once after the first layout pass by the runnable posted in onCreate; both read 0
     * until then, and onTouch uses layerHeight for the bottom margin.
     */
    int layerWidth;
    int layerHeight;
    boolean isCharging = false;
    boolean isFlashlightOn = false;
    /**
     * Reused buffer that getLocationOnScreen fills with the clock's x and y in screen pixels when
     * an apply stores TIMEX and TIMEY.
     */
    int[] location = new int[2];
    /**
     * Image sources from the intent: URLs on the Server path, file paths on Local, and for other
     * types a URI string for the background and a Picasso-loadable string for the foreground.
     */
    String backgroundImageUri;
    String foregroundImageUri;
    /**
     * Set to the current milliseconds only on the paths that are neither Server nor Local; it
     * prefixes the localFolder copies, so a background copy is named those digits followed by
     * background_image.png, and saveScreenshot later appends .jpg to it.
     */
    String fileTimestamp;
    /**
     * clockColor is a string for Color.parseColor and fontStyle a file name under assets/fonts;
     * both change live in the color sheet and are what an apply writes to clock_color and
     * font_style.
     */
    String clockColor;
    String fontStyle;
    int sliderOffsetX = 0, sliderOffsetY = 0;
    /**
     * Set by the buttons before an apply; when false, the final step hides the overlay controls
     * and saves a screenshot of mainContentLayout before the interstitial is shown.
     */
    boolean isServerImage = false;
    /**
     * Refreshes the percent text, charger icon and battery animation on each delivery until
     * onDestroy unregisters it. A missing level extra shows as "0%".
     */
    public BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int rawLevel = intent.getIntExtra("level", 0);
            batteryPercentText.setText(Integer.toString(rawLevel) + "%");
            // Plug state comes from ChargingChecker rather than from this intent's extras; only
            // the percentage text uses the intent.
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                if (ChargingChecker.isPluggedIn(context)) {
                    chargerText.setBackgroundResource(R.drawable.battery_plugin);
                    isCharging = true;
                    // Passing true plays the charging segment; false picks a segment from the
                    // current battery level, as updateBatteryAnimation shows.
                    updateBatteryAnimation(batteryIcon, true);
                } else {
                    chargerText.setBackgroundResource(R.drawable.charger);
                    isCharging = false;
                    updateBatteryAnimation(batteryIcon, false);
                }
            }
        }
    };
    private LottieAnimationView batteryIcon;
    /**
     * Decoded in onCreate only for the Local type, so the Local apply reuses them instead of
     * reading the files again; they stay null on the other paths.
     */
    Bitmap backgroundBitmap;
    Bitmap foregroundBitmap;
    LoadingDialog loadingDialog;
    /**
     * Renders v into a new ARGB_8888 bitmap of its current size. The background drawable, or plain
     * white when there is none, is painted first so transparent areas come out opaque, and the
     * view then draws over it.
     */
    private Bitmap captureView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Drawable d = v.getBackground();
        if (d != null)
            d.draw(c);
        else
            c.drawColor(Color.WHITE);
        v.draw(c);
        return b;
    }
    /**
     * Reads the int DATE_TIME_COLOR preference and falls back to the date_text resource color. The
     * battery tint uses this value, not the clockColor field, so picks made in the color sheet do
     * not reach the icon.
     */
    public static int getClockColor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("DATE_TIME_COLOR", context.getResources().getColor(R.color.date_text));
    }
    /**
     * A download or read that failed hands on null: the loading dialog closes and the user is told,
     * and the apply stops there.
     */
    private boolean isMissing(Bitmap bitmap) {
        if (bitmap != null) return false;
        loadingDialog.dismiss();
        Toast.makeText(this, "Image could not be loaded", Toast.LENGTH_SHORT).show();
        return true;
    }
    /**
     * Hides the status and navigation bars in sticky immersive mode, so a swipe shows them only
     * briefly; from Android P the layout also extends into short-edge display cutouts.
     */
    private void applyFullscreenFlags() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
    /**
     * Writes a 1080x1920 capture of view into localFolder. It returns null when writing failed.
     */
    private File saveScreenshot(Context context, View view) {
        // getFilesDir is the app's internal storage; a failed mkdirs is only logged, and the write
        // below then fails with an IOException.
        File saveDir = new File(getFilesDir(), AppConfig.localFolder);
        if (!saveDir.exists() && !saveDir.mkdirs())
            Log.i("TAG", "Can't create directory to save the image");
        // The suffix is added to the field itself, so after this call fileTimestamp ends in .jpg;
        // anything that builds names from it must do so before this point.
        fileTimestamp += ".jpg";
        File file = new File(saveDir, fileTimestamp);
        // Captured at the view's on-screen size, then stretched to the fixed 1080x1920 by
        // scaleBitmap, whatever the device resolution.
        Bitmap resized = this.scaleBitmap(captureView(view), 1080, 1920);
        try {
            file.createNewFile();
            FileOutputStream os = new FileOutputStream(file);
            // PNG is lossless, so the quality argument 90 has no effect on the output.
            resized.compress(Bitmap.CompressFormat.PNG, 90, os);
            os.flush();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Only an IOException from creating or writing the file returns null; callers use null
            // to decide whether to show the Photo Saved toast.
            return null;
        }
        return file;
    }
    /**
     * Writes the given bitmap under name in lockImagesDir, and again as fileTimestamp + name in
     * localFolder. It then starts ForegroundImageTask for foregroundImageUri, and the apply
     * happens only when that download finishes.
     */
    private void saveAndDownloadForeground(Bitmap bitmap, String name) {
        if (isMissing(bitmap)) return;
        File dir = new File(getFilesDir(), AppConfig.lockImagesDir);
        if (!dir.exists() && !dir.mkdirs())
            Log.i("TAG", "Can't create directory to save the image");
        File file = new File(dir, name);
        // Scaling happens before the write, so the stored file is always 1080x1920 whatever the
        // source size.
        bitmap = this.scaleBitmap(bitmap, 1080, 1920);
        // Removes an earlier file of the same name before the new one is written.
        if (file.exists() && file.delete()) {
        }
        // A write failure is swallowed, so the chain goes on to the next step even if this file
        // was not stored.
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (IOException e) {
        }
        dir = new File(getFilesDir(), AppConfig.localFolder);
        if (!dir.exists() && !dir.mkdirs())
            Log.i("TAG", "Can't create directory to save the image");
        // Both images of one apply get the same fileTimestamp prefix in localFolder.
        String combinedName = fileTimestamp + name;
        file = new File(dir, combinedName);
        // The bitmap is already 1080x1920 here, so this second scale keeps its size.
        bitmap = this.scaleBitmap(bitmap, 1080, 1920);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (IOException e) {
        }
        // Continues with the foreground URL; the task's onPostExecute calls saveBothAndApply back
        // on the main thread, which finishes the apply.
        new ForegroundImageTask().execute(foregroundImageUri);
    }
    /**
     * Local path: writes the background under name in lockImagesDir, then hands the foreground
     * decoded in onCreate to applyLockScreen. Nothing is downloaded, nothing goes to localFolder
     * and fileTimestamp is not used.
     */
    private void saveAndApplyLocal(Bitmap bitmap, String name) {
        if (isMissing(bitmap)) return;
        File dir = new File(getFilesDir(), AppConfig.lockImagesDir);
        if (!dir.exists() && !dir.mkdirs())
            Log.i("TAG", "Can't create directory to save the image");
        File file = new File(dir, name);
        bitmap = this.scaleBitmap(bitmap, 1080, 1920);
        if (file.exists() && file.delete()) {
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (IOException e) {
        }
        // forground_image.png is also the name the Server and content-URI paths use for the
        // foreground in lockImagesDir, so each apply replaces the previous one.
        this.applyLockScreen(foregroundBitmap, "forground_image.png");
    }
    /**
     * Writes the foreground, stores the lock settings and plays the lock sound when ISSOUND is
     * set. It leaves through onBackPressed once the interstitial is dismissed. Nothing goes to
     * localFolder on this path.
     */
    private void applyLockScreen(Bitmap bitmap, String name) {
        if (isMissing(bitmap)) return;
        File dir = new File(getFilesDir(), AppConfig.lockImagesDir);
        if (!dir.exists() && !dir.mkdirs())
            Log.i("TAG", "Can't create directory to save the image");
        File file = new File(dir, name);
        bitmap = this.scaleBitmap(bitmap, 1080, 1920);
        if (file.exists() && file.delete()) {
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (IOException e) {
        }
        // Each apply turns the passcode off and clears it, so a newly stored layout starts without
        // a passcode.
        PrefsHelper.putBoolean("PassCodeActive", false);
        PrefsHelper.putString("PassCode", "");
        // The clock's current screen position, including any drag, is stored as decimal strings in
        // TIMEX and TIMEY.
        clockView.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        PrefsHelper.putBoolean("ISLOCK", true);
        PrefsHelper.putString("clock_color", clockColor);
        PrefsHelper.putString("font_style", fontStyle);
        PrefsHelper.putString("TIMEX", String.valueOf(x));
        PrefsHelper.putString("TIMEY", String.valueOf(y));
        // Volume 0.5 on both channels, priority 0, no loop and normal playback rate.
        if (PrefsHelper.getBoolean("ISSOUND")) {
            soundPool.play(this.lockSoundId, 0.5f, 0.5f, 0, 0, 1.0f);
        }
        // On this path the loading dialog is closed when the interstitial is dismissed, and the
        // activity is then left through onBackPressed.
        TopOnAdsHelper.showInterstitial(SelectWallpaperActivity.this, TopOnAdsHelper.interstitialPlacementId, TopOnAdsHelper.interstitialScenario, new TopOnAdsHelper.InterstitialListener() {
            @Override
            public void onAdDismissed() {
                super.onAdDismissed();
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                SelectWallpaperActivity.this.onBackPressed();
                Toast.makeText(SelectWallpaperActivity.this, "Wallpaper Set On Lock Screen", Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Server path, first step after the background download: stores it under name in lockImagesDir
     * with no localFolder copy, then downloads the foreground through LockForegroundImageTask.
     */
    private void saveAndDownloadBackground(Bitmap bitmap, String name) {
        if (isMissing(bitmap)) return;
        File dir = new File(getFilesDir(), AppConfig.lockImagesDir);
        if (!dir.exists() && !dir.mkdirs())
            Log.i("TAG", "Can't create directory to save the image");
        File file = new File(dir, name);
        bitmap = this.scaleBitmap(bitmap, 1080, 1920);
        if (file.exists() && file.delete()) {
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (IOException e) {
        }
        // The foreground URL is only fetched once the background is stored; a failed background
        // download stops earlier, in isMissing.
        new LockForegroundImageTask().execute(foregroundImageUri);
    }
    /**
     * Final step of the Server chain: stores the foreground, resets the passcode and writes the
     * clock settings as applyLockScreen does, then picks an interstitial listener from
     * isServerImage and the screenshot result.
     */
    private void saveAndApplyServerLock(Bitmap bitmap, String name) {
        if (isMissing(bitmap)) return;
        File dir = new File(getFilesDir(), AppConfig.lockImagesDir);
        if (!dir.exists() && !dir.mkdirs())
            Log.i("TAG", "Can't create directory to save the image");
        File file = new File(dir, name);
        bitmap = this.scaleBitmap(bitmap, 1080, 1920);
        if (file.exists() && file.delete()) {
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (IOException e) {
        }
        PrefsHelper.putBoolean("PassCodeActive", false);
        PrefsHelper.putString("PassCode", "");
        clockView.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        PrefsHelper.putBoolean("ISLOCK", true);
        PrefsHelper.putString("clock_color", clockColor);
        PrefsHelper.putString("font_style", fontStyle);
        PrefsHelper.putString("TIMEX", String.valueOf(x));
        PrefsHelper.putString("TIMEY", String.valueOf(y));
        if (PrefsHelper.getBoolean("ISSOUND")) {
            soundPool.play(this.lockSoundId, 0.5f, 0.5f, 0, 0, 1.0f);
        }
        
        String placementId;
        String scenario;
        TopOnAdsHelper.InterstitialListener adListener;
        
        // Both buttons set isServerImage to true before starting the Server chain, so this is the
        // branch that chain takes.
        if (isServerImage) {
            placementId = TopOnAdsHelper.interstitialPlacementId;
            scenario = TopOnAdsHelper.interstitialScenario;
            adListener = new TopOnAdsHelper.InterstitialListener() {
                @Override
                public void onAdDismissed() {
                    super.onAdDismissed();
                    SelectWallpaperActivity.this.onBackPressed();
                    Toast.makeText(SelectWallpaperActivity.this, "Wallpaper Set On Lock Screen", Toast.LENGTH_LONG)
                            .show();
                }
            };
        } else {
            // Hides the overlay controls so they are absent from the screenshot of
            // mainContentLayout taken next; nothing here makes them visible again.
            findViewById(R.id.gif2).setVisibility(View.GONE);
            findViewById(R.id.btnRun).setVisibility(View.GONE);
            findViewById(R.id.flashlight).setVisibility(View.GONE);
            findViewById(R.id.unlock).setVisibility(View.GONE);
            findViewById(R.id.camera).setVisibility(View.GONE);
            findViewById(R.id.status_baer).setVisibility(View.GONE);
            // A screenshot that could not be written only skips the Photo Saved toast; both
            // outcomes install the same dismiss behaviour.
            if (saveScreenshot(this, mainContentLayout) != null) {
                Toast.makeText(this, "Photo Saved...", Toast.LENGTH_SHORT).show();
                placementId = TopOnAdsHelper.interstitialPlacementId;
                scenario = TopOnAdsHelper.interstitialScenario;
                adListener = new TopOnAdsHelper.InterstitialListener() {
                    @Override
                    public void onAdDismissed() {
                        super.onAdDismissed();
                        SelectWallpaperActivity.this.onBackPressed();
                        Toast.makeText(SelectWallpaperActivity.this, "Wallpaper Set On Lock Screen", Toast.LENGTH_LONG)
                                .show();
                    }
                };
            } else {
                placementId = TopOnAdsHelper.interstitialPlacementId;
                scenario = TopOnAdsHelper.interstitialScenario;
                adListener = new TopOnAdsHelper.InterstitialListener() {
                    @Override
                    public void onAdDismissed() {
                        super.onAdDismissed();
                        SelectWallpaperActivity.this.onBackPressed();
                        Toast.makeText(SelectWallpaperActivity.this, "Wallpaper Set On Lock Screen", Toast.LENGTH_LONG)
                                .show();
                    }
                };
            }
        }
        // Every branch assigns placementId, scenario and adListener, so the interstitial is
        // requested in each case.
        TopOnAdsHelper.showInterstitial(SelectWallpaperActivity.this, placementId, scenario, adListener);
    }

    /**
     * Final step of the content-URI chain: writes the foreground to lockImagesDir and, prefixed
     * with fileTimestamp, to localFolder beside the background copy, then stores the settings and
     * shows the interstitial.
     */
    private void saveBothAndApply(Bitmap bitmap, String name) {
        if (isMissing(bitmap)) return;
        File dir = new File(getFilesDir(), AppConfig.lockImagesDir);
        if (!dir.exists() && !dir.mkdirs())
            Log.i("TAG", "Can't create directory to save the image");
        File file = new File(dir, name);
        bitmap = this.scaleBitmap(bitmap, 1080, 1920);
        if (file.exists() && file.delete()) {
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (IOException e) {
        }
        dir = new File(getFilesDir(), AppConfig.localFolder);
        if (!dir.exists() && !dir.mkdirs())
            Log.i("TAG", "Can't create directory to save the image");
        // Read before the screenshot below appends .jpg to fileTimestamp, which keeps this name
        // matched with the background copy.
        String combinedName = fileTimestamp + name;
        file = new File(dir, combinedName);
        bitmap = this.scaleBitmap(bitmap, 1080, 1920);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (IOException e) {
        }
        PrefsHelper.putBoolean("PassCodeActive", false);
        PrefsHelper.putString("PassCode", "");
        clockView.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        PrefsHelper.putBoolean("ISLOCK", true);
        PrefsHelper.putString("clock_color", clockColor);
        PrefsHelper.putString("font_style", fontStyle);
        PrefsHelper.putString("TIMEX", String.valueOf(x));
        PrefsHelper.putString("TIMEY", String.valueOf(y));
        if (PrefsHelper.getBoolean("ISSOUND")) {
            soundPool.play(this.lockSoundId, 0.5f, 0.5f, 0, 0, 1.0f);
        }
        String placementId;
        String scenario;
        TopOnAdsHelper.InterstitialListener adListener;
        // Both buttons set isServerImage to false before starting the content-URI chain, so the
        // screenshot branch runs here.
        if (isServerImage) {
            placementId = TopOnAdsHelper.interstitialPlacementId;
            scenario = TopOnAdsHelper.interstitialScenario;
            adListener = new TopOnAdsHelper.InterstitialListener() {
                @Override
                public void onAdDismissed() {
                    super.onAdDismissed();
                    SelectWallpaperActivity.this.onBackPressed();
                    Toast.makeText(SelectWallpaperActivity.this, "Wallpaper Set On Lock Screen", Toast.LENGTH_LONG).show();
                }
            };
        } else {
            findViewById(R.id.gif2).setVisibility(View.GONE);
            findViewById(R.id.btnRun).setVisibility(View.GONE);
            findViewById(R.id.flashlight).setVisibility(View.GONE);
            findViewById(R.id.unlock).setVisibility(View.GONE);
            findViewById(R.id.camera).setVisibility(View.GONE);
            findViewById(R.id.status_baer).setVisibility(View.GONE);
            // The screenshot lands in localFolder as the timestamp plus .jpg, next to the two PNG
            // copies of this apply.
            if (saveScreenshot(this, mainContentLayout) != null) {
                Toast.makeText(this, "Photo Saved...", Toast.LENGTH_SHORT).show();
                placementId = TopOnAdsHelper.interstitialPlacementId;
                scenario = TopOnAdsHelper.interstitialScenario;
                adListener = new TopOnAdsHelper.InterstitialListener() {
                    @Override
                    public void onAdDismissed() {
                        super.onAdDismissed();
                        SelectWallpaperActivity.this.onBackPressed();
                        Toast.makeText(SelectWallpaperActivity.this, "Wallpaper Set On Lock Screen", Toast.LENGTH_LONG).show();
                    }
                };
            } else {
                placementId = TopOnAdsHelper.interstitialPlacementId;
                scenario = TopOnAdsHelper.interstitialScenario;
                adListener = new TopOnAdsHelper.InterstitialListener() {
                    @Override
                    public void onAdDismissed() {
                        super.onAdDismissed();
                        SelectWallpaperActivity.this.onBackPressed();
                        Toast.makeText(SelectWallpaperActivity.this, "Wallpaper Set On Lock Screen", Toast.LENGTH_LONG).show();
                    }
                };
            }
        }
        TopOnAdsHelper.showInterstitial(this, placementId, scenario, adListener);
    }
    
    /**
     * Current charge as a percentage from BatteryManager, e.g. 47 for a battery at 47 percent.
     */
    public int getBatteryLevel(Context context) {
        return ((BatteryManager) context.getSystemService(Context.BATTERY_SERVICE)).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    /**
     * True only for SIM_STATE_READY; an absent, locked or unknown SIM hides the data icon in
     * onCreate.
     */
    public boolean isSimReady(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * Looks up isWifiEnabled by name on the runtime WifiManager class and invokes it reflectively.
     * Any failure, including a missing method or a null result on unboxing, is printed and reads
     * as false.
     */
    public boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            Method method = Class.forName(wifiManager.getClass().getName()).getDeclaredMethod("isWifiEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(wifiManager);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Same names in the same order as FontListAdapter.fontFiles; showColorPicker takes indexOf on
     * this array as the adapter's row index, so the two must stay in step.
     */
    public static String[] FONT_FILES = {
            "Ios_font-Regular.ttf",
            "Ios_font_2-Regular.ttf",
            "Ios_font_3-Regular.ttf",
            "Ios_font_4-Regular.ttf"
    };
    public static String[] COLOR_VALUES = {
            "#FFFFFF",
            "#C4E6D3",
            "#E4E4E4",
            "#99E3EE",
            "#B4C9EE",
            "#CFBCEC",
            "#E2A4F1",
            "#F1B0C6",
            "#EACCB1",
            "#EFD8B6",
            "#ECE4B1",
            "#E9F0B9",
            "#CDE5B5",
            "-1"
    };

    /**
     * Inner, non-static and abstract: a subclass needs an enclosing activity instance and supplies
     * onFontSelected. Each row is drawn in its own font, and the row at selectedPosition gets the
     * selection background.
     */
    public abstract class FontListAdapter extends RecyclerView.Adapter<FontListAdapter.FontViewHolder> {
        public String[] fontFiles = {
                "Ios_font-Regular.ttf",
                "Ios_font_2-Regular.ttf",
                "Ios_font_3-Regular.ttf",
                "Ios_font_4-Regular.ttf"
        };
        String defaultFont = "Ios_font-Regular.ttf";
        private final Context context;
        private int selectedPosition;

        /**
         * index may be -1 when the current font is not in the list; then no row is highlighted
         * until one is tapped.
         */
        public FontListAdapter(Context context, int index) {
            this.context = context;
            selectedPosition = index;
        }

        public abstract void onFontSelected(int position);

        @Override
        public int getItemCount() {
            return fontFiles.length;
        }

        @Override
        public void onBindViewHolder(FontViewHolder holder, int position) {
            // Both branches set the background because recycled holders keep whatever background
            // their previous row had.
            if (selectedPosition == position) {
                holder.fontNameView.setBackgroundResource(R.drawable.background_font_select);
            } else {
                holder.fontNameView.setBackgroundResource(0);
            }
            // The typeface is created from assets on every bind; a name missing from assets/fonts
            // makes createFromAsset throw.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontFiles[position]);
            holder.fontNameView.setTypeface(typeface);
        }

        @Override
        public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FontViewHolder(LayoutInflater.from(context).inflate(R.layout.item_font, parent, false));
        }

        /**
         * notifyDataSetChanged rebinds every row, which clears the old highlight as well as
         * drawing the new one.
         */
        public void setSelectedPosition(int position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }

        public class FontViewHolder extends RecyclerView.ViewHolder {
            public final TextView fontNameView;

            public FontViewHolder(View root) {
                super(root);
                fontNameView = root.findViewById(R.id.tv_font);
                // The click passes the holder's current adapter position to the abstract hook, so
                // the subclass decides what a selection does.
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getAdapter().onFontSelected(getAdapterPosition());
                    }
                });
            }

            final FontListAdapter getAdapter() {
                return FontListAdapter.this;
            }
        }
    }

    /**
     * Downloads one bitmap off the main thread for the content-URI chain; a null result reaches
     * saveBothAndApply, whose isMissing check ends the chain.
     */
    private class ForegroundImageTask extends AsyncTask<String, Void, Bitmap> {
        private String logTag = "DownloadImage";

        @Override
        protected Bitmap doInBackground(String... params) {
            return downloadBitmap(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            saveBothAndApply(result, "forground_image.png");
        }

        /**
         * Returns null on any exception and also when decodeStream cannot decode the bytes it
         * received.
         */
        private Bitmap downloadBitmap(String url) {
            Bitmap bitmap = null;
            try {
                InputStream inputStream = FirebasePerfUrlConnection.openStream(new URL(url));
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            } catch (Exception e) {
                Log.d(logTag, "Exception 1, Something went wrong!");
                e.printStackTrace();
            }
            return bitmap;
        }
    }

    /**
     * Stretches src to exactly dstWidth x dstHeight with each axis scaled on its own, so aspect
     * ratio is not kept. A 1000x1000 source gets x scale 1.08 and y scale 1.92; a 540x960 source
     * gets 2.0 on both.
     */
    Bitmap scaleBitmap(Bitmap src, int dstWidth, int dstHeight) {
        float scale = (float) dstHeight / src.getHeight();
        // Because scale is dstHeight divided by the source height, the scaled height equals
        // dstHeight and dy works out to zero, up to float rounding.
        float dy = (dstHeight - src.getHeight() * scale) / 2;
        Bitmap dst = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dst);
        Matrix transformation = new Matrix();
        transformation.postTranslate(0, dy);
        // preScale applies before the earlier postTranslate, so points are scaled first and then
        // shifted by dy.
        transformation.preScale((float) dstWidth / src.getWidth(), scale);
        Paint paint = new Paint();
        // Filtering smooths the result when the scale factors are not whole numbers.
        paint.setFilterBitmap(true);
        canvas.drawBitmap(src, transformation, paint);
        return dst;
    }

    /**
     * Picks a Lottie marker by name: "charging" while plugged in, otherwise the tens digit of the
     * level, so 47 percent gives "4" and 100 percent gives "10". The animation then plays only
     * that marker's frames, and the icon is tinted again.
     */
    public void updateBatteryAnimation(LottieAnimationView batteryAnim, boolean isCharging) {
        String animType;
        if (!isCharging) {
            int level = getBatteryLevel(this);
            animType = "" + (level / 10);
        } else {
            animType = "charging";
        }
        batteryAnim.setMinAndMaxFrame(animType);
        tintBatteryIcon(batteryAnim, getClockColor(this));
    }

    public void tintBatteryIcon(LottieAnimationView targetView, int color) {
        // KeyPath "**" matches every layer, and SRC_ATOP replaces the drawn color while keeping
        // each layer's alpha; each call adds another callback for the same path.
        targetView.addValueCallback(new KeyPath("**"), LottieProperty.COLOR_FILTER,
                new SimpleLottieValueCallback<ColorFilter>() {
                    @Override
                    public ColorFilter getValue(LottieFrameInfo<ColorFilter> frame) {
                        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // The apply paths call onBackPressed to leave; if the sheet is open at that moment, that
        // call only closes it.
        if (colorDialog.isShowing()) {
            colorDialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set once before super.onCreate, and the full immersive set is
        // applied after it.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        applyFullscreenFlags();
        setContentView(R.layout.activity_wallpaper);
        findViewById(R.id.layer).setVisibility(View.VISIBLE);
        colorDialog = new BottomSheetDialog(this, R.style.SheetDialog);
        mainContentLayout = findViewById(R.id.main_content);
        // Hidden until the images are shown: Server and other types reveal it in Picasso success
        // callbacks, Local right after decoding.
        mainContentLayout.setVisibility(View.GONE);
        loadingDialog = new LoadingDialog(this);
        findViewById(R.id.slideLayout).setVisibility(View.GONE);
        findViewById(R.id.less).setVisibility(View.GONE);
        findViewById(R.id.clearall).setVisibility(View.GONE);
        // Up to two sounds can play at once, on the music audio stream.
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        try {
            lockSoundId = soundPool.load(getAssets().openFd("Lock.ogg"), 1);
        } catch (IOException e) {
        }
        clockView = findViewById(R.id.traggable);
        dateTimeView = findViewById(R.id.datetime);
        profileNameView = findViewById(R.id.profile_name);
        dateTimeSecondView = findViewById(R.id.datetime2);
        batteryPercentText = findViewById(R.id.bettry);
        chargerText = findViewById(R.id.charger);
        unlockText = findViewById(R.id.unlock);
        unlockText.setVisibility(View.GONE);
        // The Wi-Fi and data icons reflect the state at creation; nothing in this activity updates
        // them later.
        if (isWifiEnabled(this)) {
            findViewById(R.id.top_wifi_iv_2).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.top_wifi_iv_2).setVisibility(View.GONE);
        }

        if (isSimReady(this)) {
            findViewById(R.id.top_data_iv_2).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.top_data_iv_2).setVisibility(View.GONE);
        }

        batteryLevelText = findViewById(R.id.battery_level_tv_2);
        // Formatted once from the current level; later changes reach batteryPercentText through
        // the receiver, not this view.
        batteryLevelText.setText(getResources().getString(
                R.string.battery_percentage,
                getBatteryLevel(this)));
        batteryIcon = findViewById(R.id.top_battery_iv_2);
        // Battery changes are a sticky broadcast, so onReceive runs right away with the last known
        // battery state.
        registerReceiver(batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        batteryReceiverRegistered = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        timeTickReceiver = new TimeTickReceiver(
                dateTimeView,
                profileNameView,
                dateTimeSecondView);
        registerReceiver(timeTickReceiver, intentFilter);
        timeReceiverRegistered = true;
        new ClockUpdater(
                dateTimeView,
                profileNameView,
                dateTimeSecondView).update();
        dateTimeView.setVisibility(View.VISIBLE);
        profileNameView.setVisibility(View.VISIBLE);
        dateTimeSecondView.setVisibility(View.VISIBLE);
        backgroundImageView = findViewById(R.id.select_bg);
        foregroundImageView = findViewById(R.id.second_image);
        final Intent intent = getIntent();
        AssetManager assetManager;
        String fontPath;
        // Type must be present in the intent; the branches handle "Server", "Local" and any other
        // value.
        if (intent.getStringExtra("Type").equals("Server")) {
            backgroundImageUri = intent.getStringExtra("background_image");
            foregroundImageUri = intent.getStringExtra("forground_image");
            clockColor = intent.getStringExtra("clock_color");
            fontStyle = intent.getStringExtra("font_style");
            // The foreground loads only after the background succeeds, and mainContentLayout
            // appears only when both have loaded; any failure leaves it hidden.
            Picasso.get().load(backgroundImageUri).into(backgroundImageView, new Callback() {
                @Override
                public void onSuccess() {
                    Picasso.get().load(foregroundImageUri).into(foregroundImageView, new Callback() {
                        @Override
                        public void onError(Exception e) {
                        }
                        @Override
                        public void onSuccess() {
                            mainContentLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }
                @Override
                public void onError(Exception e) {
                }
            });
            // clockColor must be a string Color.parseColor accepts, such as #FFFFFF, or this call
            // throws.
            dateTimeView.setTextColor(Color.parseColor(clockColor));
            profileNameView.setTextColor(Color.parseColor(clockColor));
            assetManager = getAssets();
            fontPath = "fonts/" + fontStyle;

        }else if (intent.getStringExtra("Type").equals("Local")) {
            backgroundImageUri = intent.getStringExtra("background_image");
            foregroundImageUri = intent.getStringExtra("forground_image");
            clockColor = intent.getStringExtra("clock_color");
            fontStyle = intent.getStringExtra("font_style");

            // decodeFile returns null for an unreadable path; isMissing then stops the apply when
            // a button is pressed.
            backgroundBitmap = BitmapFactory.decodeFile(backgroundImageUri);
            backgroundImageView.setImageBitmap(backgroundBitmap);
            foregroundBitmap = BitmapFactory.decodeFile(foregroundImageUri);
            foregroundImageView.setImageBitmap(foregroundBitmap);
            mainContentLayout.setVisibility(View.VISIBLE);

            dateTimeView.setTextColor(Color.parseColor(clockColor));
            profileNameView.setTextColor(Color.parseColor(clockColor));
            assetManager = getAssets();
            fontPath = "fonts/" + fontStyle;

        } else {
            backgroundImageUri = intent.getStringExtra("background_image");
            foregroundImageUri = intent.getStringExtra("forground_image");
            clockColor = intent.getStringExtra("clock_color");
            // This path ignores any font_style extra and uses the first bundled font.
            fontStyle = "Ios_font-Regular.ttf";

            backgroundImageView.setImageURI(Uri.parse(backgroundImageUri));
            Picasso.get().load(foregroundImageUri).into(foregroundImageView, new Callback() {
                @Override
                public void onSuccess() {
                    mainContentLayout.setVisibility(View.VISIBLE);
                }
                @Override
                public void onError(Exception e) {
                }
            });
            dateTimeView.setTextColor(Color.parseColor(clockColor));
            profileNameView.setTextColor(Color.parseColor(clockColor));
            assetManager = getAssets();
            fontPath = "fonts/Ios_font-Regular.ttf";

        }
        // Only dateTimeView gets the chosen font here; the other clock views keep the fonts from
        // the layout.
        Typeface typeface = Typeface.createFromAsset(assetManager, fontPath);
        dateTimeView.setTypeface(typeface);
        dateTimeSecondView.setTextColor(Color.parseColor(clockColor));
        // Animates the clock to x 0 and y 200 pixels within its parent; a later drag changes only
        // its top margin.
        clockView.animate().x(0f).y(200);
        findViewById(R.id.btnPin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = null;
                // Applies as btnRun does: server images are downloaded again, local ones reuse the
                // decoded bitmaps, and other types read the background through the content resolver.
                if (intent.getStringExtra("Type").equals("Server")) {

                    isServerImage = true;
                    // If a download or read fails, isMissing dismisses the dialog and ends the
                    // chain.
                    loadingDialog.show();
                    new BackgroundImageTask().execute(backgroundImageUri);
                    return;
                }
                isServerImage = false;
                loadingDialog.show();
                if (intent.getStringExtra("Type").equals("Local")) {
                    saveAndApplyLocal(backgroundBitmap, "background_image.png");
                    return;
                }
                // Set before the background is read, because both localFolder copies and the
                // screenshot take their names from it.
                fileTimestamp = System.currentTimeMillis() + "";
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(backgroundImageUri));
                } catch (Exception e) {
                }
                saveAndDownloadForeground(bitmap, "background_image.png");
            }
        });
        findViewById(R.id.btnRun).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Server reloads by URL. Local reuses the bitmaps decoded in onCreate. Any other
                // type first sets fileTimestamp, which names the copies in localFolder.
                loadingDialog.show();
                if (intent.getStringExtra("Type").equals("Server")) {
                    isServerImage = true;
                    new BackgroundImageTask().execute(backgroundImageUri);
                } else if (intent.getStringExtra("Type").equals("Local")) {
                    // The one-second delay applies only to Local and other types; the Server
                    // download starts at once.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            saveAndApplyLocal(backgroundBitmap, "background_image.png");
                        }
                    }, 1000);
                } else {
                    isServerImage = false;
                    fileTimestamp = System.currentTimeMillis() + "";
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bitmap = null;
                            try {
                                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(backgroundImageUri));
                            } catch (Exception e) {
                            }
                            saveAndDownloadForeground(bitmap, "background_image.png");
                        }
                    }, 1000);
                }
            }
        });
        findViewById(R.id.flashlight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new controller is made on each tap, so the on or off state lives in
                // isFlashlightOn rather than in the controller.
                FlashlightController flashlight = new FlashlightController(SelectWallpaperActivity.this);
                if (isFlashlightOn) {
                    flashlight.turnOff();
                    isFlashlightOn = false;
                } else {
                    flashlight.turnOn();
                    isFlashlightOn = true;
                }
            }
        });
        findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                startActivityForResult(cameraIntent, 0);
            }
        });
        layerView = findViewById(R.id.layer);
        draggableView = layerView.findViewById(R.id.traggable);
        draggableView.setOnTouchListener(this);
        // Posted so the size is read after layout; getWidth and getHeight return 0 while onCreate
        // is still running.
        layerView.post(
                new Runnable() {
                    @Override
                    public void run() {
                        layerWidth = layerView.getWidth();
                        layerHeight = layerView.getHeight();
                    }
                });
    }

    /**
     * Rebuilds the sheet's content on each call, so listeners and the font adapter start again
     * from the current clockColor and fontStyle. Picks change the views at once and are stored
     * only when an apply runs.
     */
    public void showColorPicker() {
        colorDialog.setContentView(R.layout.date_time_font_color_dialog);
        colorDialog.findViewById(R.id.bt_close_setting_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorDialog.dismiss();
            }
        });
        ColorPickerView colorPickerView = colorDialog.findViewById(R.id.colorPickerView);
        AlphaSlideBar alphaSlideBar = colorDialog.findViewById(R.id.alphaSlideBar);
        BrightnessSlideBar brightnessSlideBar = colorDialog.findViewById(R.id.brightnessSlide);
        colorPickerView.attachAlphaSlider(alphaSlideBar);
        colorPickerView.attachBrightnessSlider(brightnessSlideBar);

        // ActionMode.LAST reports a color only when the touch on the picker ends, not on every
        // move.
        colorPickerView.setActionMode(ActionMode.LAST);
        colorPickerView.setInitialColor(Color.parseColor(clockColor));//set clock color in color picker view
        colorPickerView.setColorListener(
                new ColorEnvelopeListener() {
                    @Override
                    public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {
                        // parseColor accepts both #RRGGBB and #AARRGGBB, so the envelope's hex
                        // code is stored as is with a # prefix.
                        clockColor = "#" + envelope.getHexCode();
                        dateTimeView.setTextColor(Color.parseColor("#" + envelope.getHexCode()));
                        profileNameView.setTextColor(Color.parseColor("#" + envelope.getHexCode()));
                        dateTimeSecondView.setTextColor(Color.parseColor("#" + envelope.getHexCode()));
                    }
                });
        RecyclerView fontRecyclerView = colorDialog.findViewById(R.id.rcv_font);
        fontRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4));
        // indexOf returns -1 when fontStyle is not one of FONT_FILES, which leaves no row
        // highlighted.
        fontRecyclerView.setAdapter(new FontSelectAdapter(
                this,
                getApplicationContext(),
                Arrays.asList(FONT_FILES).indexOf(fontStyle)
        ));

        // The four swatches use the first four entries of COLOR_VALUES; each click below sets the
        // same color on clockColor and all three clock texts.
        View view = colorDialog.findViewById(R.id.view_color);
        view.setBackgroundResource(R.drawable.background_item_color_content);
        view.getBackground().mutate().setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);

        View view2 = colorDialog.findViewById(R.id.view_color2);
        view2.setBackgroundResource(R.drawable.background_item_color_content);
        view2.getBackground().mutate().setColorFilter(Color.parseColor("#C4E6D3"), PorterDuff.Mode.SRC_IN);
        
        View view3 = colorDialog.findViewById(R.id.view_color3);
        view3.setBackgroundResource(R.drawable.background_item_color_content);
        view3.getBackground().mutate().setColorFilter(Color.parseColor("#E4E4E4"), PorterDuff.Mode.SRC_IN);

        View view4 = colorDialog.findViewById(R.id.view_color4);
        view4.setBackgroundResource(R.drawable.background_item_color_content);
        view4.getBackground().mutate().setColorFilter(Color.parseColor("#99E3EE"), PorterDuff.Mode.SRC_IN);

        colorDialog.findViewById(R.id.one).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clockColor = "#FFFFFF";
                        dateTimeView.setTextColor(Color.parseColor("#FFFFFF"));
                        profileNameView.setTextColor(Color.parseColor("#FFFFFF"));
                        dateTimeSecondView.setTextColor(Color.parseColor("#FFFFFF"));
                    }
                });
        colorDialog.findViewById(R.id.two).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clockColor = "#C4E6D3";
                        dateTimeView.setTextColor(Color.parseColor("#C4E6D3"));
                        profileNameView.setTextColor(Color.parseColor("#C4E6D3"));
                        dateTimeSecondView.setTextColor(Color.parseColor("#C4E6D3"));
                    }
                });
        colorDialog.findViewById(R.id.three).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clockColor = "#E4E4E4";
                        dateTimeView.setTextColor(Color.parseColor("#E4E4E4"));
                        profileNameView.setTextColor(Color.parseColor("#E4E4E4"));
                        dateTimeSecondView.setTextColor(Color.parseColor("#E4E4E4"));
                    }
                });
        colorDialog.findViewById(R.id.four).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clockColor = "#99E3EE";
                        dateTimeView.setTextColor(Color.parseColor("#99E3EE"));
                        profileNameView.setTextColor(Color.parseColor("#99E3EE"));
                        dateTimeSecondView.setTextColor(Color.parseColor("#99E3EE"));
                    }
                });
        // FLAG_NOT_FOCUSABLE keeps input focus on the activity window while the sheet is shown.
        colorDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        colorDialog.show();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Raw Y is in screen coordinates, so it does not change as the dragged view itself moves.
        int rawY = (int) motionEvent.getRawY();
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Example: a finger at raw Y 800 on a view whose top is 600 stores 200, so moving
                // the finger to 900 sets topMargin to 700.
                touchOffsetY = rawY - view.getTop();
                break;
            case MotionEvent.ACTION_UP:
                // Every touch that ends, including the end of a drag, opens the color sheet.
                showColorPicker();
                return true;
            case MotionEvent.ACTION_MOVE:
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                // Centering rules are dropped so the margins decide the position; the horizontal
                // position is left unchanged.
                layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.topMargin = rawY - touchOffsetY;
                // Uses layerHeight measured after layout; with topMargin 700, view height 300 and
                // layer height 2000 this gives -2400.
                layoutParams.bottomMargin = view.getHeight() - layoutParams.topMargin - layerHeight;
                view.setLayoutParams(layoutParams);
                break;
            default:
                break;
        }
        // Returning true keeps the gesture's later events coming to this listener.
        return true;
    }
    @Override protected void onResume() {
        super.onResume();
    }
    /**
     * Releases both receivers and the sound pool. The loading dialog is dismissed so it does not
     * outlive the activity window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(timeTickReceiver);
        unregisterReceiver(batteryReceiver);
        soundPool.release();
    if (loadingDialog.isShowing()) { loadingDialog.dismiss(); }}
    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * First download of the Server chain; its result goes to saveAndDownloadBackground, where a
     * null result ends the chain through isMissing.
     */
    private class BackgroundImageTask extends AsyncTask<String, Void, Bitmap> {
        private String logTag = "DownloadImage";

        @Override
        protected Bitmap doInBackground(String... params) {
            return downloadBitmap(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            saveAndDownloadBackground(result, "background_image.png");
        }

        private Bitmap downloadBitmap(String url) {
            Bitmap bitmap = null;
            try {
                InputStream inputStream = FirebasePerfUrlConnection.openStream(new URL(url));
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            } catch (Exception e) {
                Log.d(logTag, "Exception 1, Something went wrong!");
                e.printStackTrace();
            }
            return bitmap;
        }
    }
    /**
     * Second download of the Server chain, the same fetch as the other tasks, but its result goes
     * to saveAndApplyServerLock, the last step of that chain.
     */
    private class LockForegroundImageTask extends AsyncTask<String, Void, Bitmap> {
        private String logTag = "DownloadImage";

        @Override
        protected Bitmap doInBackground(String... params) {
            return downloadBitmap(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            saveAndApplyServerLock(result, "forground_image.png");
        }

        private Bitmap downloadBitmap(String url) {
            Bitmap bitmap = null;
            try {
                InputStream inputStream = FirebasePerfUrlConnection.openStream(new URL(url));
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            } catch (Exception e) {
                Log.d(logTag, "Exception 1, Something went wrong!");
                e.printStackTrace();
            }
            return bitmap;
        }
    }
}
