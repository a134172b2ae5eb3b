/*
 * Runs a full-screen lock screen as an accessibility overlay window. onServiceConnected builds the
 * window, binds its views, registers the time, battery and notification receivers, and starts
 * listening to call state. When the screen turns off, or a call ends, the overlay is shown again
 * and updateLockScreen reloads wallpapers, clock style, status icons and notifications and wires
 * the unlock controls. The slide, an upward fling, the camera button, a notification tap and a
 * correct four-digit passcode all unlock through hideLockScreen. Notification data arrives by
 * broadcast, and refreshNotifications groups the shared AppConfig.notifications list by package
 * for the adapter.
 */
package com.renvevia.os16.services;

import android.accessibilityservice.AccessibilityService;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.notifications.ui.AppNotificationAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;
import com.renvevia.os16.R;
import com.renvevia.os16.receiver.StartLockscreenReceiver;
import com.renvevia.os16.simpleclasses.PassCodeView;
import com.renvevia.os16.slideLayout.SlideLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import model.NotificationGroup;
import model.NotificationItem;

import receivers.TimeTickReceiver;

import utils.AppConfig;
import utils.ChargingChecker;
import utils.ClockUpdater;
import utils.ExpandHelper;
import utils.FlashlightController;
import utils.PrefsHelper;

import slider.SlideDirection;
import slider.SlideListener;
import slider.SlideRenderer;
import slider.Slider;

/**
 * The overlay view tree lives in this service's window for the whole life of the service; locking
 * and unlocking only change the root layer's alpha and visibility, never add or remove the window.
 */
public  class GlobalActionBarService extends AccessibilityService {

    /**
     * Inflated once in onServiceConnected and added to the window there; onDestroy removes it, so
     * it must be non-null before teardown.
     */
    private View rootView = null;
    private LayoutInflater inflater = null;
    private GestureDetector gestureDetector;
    /**
     * Root layer of the overlay: hideLockScreen fades it to alpha 0 and then sets it GONE, and
     * each re-lock path sets alpha back to 1 before making it VISIBLE.
     */
    RelativeLayout layerView;
    private boolean pendingAction = false;
    private boolean dismissed = false;
    public String placeholderText = "lodfff";
    ImageView mainImage,secondImage;

    int unlockSoundId;

    /**
     * Cached copy of the "PassCodeActive" preference, refreshed in onServiceConnected and in each
     * updateLockScreen; the slide, camera and notification handlers read it to decide whether to
     * show the keypad before unlocking.
     */
    boolean passCodeActive = false;
    boolean charging = false;
    WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;
    SlideLayout slideLayout;
    RelativeLayout clockView;

    FrameLayout passCodeView;
    PassCodeView passCodeInput;
    RelativeLayout lockView;
    File backgroundFile;
    File foregroundFile;
    ImageView selectBg;
    TextView dateTimeText;
    TextView profileNameText;
    TextView dateTime2Text;
    TextView chargerText;
    TextView batteryText;
    TextView batteryLevelText;
    RelativeLayout cameraButton;
    RelativeLayout flashlightButton;
    SoundPool soundPool;
    /**
     * Content intent of a notification tapped while the passcode is on; it is sent after the
     * correct code is typed and cleared to null on each re-lock.
     */
    PendingIntent pendingIntent = null;
    /**
     * Set when the camera button is tapped under a passcode, so a correct code then opens the
     * camera before unlocking; cleared on each re-lock.
     */
    boolean cameraPending = false;
    CardView homeCard;
    RecyclerView notificationList;

    private AppNotificationAdapter notificationAdapter;
    private ScreenReceiver screenReceiver;
    /**
     * The only record of the torch state: each click builds a fresh FlashlightController, so this
     * flag alone decides whether the next click turns it on or off.
     */
    boolean flashlightOn;
    /**
     * Holds one item per package name seen; refreshNotifications adds to it but does not clear it,
     * so a package stays here after its notifications are gone.
     */
    ArrayList<NotificationItem> uniqueNotifications = new ArrayList<>();
    /**
     * Same list instance the adapter was built with; refreshNotifications clears and refills it in
     * place, then notifies the adapter.
     */
    ArrayList<NotificationGroup> groupedNotifications = new ArrayList<NotificationGroup>();
    /**
     * Tracks the "Show more"/"Show less" toggle; re-lock resets it to false.
     */
    boolean notificationsExpanded = false;
    private LottieAnimationView batteryIcon;
    FrameLayout frameContainer;

