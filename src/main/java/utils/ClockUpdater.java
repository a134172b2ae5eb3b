/*
 * Formats one moment into three TextViews in the default locale: the hour and minute on a 12-hour
 * clock, the weekday with day and month, and the AM/PM marker.
 */
package utils;

import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the current time, the date and the day period into the lock screen's clock texts.
 */
public class ClockUpdater {
    private final TextView timeView;
    private final TextView dateView;
    private final TextView secondView;

    public ClockUpdater(TextView timeView, TextView dateView, TextView secondView) {
        this.timeView = timeView;
        this.dateView = dateView;
        this.secondView = secondView;
    }

    public void update() {
        // One Date feeds all three texts, so they agree even across a minute change.
        Date now = new Date();
        // The h pattern has no leading zero, e.g. 9:05 both at 09:05 and at 21:05.
        timeView.setText(new SimpleDateFormat("h:mm", Locale.getDefault()).format(now));
        dateView.setText(new SimpleDateFormat("EEEE, d MMMM", Locale.getDefault()).format(now));
        secondView.setText(new SimpleDateFormat("a", Locale.getDefault()).format(now));
    }
}
