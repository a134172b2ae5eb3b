package com.renvevia.os16.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvevia.os16.activities.SimpleService;

/**
 * Registered by StartLockscreenService: when the screen turns off, SimpleService shows its lock.
 */
public class StartLockscreenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            context.startService(new Intent(context, SimpleService.class));
        }
    }
}