    private TimeTickReceiver timeReceiver;
    private boolean timeReceiverRegistered;
    private boolean ready;

    private NotificationReceiver notificationReceiver;

    /**
     * Passes raw touches on the root layer to gestureDetector, which is created in
     * onServiceConnected before this listener is attached.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    };

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate() {
        // Only the screen receiver is registered here; the other receivers and the window are set
        // up in onServiceConnected.
        super.onCreate();


        screenReceiver=new ScreenReceiver();
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Both actions go to one receiver; ScreenReceiver acts only on ACTION_SCREEN_OFF.
        registerReceiver(screenReceiver, screenFilter);

    }
    /**
     * Reacts to call state so the lock screen steps aside while a call rings and comes back once
     * the phone is idle again.
     */
    public PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            switch (state) {
                //when Idle i.e no call
                case TelephonyManager.CALL_STATE_IDLE:

                    // Re-initialises the preference helper before reading, since this callback can
                    // run at any time after the service starts.
                    PrefsHelper.init(GlobalActionBarService.this);
                    // "ISLOCK" gates the whole re-lock path; with it off, the end of a call leaves
                    // the overlay as it is.
                    if (PrefsHelper.getBoolean("ISLOCK")) {


                        // Re-applies immersive flags so the status and navigation bars stay hidden
                        // while the lock screen is back.
                        layerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);



                        // Resets the same state the screen-off path resets: no pending
                        // notification or camera launch, list collapsed, keypad emptied and
                        // hidden, main lock view shown.
                        pendingIntent = null;
                        cameraPending = false;
                        notificationsExpanded = false;
                        passCodeInput.reset();
                        passCodeView.setVisibility(View.GONE);
                        lockView.setVisibility(View.VISIBLE);

                        // Alpha must return to 1 here because hideLockScreen leaves the layer at
                        // alpha 0; making it VISIBLE alone would show nothing.
                        layerView.setAlpha(1f);
                        layerView.setVisibility(View.VISIBLE);


                        // Reloads wallpaper, clock, status and notifications and rewires the
                        // controls for this new lock session.
                        updateLockScreen();

                    }
                    break;

                //when ringing
                case TelephonyManager.CALL_STATE_RINGING:

                    PrefsHelper.init(GlobalActionBarService.this);


                    // Tells other parts of the app that a call is ringing; the broadcast is sent
                    // whether or not the lock is enabled.
                    Intent hide = new Intent("com.lock.call");

                    sendBroadcast(hide);

