package model;

import android.app.PendingIntent;
import android.graphics.Bitmap;

/**
 * Another app's notification, as the lock screen lists it.
 */
public class NotificationItem {
    public PendingIntent contentIntent;
    public String key;
    public int id;
    public String title;
    public String text;
    public String subText;
    public Bitmap largeIcon;
    public Bitmap icon;
    public String packageName;
    public long postTime;
}
