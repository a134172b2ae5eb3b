/*
 * Shows a full-screen lock overlay from a started service and watches the call state around it.
 * Each onStartCommand registers the call-state listener and runs startLock, which builds the
 * window params, inflates the layout only when lockView is null, and adds it to the window manager
 * unless it is already attached. The unlock button removes the overlay, clears lockView and
 * windowManager so a later start rebuilds both, and stops this service. onDestroy unregisters the
 * listener and removes the view if it is still attached. A ringing call stops the separate
 * lockscreen service and an idle line starts it again.
 */
package com.renvevia.os16.activities;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.renvevia.os16.R;
import com.renvevia.os16.services.StartLockscreenService;

import utils.PrefsHelper;
import utils.SettingsHelper;

public class SimpleService extends Service {
    /**
     * Built fresh by every initWindowParams call; showLockView refuses to add the view while it is
     * null.
     */
    private WindowManager.LayoutParams layoutParams;
    /**
     * Public, and set to null by the unlock button, so initWindowParams fetches it again from the
     * application context on the next start.
     */
    public WindowManager windowManager;
    public RelativeLayout rootLayout;


    /**
     * Refreshed from SettingsHelper.isLockEnabled() on each initWindowParams call and used only to
     * choose the LayoutParams.
     */
    private boolean locked = false;
    private LayoutInflater inflater = null;
    /**
     * Kept across starts so a view still on screen is reused; only the unlock button sets it to
     * null, which forces a new inflate the next time.
     */
    private View lockView = null;

    /**
     * Must run before inflateLockView and showLockView, because it sets layoutParams and
     * windowManager, which showLockView checks.
     */
    private void initWindowParams() {
        SettingsHelper settingsHelper = SettingsHelper.getInstance(getApplicationContext());
        locked = settingsHelper.isLockEnabled();
        int TYPE_OVERLAY;
        // From Android O, apps may only use TYPE_APPLICATION_OVERLAY for windows drawn over other
        // apps; older releases fall back to TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TYPE_OVERLAY = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            TYPE_OVERLAY = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams = locked
                ? new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                TYPE_OVERLAY,
                0,
                PixelFormat.TRANSLUCENT)
                : new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                TYPE_OVERLAY,
                0,
                PixelFormat.TRANSLUCENT);
        // This is assigned, not OR-ed, so it replaces the flags passed to the constructor (0).
        // Without FLAG_NOT_FOCUSABLE the overlay takes touches and key focus.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Lets the full-screen overlay draw into the display cutout on the short edges instead
            // of leaving a bar there.
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;  // API level 28
        }
        layoutParams.gravity = Gravity.TOP;

        if (windowManager == null) {
            windowManager = (WindowManager) this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
    }

    /**
     * The inflater and lockView are created lazily and kept, so repeated starts reuse the same
     * view tree; only the unlock path resets lockView.
     */
    private void inflateLockView() {
        rootLayout = new RelativeLayout(this.getBaseContext());
        if (inflater == null)
            inflater = (LayoutInflater) this.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (lockView == null) lockView = inflater.inflate(R.layout.activity_simple, null);
        RelativeLayout layer = lockView.findViewById(R.id.layer);
        // Immersive sticky flags hide the status and navigation bars on the layer view; bars the
        // user swipes in hide again on their own.
        layer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void showLockView() {
        // A screen-off while the overlay still shows keeps it: adding the same view twice throws.
        if (windowManager == null || lockView == null || layoutParams == null || lockView.getParent() != null) return;
        lockView.setVisibility(View.VISIBLE);
        // bindUnlockButton runs only after a successful add, so the click listener goes on the
        // view that is actually on screen.
        windowManager.addView(lockView, layoutParams);
        bindUnlockButton();
    }

    private void bindUnlockButton() {
        final Button button = lockView.findViewById(R.id.unlock);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards against a second click after the first one has already removed the view
                // and cleared both fields.
                if (windowManager == null || lockView == null) return;


                // removeViewImmediate detaches synchronously, so the view is gone before the
                // service stops. onDestroy then skips removal because windowManager is null.
                windowManager.removeViewImmediate(lockView);
                lockView = null;
                windowManager = null;


                // Stopping itself ends the service and triggers onDestroy, which unregisters the
                // call-state listener.
                Intent intent = new Intent(SimpleService.this, SimpleService.class);
                stopService(intent);
            }
        });
    }

    /**
     * Order matters: params and windowManager first, then the view, then the add. showLockView
     * returns without a word if any of them is missing.
     */
    private void startLock() {
        initWindowParams();
        inflateLockView();
        showLockView();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding is not supported.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // PrefsHelper must be set up before the call-state listener writes ISLOCK.
        PrefsHelper.init(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        // Removes the view only while it is still attached, so a service already unlocked through
        // the button does nothing here.
        if (windowManager != null && lockView != null && lockView.getParent() != null) {
            windowManager.removeViewImmediate(lockView);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PrefsHelper.init(this);
        TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The same listener object is registered on every start command; LISTEN_CALL_STATE
        // delivers onCallStateChanged callbacks.
        mTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        startLock();

        return super.onStartCommand(intent, flags, startId);
    }

    // Drops the lock screen while a call rings and brings it back once the line is idle.
    public PhoneStateListener phoneStateListener = new PhoneStateListener() {
        // Other states, such as off-hook, match no case, so answering a call changes nothing here.
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    sendBroadcast(new Intent("com.lock.call"));
                    // ISLOCK false is stored before StartLockscreenService is stopped, and the
                    // idle branch writes true before starting it again, so the flag matches the
                    // service once each branch finishes.
                    PrefsHelper.putBoolean("ISLOCK", false);
                    Intent stopIntent = new Intent(SimpleService.this.getBaseContext(), StartLockscreenService.class);
                    stopService(stopIntent);
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    PrefsHelper.putBoolean("ISLOCK", true);
                    Intent startIntent = new Intent(SimpleService.this.getBaseContext(), StartLockscreenService.class);
                    startService(startIntent);
                    break;
            }
        }
    };
}