                    if (PrefsHelper.getBoolean("ISLOCK")) {



                        // Hides the overlay outright, without the fade or feedback of
                        // hideLockScreen, so the incoming call screen can be seen and answered.
                        layerView.setVisibility(View.GONE);

                    }
                    break;
                //when Off hook i.e in call
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    break;
            }
        }


    };
    /**
     * Refreshes everything the lock screen shows and rebinds its listeners. It runs on each
     * re-lock, not on first connection, so the camera, flashlight, passcode, clear-all, expand and
     * slide handlers are attached once the screen first turns off or a call ends. Re-running it is
     * harmless for listeners because each setter replaces the earlier listener rather than adding
     * another.
     */
    private void updateLockScreen() {



        // Asks the notification listener side for its current list; the answer comes back as a
        // broadcast to NotificationReceiver, which calls refreshNotifications.
        Intent commandIntent = new Intent("com.renvevia.os16.NOTIFICATION_LISTENER_SERVICE_EXAMPLE");
        commandIntent.setPackage(getPackageName());
        commandIntent.putExtra("command", "list");

        sendBroadcast(commandIntent);


        try {
            // Both saved images must exist; if either one is missing, all three views fall back to
            // the bundled drawables.
            if (backgroundFile.exists() && foregroundFile.exists()) {

                FileInputStream fin = null;
                FileInputStream fin2 = null;


                fin = new FileInputStream(backgroundFile);
                fin2 = new FileInputStream(foregroundFile);

                Bitmap bitmap = BitmapFactory.decodeStream(fin);
                Bitmap bitmap2 = BitmapFactory.decodeStream(fin2);

                fin.close();
                fin2.close();

                // The background bitmap is shown twice, in selectBg and mainImage, while the
                // foreground image goes to secondImage.
                selectBg.setImageBitmap(bitmap);
                secondImage.setImageBitmap(bitmap2);
                mainImage.setImageBitmap(bitmap);

            } else {

                selectBg.setBackgroundResource(R.drawable.bg);
                secondImage.setBackgroundResource(R.drawable.girls);
                mainImage.setBackgroundResource(R.drawable.bg);

            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // TIMEX and TIMEY are stored as text and must hold whole numbers, since Integer.parseInt
        // throws NumberFormatException on anything else.
        int x = Integer.parseInt(PrefsHelper.getString("TIMEX"));
        int y = Integer.parseInt(PrefsHelper.getString("TIMEY"));

        // Moves the clock block to the saved position; for example TIMEX "120" and TIMEY "300" put
        // its top-left corner at x=120, y=300 pixels in its parent.
        clockView.animate().x(x).y(y);
        String colorCode = PrefsHelper.getString("clock_color");
        String font = PrefsHelper.getString("font_style");
        // Color.parseColor accepts "#RRGGBB", "#AARRGGBB" or a known colour name and throws
        // IllegalArgumentException for anything else, so the saved clock colour must be in one of
        // those forms.
        dateTimeText.setTextColor(Color.parseColor(colorCode));
        profileNameText.setTextColor(Color.parseColor(colorCode));
        dateTime2Text.setTextColor(Color.parseColor(colorCode));

        // Loads the chosen font from assets/fonts; only the main date/time text takes it, while
        // the other two clock texts keep their layout font.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/" + font);
        dateTimeText.setTypeface(typeface);

        // Fills the battery percentage string resource with the current capacity read from
        // BatteryManager.
        batteryLevelText.setText(getResources().getString(R.string.battery_percentage, getBatteryLevel(GlobalActionBarService.this)));


        // Shows the Wi-Fi icon only when isWifiEnabled reports true, which includes the case where
        // reading the state fails and returns false.
        if (isWifiEnabled(GlobalActionBarService.this)) {
            rootView.findViewById(R.id.top_wifi_iv_2).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.top_wifi_iv_2).setVisibility(View.GONE);
        }

        // The data icon follows SIM state only: it shows whenever the SIM is ready, whether or not
        // mobile data is connected.
        if (isSimReady(GlobalActionBarService.this)) {
            rootView.findViewById(R.id.top_data_iv_2).setVisibility(View.VISIBLE);
        } else {

            rootView.findViewById(R.id.top_data_iv_2).setVisibility(View.GONE);
        }
        if (PrefsHelper.getBoolean("PassCodeActive")) {
            passCodeActive = true;
        } else {
            passCodeActive = false;
        }


        // With a passcode set, the camera opens only after the code is right; otherwise it opens
        // at once and the lock screen fades away.
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (passCodeActive) {


                    // Remembered so the passcode listener knows to launch the camera once the code
                    // matches.
                    cameraPending = true;
                    passCodeView.setVisibility(View.VISIBLE);
                    lockView.setVisibility(View.GONE);
                } else {

                    Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // NEW_TASK is needed because the activity is started from a service context
                    // rather than from an activity.
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(intent1);
                    hideLockScreen();
                }


            }
        });


        flashlightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new controller is made on each click; the on/off decision comes from
                // flashlightOn, not from the controller.
                FlashlightController flashlightController = new FlashlightController(GlobalActionBarService.this);

                if (flashlightOn) {
                    flashlightController.turnOff();
                    flashlightOn = false;
                } else {
                    flashlightController.turnOn();
                    flashlightOn = true;
                }
            }
        });

        passCodeInput.setOnTextChangeListener(new PassCodeView.OnTextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                // The code is checked only once four characters are entered; shorter input is
                // ignored until then.
                if (text.length() == 4) {


                    // Compares with the stored "PassCode" preference; a mismatch flags the error
                    // and empties the field for another try.
                    if (text.equals(PrefsHelper.getString("PassCode"))) {
                        // A notification tapped before the keypad takes priority over a pending
                        // camera launch; both leave the lock screen through hideLockScreen.
                        if (pendingIntent != null) {

                            try {
                                pendingIntent.send();
                                hideLockScreen();
                            } catch (Exception enn) {
                                // The code was right, so the lock opens even if the notification cannot.
                                hideLockScreen();
                            }
                        } else {
                            // Only a camera tap sets cameraPending, so a plain slide unlock just
                            // hides the lock screen here.
                            if (cameraPending) {
                                Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                startActivity(intent1);
                            }
                            hideLockScreen();
                        }
                    } else {
                        passCodeInput.setError(true);
                        passCodeInput.reset();
                    }
                }


            }
        });


        // Asks the notification listener side to clear all notifications; the list on screen
        // updates when the new list is broadcast back.
        RelativeLayout clearAll = rootView.findViewById(R.id.clearall);
        clearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent commandIntent = new Intent("com.renvevia.os16.NOTIFICATION_LISTENER_SERVICE_EXAMPLE");
                commandIntent.setPackage(getPackageName());
                commandIntent.putExtra("command", "clearall");
                sendBroadcast(commandIntent);
            }
        });


        RelativeLayout less = rootView.findViewById(R.id.less);
        ImageView icon = rootView.findViewById(R.id.icon);
        TextView textView = rootView.findViewById(R.id.status);

        // Flips between the collapsed and expanded notification list, updating the label and arrow
        // icon to match the new state.
        less.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (notificationsExpanded) {
                    notificationsExpanded = false;
                    textView.setText("Show more");
                    // Clears the old background before setting the arrow drawable for the new
                    // state.
                    icon.setBackgroundResource(0);
                    icon.setBackgroundResource(R.drawable.ic_baseline_arrow_downward_24);
                    ExpandHelper.collapse(notificationList);


                } else {
                    notificationsExpanded = true;
                    textView.setText("Show less");

                    icon.setBackgroundResource(0);
                    icon.setBackgroundResource(R.drawable.ic_baseline_arrow_upward_24);
                    ExpandHelper.expand(notificationList);
                }
            }
        });

        TextView tvHeader = rootView.findViewById(R.id.tvHeader);


        tvHeader.setVisibility(View.VISIBLE);


        // With "ISNOTIFICATION" off, the list, its header and both controls are hidden, and
        // refreshNotifications is not called from here.
        if (PrefsHelper.getBoolean("ISNOTIFICATION")) {
            refreshNotifications();
            notificationList.setVisibility(View.VISIBLE);
            clearAll.setVisibility(View.VISIBLE);
            less.setVisibility(View.VISIBLE);

            tvHeader.setVisibility(View.VISIBLE);
        } else {
            notificationList.setVisibility(View.GONE);
            clearAll.setVisibility(View.GONE);
            less.setVisibility(View.GONE);

            tvHeader.setVisibility(View.GONE);

        }

        // The slider works in the inverse direction and tracks the child with id viewHomeClick.
        slideLayout.setRenderer(new SlideRenderer());
        slideLayout.setSlider(new Slider(SlideDirection.INVERSE));

        slideLayout.setChildId(R.id.viewHomeClick);
        slideLayout.setSlideListener(new SlideListener() {
            @Override
            public void onSlideStart(SlideLayout slideLayout) {

            }

            @Override
            public void onSlideFinished(SlideLayout slideLayout, boolean isCompleted) {
                // Only a completed slide acts; a slide released early changes nothing beyond the
                // card's alpha from the progress callback.
                if (isCompleted) {
                    if (passCodeActive) {
                        passCodeView.setVisibility(View.VISIBLE);
                        lockView.setVisibility(View.GONE);
                    } else {
                        hideLockScreen();
                    }
                }
            }

            @Override
            public void onSlideProgress(SlideLayout slideLayout, float percent) {
                // Fades the home card as the slide goes on; for example at 0.25 progress its alpha
                // is 0.75, and at 1 it is fully clear.
                homeCard.setAlpha(1 - percent);

            }
        });


    }

    /**
     * Fades the root layer out over 300 ms and, once the fade ends, gives a short vibration, plays
     * the unlock sound if enabled, and sets the layer GONE. Every unlock path goes through here,
     * and re-lock paths undo it by setting alpha to 1 and visibility to VISIBLE.
     */
    public void hideLockScreen() {
        // animate() returns the view's single ViewPropertyAnimator, so this setListener replaces
        // any listener set by an earlier call.
        layerView.animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                //check whether has the vibrator or not
                if (v != null && v.hasVibrator()) {
                    // A 50 ms pulse to confirm the unlock.
                    v.vibrate(50);
                }
                // Plays at half volume on both channels, once, at normal rate, only when "ISSOUND"
                // is on.
                if (PrefsHelper.getBoolean("ISSOUND")) {
                    soundPool.play(unlockSoundId, 0.5f, 0.5f, 0, 0, 1.0f);
                }

                // Hiding the layer after the fade stops the invisible overlay from catching
                // touches.
                layerView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Turns touches on the root layer into gestures; only a vertical upward fling has an effect,
     * while the other callbacks just log and report the event as handled.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.i("TAG", "onDoubleTap: ");
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            Log.d("TAG", "onDown: ");
            // Returning true from onDown is what lets the detector keep receiving the rest of the
            // gesture, so fling can be reported.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            Log.i("TAG", "Can't create directory to save the image");
            boolean result = false;
            try {
                // Differences run from the start to the end of the fling; for example a start at
                // y=1500 and an end at y=900 gives diffY=-600, an upward fling.
                float diffY = event2.getY() - event1.getY();
                float diffX = event2.getX() - event1.getX();
                // A mostly horizontal fling is reported as handled but does nothing.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > -15 && Math.abs(velocityX) > 0) {

                        result = true;
                    }
                } else if (Math.abs(diffY) > -15 && Math.abs(velocityY) > 0) {
                    // A downward fling (positive diffY) does nothing; an upward one unlocks
                    // through hideLockScreen.
                    if (diffY > 0) {

                    } else {
                        hideLockScreen();
                    }
                    result = true;
                }


            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Log.i("TAG", "onScroll: ");
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.i("TAG", "onSingleTapConfirmed: ");
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            Log.i("TAG", "onLongPress: ");
        }
    }

    /**
     * Reads an int colour from default shared preferences under "DATE_TIME_COLOR", falling back to
     * the date_text colour resource when none is stored.
     */
    public static int getDateTimeColor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("DATE_TIME_COLOR", context.getResources().getColor(R.color.date_text));
    }

    /**
     * Returns the remaining charge as a percentage from BatteryManager, normally 0 to 100.
     */
    public int getBatteryLevel(Context context) {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }
    public boolean isSimReady(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);

        // Only SIM_STATE_READY counts; absent, locked or any other state gives false.
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            return true;
        } else {
            return false;
        }
    }



    /**
     * Looks up the "isWifiEnabled" method by name on the runtime class of the Wi-Fi manager and
     * invokes it; any exception during lookup or call is logged and gives false.
     */
    public boolean isWifiEnabled(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(WIFI_SERVICE);
        try {
            Method wifiEnabled = Class.forName(wifi.getClass().getName()).getDeclaredMethod("isWifiEnabled");
            wifiEnabled.setAccessible(true);
            return (Boolean) wifiEnabled.invoke(wifi);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Updates the battery text and charger icon; the battery action is sticky, so registering for
     * it delivers the current state at once.
     */
    public  BroadcastReceiver batteryReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses 0 when the intent carries no "level" extra, so the text then reads "0%".
            int level = intent.getIntExtra("level", 0);
            batteryText.setText(Integer.toString(level) + "%");
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {

                // Plugged-in state comes from ChargingChecker, not from this intent; it picks both
                // the charger icon and the Lottie segment.
                if (ChargingChecker.isPluggedIn(context)) {
                    chargerText.setBackgroundResource(R.drawable.battery_plugin);
                    charging = true;
                    updateBatteryAnimation(batteryIcon, charging);

                } else {
                    chargerText.setBackgroundResource(R.drawable.charger);
                    charging = false;
                    updateBatteryAnimation(batteryIcon, charging);


                }

            }
        }
    };

    /**
     * Rebuilds groupedNotifications from AppConfig.notifications in two passes: the first adds any
     * package not yet in uniqueNotifications, the second builds one group per known package with
     * copies of its current notifications. A package with no current notifications gets count 0
     * and is left out. For example, two mail items and one chat item give a mail group with count
     * "2" and a chat group with count "1".
     */
    public void refreshNotifications() {
        // Linear search by package name keeps one entry per package; this makes the pass quadratic
        // in the number of notifications.
        for (int i = 0; i < AppConfig.notifications.size(); i++) {
            boolean isExists = false;
            for (int j = 0; j < uniqueNotifications.size(); j++) {
                if (uniqueNotifications.get(j).packageName.equals(AppConfig.notifications.get(i).packageName)) {
                    isExists = true;
                    break;
                }
            }
            if (!isExists) {
                uniqueNotifications.add(AppConfig.notifications.get(i));
            }


        }
        // Cleared in place so the adapter, which holds this same list, sees the new contents.
        groupedNotifications.clear();

        if (uniqueNotifications.size() > 0) {
            for (int i = 0; i < uniqueNotifications.size(); i++) {
                NotificationGroup notificationGroup = new NotificationGroup();
                notificationGroup.packageName = uniqueNotifications.get(i).packageName;

                ArrayList<NotificationItem> items = new ArrayList<>();
                int count = 0;
                for (int j = 0; j < AppConfig.notifications.size(); j++) {


                    // Items keep their order in AppConfig.notifications within each group.
                    if (AppConfig.notifications.get(j).packageName.equals(uniqueNotifications.get(i).packageName)) {


                        count = count + 1;


                        // Each group gets its own NotificationItem copies, field by field, rather
                        // than the shared entries.
                        NotificationItem notificationItem = new NotificationItem();
                        notificationItem.contentIntent = AppConfig.notifications.get(j).contentIntent;
                        notificationItem.key = AppConfig.notifications.get(j).key;
                        notificationItem.text = AppConfig.notifications.get(j).text;
                        notificationItem.title = AppConfig.notifications.get(j).title;
                        notificationItem.subText = AppConfig.notifications.get(j).subText;
                        notificationItem.postTime = AppConfig.notifications.get(j).postTime;
                        notificationItem.packageName = AppConfig.notifications.get(j).packageName;
                        notificationItem.icon = AppConfig.notifications.get(j).icon;

                        items.add(notificationItem);


                    }
                }
                // Count is kept as text; three matching items give "3".
                notificationGroup.count = "" + count;

                // Skips packages whose notifications have all gone, since uniqueNotifications is
                // never pruned.
                if (count != 0) {
                    notificationGroup.notifications = items;
                    groupedNotifications.add(notificationGroup);
                }

            }


        }

        // A full refresh is signalled because groups can be added, removed or reordered in one
        // pass.
        notificationAdapter.notifyDataSetChanged();
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {

    }

    /**
     * Unregisters all four receivers, stops call-state updates and removes the overlay window; the
     * receivers and views it touches are created in onCreate and onServiceConnected, so both must
     * have run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(screenReceiver);
        unregisterReceiver(timeReceiver);
        unregisterReceiver(notificationReceiver);
        unregisterReceiver(batteryReceiver);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        windowManager.removeView(rootView);
        soundPool.release();
    }

    /**
     * Sets up everything the lock screen needs once the system connects the service: gesture
     * detection, notification and time and battery receivers, the unlock sound, call-state
     * listening, the overlay window and its views, and the notification list. The lock screen is
     * not shown in its locked state here; that happens on the first screen-off or end of a call.
     */
    @Override
    protected void onServiceConnected() {
        // Must exist before any touch reaches touchListener, which calls it without a null check.
        gestureDetector = new GestureDetector(this, new GestureListener());
        notificationReceiver=new NotificationReceiver();
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("com.renvevia.os16.NOTIFICATION_LISTENER_EXAMPLE");
        // From Android 13 a dynamically registered receiver must declare whether it is exported;
        // this one takes only in-app broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(notificationReceiver, filter1, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(notificationReceiver, filter1);
        }

        // Up to two sounds can play at once on the music stream.
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        try {
            // If the asset cannot be opened, unlockSoundId stays at its default and loading the
            // sound is skipped.
            AssetFileDescriptor afd = getAssets().openFd("Unlock.ogg");
            unlockSoundId = soundPool.load(afd, 1);
        } catch (IOException e) {
            // can't find the sound

        }

        PrefsHelper.init(this);


        // Call-state events go to phoneStateListener until onDestroy sets LISTEN_NONE.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        frameContainer = new FrameLayout(this);



        layoutParams = new WindowManager.LayoutParams();


        // This window type lets an accessibility service draw over other apps without a separate
        // overlay permission.
        layoutParams.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;

        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;



        // Neither the not-focusable nor the not-touchable flag is set, so the full-screen overlay
        // takes focus and all touches while visible.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;


        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        // From Android P the overlay may extend into the display cutout on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

        layoutParams.gravity = Gravity.TOP;

        if (inflater == null) {
            inflater = (LayoutInflater) getBaseContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);


        }

        // The inflated tree is reused if it already exists, so a repeated connection does not
        // build a second one.
        if(rootView==null){
            rootView= inflater.inflate(R.layout.activity_wallpaper, null);
        }
        RelativeLayout tvLayout = rootView.findViewById(R.id.layer);

        // Requests immersive sticky mode so the bars stay hidden and return hidden after a swipe
        // reveals them.
        tvLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // The window must be added before the views below are looked up and changed.
        windowManager.addView(rootView, layoutParams);


        layerView = rootView.findViewById(R.id.layer);
        // Touches that no control takes go to the gesture detector, where an upward fling unlocks.
        layerView.setOnTouchListener(touchListener);

        secondImage = rootView.findViewById(R.id.second_image);
        selectBg = rootView.findViewById(R.id.select_bg);
        mainImage = rootView.findViewById(R.id.main);
        homeCard = rootView.findViewById(R.id.btnHomeCard);
        slideLayout = rootView.findViewById(R.id.slideLayout);
        Button run=rootView.findViewById(R.id.btnRun);
        run.setVisibility(View.GONE);
        rootView.findViewById(R.id.btnPin).setVisibility(View.GONE);

        // Saved lock images live in a subfolder of internal storage; updateLockScreen checks both
        // files before decoding.
        File file = new File(getFilesDir(), AppConfig.lockImagesDir);
        backgroundFile = new File(file, "background_image.png");
        foregroundFile = new File(file, "forground_image.png");

        passCodeView = rootView.findViewById(R.id.viewPass);
        lockView = rootView.findViewById(R.id.lockView);

        // The keypad starts hidden; slide, camera and notification taps reveal it when a passcode
        // is set.
        passCodeView.setVisibility(View.GONE);

        batteryText = rootView.findViewById(R.id.bettry);
        chargerText = rootView.findViewById(R.id.charger);
        batteryLevelText = rootView.findViewById(R.id.battery_level_tv_2);
        batteryIcon = rootView.findViewById(R.id.top_battery_iv_2);
        flashlightButton = rootView.findViewById(R.id.flashlight);
        cameraButton = rootView.findViewById(R.id.camera);
        clockView = rootView.findViewById(R.id.traggable);

        ImageView gifImageView = rootView.findViewById(R.id.gif1);
        ImageView gifImageView2 = rootView.findViewById(R.id.gif2);
        gifImageView.setVisibility(View.GONE);
        gifImageView2.setVisibility(View.GONE);

