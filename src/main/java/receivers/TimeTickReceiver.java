/*
 * Keeps three clock texts current by wrapping them in a ClockUpdater that rewrites them on each
 * ACTION_TIME_TICK, which the system sends once a minute.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import utils.ClockUpdater;

/**
 * Refreshes the clock texts every minute, on ACTION_TIME_TICK.
 */
public class TimeTickReceiver extends BroadcastReceiver {
    private final ClockUpdater clockUpdater;

    public TimeTickReceiver(TextView timeView, TextView dateView, TextView secondView) {
        clockUpdater = new ClockUpdater(timeView, dateView, secondView);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored.
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            clockUpdater.update();
        }
    }
}
