package model;

import java.util.ArrayList;

/**
 * One app's notifications on the lock screen.
 */
public class NotificationGroup {
    public String packageName;
    public String count;
    public ArrayList<NotificationItem> notifications = new ArrayList<>();
}
