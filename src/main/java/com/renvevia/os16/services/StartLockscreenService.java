/*
 * Runs as a started foreground service that listens for the screen turning off. The constructor
 * creates a StartLockscreenReceiver, onCreate registers it for SCREEN_OFF and onDestroy
 * unregisters it, so the receiver lives exactly as long as the service. Each start posts the
 * notification through startForeground with id 101 and returns START_STICKY. The registration is
 * made in code because SCREEN_OFF is delivered only to receivers registered at runtime, not to
 * ones declared in the manifest.
 */
package com.renvevia.os16.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.renvevia.os16.R;
import com.renvevia.os16.activities.TemplateActivity;
import com.renvevia.os16.receiver.StartLockscreenReceiver;

public class StartLockscreenService extends Service {

    private BroadcastReceiver screenOffReceiver;

    public StartLockscreenService() {
        screenOffReceiver = new StartLockscreenReceiver();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered once per service, however often it is started.
        IntentFilter screenOffFilter = new IntentFilter("android.intent.action.SCREEN_OFF");
        registerReceiver(screenOffReceiver, screenOffFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(screenOffReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on every start; reusing id 101 updates the same notification rather than adding
        // another.
        startForegroundNotification();
        // START_STICKY asks the system to recreate the service after it is killed; onStartCommand
        // may then get a null intent, which this method does not read.
        return START_STICKY;
    }

    private void startForegroundNotification() {
        Notification notification;
        // From API 26 a channel is used, as startForeground requires there, and below that the
        // compat builder is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Notification channel ID can be anything but must be unique for this application
                String NOTIFICATION_CHANNEL_ID = "com.renvevia.os16";

                String channelName = "Screen service";
                // IMPORTANCE_MIN keeps the notification silent and low in the shade. The app
                // cannot change a channel's importance once the channel exists, so edits here do
                // not reach a channel that was already created.
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_MIN);

                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setShowBadge(true);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) {
                    // Creating a channel whose id already exists does not duplicate it, so every
                    // start can repeat this call.
                    manager.createNotificationChannel(notificationChannel);
                }
                // Large icon decoded from the launcher mipmap.
                Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                // The builder takes the channel id, which is why the channel is created first.
                Notification.Builder notifyBuilder = new Notification.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText("RenveVia is Enabled")
                        .setPriority(Notification.PRIORITY_LOW)
                        .setVisibility(Notification.VISIBILITY_SECRET)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(icon);

                notification = notifyBuilder.build();
                // Tapping the notification opens TemplateActivity. CLEAR_TOP with SINGLE_TOP
                // reuses an existing instance and clears activities above it instead of stacking a
                // new one.
                Intent intentMain = new Intent(getApplicationContext(), TemplateActivity.class);

                intentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // FLAG_IMMUTABLE sets the mutability flag that API 31 and later require; request
                // code 0.
                final PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intentMain, PendingIntent.FLAG_IMMUTABLE);
                // Set on the built Notification, because this builder chain sets no content
                // intent.
                notification.contentIntent = pendingIntent;
            }
            else {
                notification = buildLegacyNotification();
            }
        } else {
            // Below API 26 there are no channels, so the compat builder is used without an id.
            // This notification is ongoing and has no tap action.
            notification = new NotificationCompat.Builder(this)
                    .setContentTitle("Activity logger")
                    .setContentText("data recording on going")
                    .setPriority(Notification.PRIORITY_LOW)
                    .setVisibility(Notification.VISIBILITY_SECRET)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setOngoing(true)
                    .build();
        }
        // startForeground needs a non-zero id.
        startForeground(101, notification);
    }
    /**
     * Builds an ongoing compat notification whose tap opens TemplateActivity with no extra intent
     * flags.
     */
    private Notification buildLegacyNotification() {
        Intent notificationIntent = new Intent(this, TemplateActivity.class);

        // Flags 0 are accepted only before API 31.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        Notification notification = new NotificationCompat.Builder(this)
                .setContentTitle("Activity log")
                .setTicker("Ticker")
                .setContentText("recording of data is on going")
                .setPriority(Notification.PRIORITY_LOW)
                .setVisibility(Notification.VISIBILITY_SECRET)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .setOngoing(true).build();
        return notification;
    }

}