//////////////////////TIME/////////////////////////////////////

        IntentFilter filter = new IntentFilter();
        // Time ticks arrive once a minute and can only be received by receivers registered at run
        // time like this one.
        filter.addAction(Intent.ACTION_TIME_TICK);

        dateTimeText = rootView.findViewById(R.id.datetime);
        profileNameText = rootView.findViewById(R.id.profile_name);
        dateTime2Text = rootView.findViewById(R.id.datetime2);


        // Updates all three clock texts on each tick; onDestroy unregisters it.
        timeReceiver = new TimeTickReceiver(dateTimeText, profileNameText, dateTime2Text);
        this.registerReceiver(timeReceiver,filter);
        timeReceiverRegistered = true;

        // Fills the clock at once, since the first tick can be up to a minute away.
        ClockUpdater clockUpdater = new ClockUpdater(dateTimeText, profileNameText, dateTime2Text);
        clockUpdater.update();

//////////////////////////////REGISTER BATTERY RECEIVER////////////////////////////////////////////////////////

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Being sticky, this registration brings an immediate battery update that sets the text,
        // icon and Lottie segment.
        registerReceiver(batteryReceiver, ifilter);


        ready = true;

        // The keypad uses a semibold font from the app's assets.
        Typeface poppinsSb = Typeface.createFromAsset(getAssets(), "fonts/Poppins-SemiBold.otf");
        TextView cancelText = rootView.findViewById(R.id.cancel);

        passCodeInput = rootView.findViewById(R.id.pass_code_view);
        passCodeInput.setTypeFace(poppinsSb);

        cancelText.setVisibility(View.GONE);


        // Requests the current notification list so the adapter can be filled when the answer
        // arrives at NotificationReceiver.
        Intent commandIntent = new Intent("com.renvevia.os16.NOTIFICATION_LISTENER_SERVICE_EXAMPLE");
        commandIntent.setPackage(getPackageName());
        commandIntent.putExtra("command", "list");
        sendBroadcast(commandIntent);


        if (PrefsHelper.getBoolean("PassCodeActive")) {
            passCodeActive = true;
        } else {
            passCodeActive = false;
        }


//////////////////////////NOTIFICATION////////////////////////////////////////////
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        notificationList = rootView.findViewById(R.id.recylerview);
        notificationList.setLayoutManager(linearLayoutManager);
        notificationList.setHasFixedSize(false);
        notificationList.setNestedScrollingEnabled(true);


        // The adapter shares groupedNotifications, so refreshNotifications changes what it shows
        // without passing a new list.
        notificationAdapter = new AppNotificationAdapter(this, groupedNotifications, new AppNotificationAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ArrayList<NotificationItem> items, int position) {
                // With a passcode, the tapped notification's intent is kept for after the code and
                // the notification is cleared right away, before the code is entered.
                if (passCodeActive) {


                    pendingIntent = items.get(position).contentIntent;
                    passCodeView.setVisibility(View.VISIBLE);
                    lockView.setVisibility(View.GONE);
                    Intent commandIntent = new Intent("com.renvevia.os16.NOTIFICATION_LISTENER_SERVICE_EXAMPLE");
                    commandIntent.setPackage(getPackageName());
                    commandIntent.putExtra("command", "clearNoti");
                    commandIntent.putExtra("Key", items.get(position).key);
                    sendBroadcast(commandIntent);


                } else {
                    // Without a passcode, a notification with no content intent does nothing;
                    // otherwise it is opened, cleared and the lock screen fades.
                    if (items.get(position).contentIntent != null) {

                        try {
                            items.get(position).contentIntent.send();
                            Intent commandIntent = new Intent("com.renvevia.os16.NOTIFICATION_LISTENER_SERVICE_EXAMPLE");
                            commandIntent.setPackage(getPackageName());
                            commandIntent.putExtra("command", "clearNoti");
                            commandIntent.putExtra("Key", items.get(position).key);
                            sendBroadcast(commandIntent);
                            // Unlocking happens only if sending the intent succeeds; a failed send
                            // leaves the lock screen in place and the notification not cleared.
                            hideLockScreen();
                        } catch (Exception exception) {


                        }

                    }
                }
            }
        });
        notificationList.setAdapter(notificationAdapter);


    }


    /**
     * Re-locks when the screen turns off so the lock screen is ready on the next wake; it relies
     * on the views bound in onServiceConnected.
     */
    private final class ScreenReceiver extends BroadcastReceiver {

        String receiverName = StartLockscreenReceiver.class.getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen-on events are received but ignored.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

                PrefsHelper.init(GlobalActionBarService.this);
                // With "ISLOCK" off, turning the screen off leaves the overlay as it is.
                if (PrefsHelper.getBoolean("ISLOCK")) {
                    layerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

                    // Same reset as the end-of-call path: pending actions dropped, list collapsed,
                    // keypad emptied and hidden, lock view shown.
                    pendingIntent = null;
                    cameraPending = false;
                    notificationsExpanded = false;
                    passCodeInput.reset();
                    passCodeView.setVisibility(View.GONE);
                    lockView.setVisibility(View.VISIBLE);

                    // Alpha comes back to 1 because an earlier unlock faded the layer to 0.
                    layerView.setAlpha(1f);
                    layerView.setVisibility(View.VISIBLE);


                    updateLockScreen();

                }
            }
        }
    }


    /**
     * Picks a named marker range in the Lottie file: "charging" while plugged in, otherwise a
     * tens-of-percent marker, then tints the icon.
     */
    public void updateBatteryAnimation(LottieAnimationView lottieAnimationView, boolean isCharging) {
        // Update the Lottie animation based on battery level and charging state
        if (isCharging) {
            lottieAnimationView.setMinAndMaxFrame("charging");
        } else {
            int batteryLevel = getBatteryLevel(GlobalActionBarService.this);
            // Map battery level to the matching marker in the Lottie animation
            String segment = "" + (batteryLevel / 10);
            lottieAnimationView.setMinAndMaxFrame(segment);
        }
        // The tint comes from the "DATE_TIME_COLOR" preference, or the date_text colour when none
        // is saved.
        tintBatteryIcon(lottieAnimationView, getDateTimeColor(this)); // Set dynamic color

    }

    /**
     * The "**" key path matches every layer, so the whole animation is drawn in one colour with
     * SRC_ATOP.
     */
    public void tintBatteryIcon(LottieAnimationView lottieAnimationView, int color) {
        lottieAnimationView.addValueCallback(new KeyPath("**"), LottieProperty.COLOR_FILTER, new SimpleLottieValueCallback<ColorFilter>() {
            @Override
            public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                // A new filter is returned per frame with the colour captured when the callback
                // was added.
                return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        });
    }



    /**
     * Any broadcast with the registered notification action triggers a rebuild from
     * AppConfig.notifications; the intent's extras are not read.
     */
    class NotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            refreshNotifications();
        }
    }


}
