/*
 * Mirrors other apps' notifications into the shared static list AppConfig.notifications and
 * reports each change to this app through broadcasts limited to its own package. The system calls
 * onNotificationPosted and onNotificationRemoved as notifications come and go. A posted
 * notification is kept only if it has both a title and a text and its title is not one of the
 * app's own status titles. The command receiver is registered in onCreate and unregistered in
 * onDestroy, so commands reach the service only between those two calls. Each command clears the
 * list and refills it from getActiveNotifications, and it sends one broadcast per item kept.
 */
package com.renvevia.os16.simpleclasses;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import model.NotificationItem;

import utils.AppConfig;

/**
 * Notification listener that mirrors other apps' notifications into AppConfig.notifications
 * and tells the app about each change through a package-scoped broadcast. It also takes commands
 * from the app through CommandReceiver.
 */
public class NLService extends NotificationListenerService {

    /**
     * Set in the constructor from the runtime class, so a subclass would log under its own simple
     * name.
     */
    private String logTag ;
    /**
     * Created and registered in onCreate and unregistered in onDestroy. The same instance must be
     * passed to both calls.
     */
    private CommandReceiver commandReceiver;

    public NLService() {
        logTag = getClass().getSimpleName();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        commandReceiver = new CommandReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renvevia.os16.NOTIFICATION_LISTENER_SERVICE_EXAMPLE");
        // From API 33 the three-argument form takes an export flag. RECEIVER_NOT_EXPORTED stops
        // broadcasts sent by other apps from reaching the command receiver. Older versions use the
        // two-argument form, which has no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(commandReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(commandReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This undoes the registration made in onCreate, so the receiver does not outlive the
        // service.
        unregisterReceiver(commandReceiver);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

        Log.i(logTag, "**********  onNotificationPosted");
        Log.i(logTag, "ID :" + sbn.getId() + "t" + sbn.getNotification().tickerText + "t" + sbn.getPackageName());

        // setPackage limits delivery to this app's own receivers. The intent is built before the
        // checks below but is sent only if the notification ends up in the list.
        Intent i2 = new Intent("com.renvevia.os16.NOTIFICATION_LISTENER_EXAMPLE");
        i2.setPackage(getPackageName());
        i2.putExtra("notification_event", "onNotificationPosted :" + sbn.getPackageName() + "n");

        // The title and text come from the notification's extras under the standard keys
        // "android.title" and "android.text". Their values may be CharSequence objects, so they
        // are turned into strings with toString.
        Bundle extras = sbn.getNotification().extras;


        Object titleExtra = extras.get("android.title");
        Object textExtra = extras.get("android.text");
        // A notification missing either its title or its text is dropped without any list change
        // and without a broadcast.
        if (titleExtra != null && textExtra != null) {
            String title = titleExtra.toString();
            String text = textExtra.toString();

            // The app's own status notifications are not listed
            if (title.equals("RenveVia - Lock Screen i… is displaying over other apps") || title.equals("RenveVia - Lock Screen iOS 16 is displaying over other apps")) {

            } else if (title.equals("RenveVia - Lock Screen iOS 16 is running")) {

            } else if (title.equals("RenveVia - Lock Screen iOS 16")) {

            } else {

                // Copies the fields the app reads from the list. The PendingIntent and the large
                // icon are stored as references.
                NotificationItem notificationItem = new NotificationItem();
                notificationItem.contentIntent = sbn.getNotification().contentIntent;
                notificationItem.key = sbn.getKey();
                notificationItem.id = sbn.getId();
                notificationItem.title = title;
                notificationItem.text = text;
                notificationItem.largeIcon = sbn.getNotification().largeIcon;
                notificationItem.packageName = sbn.getPackageName();
                notificationItem.postTime = sbn.getPostTime();
                // An update under the same key replaces the listed item. Inserting at index 0 keeps
                // the newest posts first. The command handlers instead rebuild the list in the order
                // getActiveNotifications returns.
                for (int j = AppConfig.notifications.size() - 1; j >= 0; j--) {
                    // The loop walks backwards so that removing index j does not shift entries it
                    // has not visited yet. It removes every match, not just the first. For
                    // example, with matching keys at indexes 0 and 2, it removes index 2 first and
                    // then index 0.
                    if (notificationItem.key.equals(AppConfig.notifications.get(j).key)) {
                        AppConfig.notifications.remove(j);
                    }
                }
                // For example, a list [B, C] becomes [A, B, C] after A is posted. If A's key was
                // already present, the older A is removed first.
                AppConfig.notifications.add(0, notificationItem);

                // The broadcast goes out only after the list has been updated, so a receiver that
                // reads AppConfig.notifications sees the new item.
                sendBroadcast(i2);
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

        Log.i(logTag, "********** onNOtificationRemoved");
        Log.i(logTag, "ID :" + sbn.getId() + "t" + sbn.getNotification().tickerText + "t" + sbn.getPackageName());

        // The extra holds the event name and the package name, the same as the posted event.
        Intent i = new Intent("com.renvevia.os16.NOTIFICATION_LISTENER_EXAMPLE");
        i.setPackage(getPackageName());
        i.putExtra("notification_event", "onNotificationRemoved :" + sbn.getPackageName() + "n");

        // Removals always broadcast but leave AppConfig.notifications unchanged. The list
        // catches up only when a command rebuilds it.
        sendBroadcast(i);

    }

    /**
     * Every intent must carry a "command" extra of "clearall", "clearNoti" or "list". A missing
     * extra makes the first equals call throw. Each command clears AppConfig.notifications and
     * rebuilds it from the currently active notifications, using the same title filter as
     * onNotificationPosted.
     */
    class CommandReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The result is compared directly with equals, so the intent must carry this extra
            // (see the class comment).
            String command = intent.getStringExtra("command");
            if (command.equals("clearall")) {
                // This asks the system to dismiss every clearable notification. The list is then
                // rebuilt from whatever getActiveNotifications reports after the request.
                NLService.this.cancelAllNotifications();
                AppConfig.notifications.clear();
                StatusBarNotification[] sbns = NLService.this.getActiveNotifications();
                // The counter numbers only the items that pass the filter. For example, with three
                // active notifications where the second is one of the app's own, the two
                // broadcasts carry 1 and 3? No: they carry 1 and 2, because the counter only
                // advances after an item is added.
                int counter = 1;
                for (StatusBarNotification sbn : sbns) {

                    Intent i = new Intent("com.renvevia.os16.NOTIFICATION_LISTENER_EXAMPLE");
                    i.setPackage(NLService.this.getPackageName());
                    // The event text is the counter, the package name and the Notification's
                    // toString output.
                    i.putExtra("notification_event", counter + " " + sbn.getPackageName() + "n" + sbn.getNotification());
                    Bundle extras = sbn.getNotification().extras;


                    Object titleExtra = extras.get("android.title");
                    Object textExtra = extras.get("android.text");

                    if (titleExtra != null && textExtra != null) {
                        String title = titleExtra.toString();
                        String text = textExtra.toString();

                        if (title.equals("RenveVia - Lock Screen i… is displaying over other apps") || title.equals("RenveVia - Lock Screen iOS 16 is displaying over other apps")) {

                        } else if (title.equals("RenveVia - Lock Screen iOS 16 is running")) {

                        } else if (title.equals("RenveVia - Lock Screen iOS 16")) {
                        } else {

                            NotificationItem notificationItem = new NotificationItem();
                            notificationItem.contentIntent = sbn.getNotification().contentIntent;
                            notificationItem.key = sbn.getKey();
                            notificationItem.id = sbn.getId();
                            notificationItem.title = title;
                            notificationItem.text = text;
                            notificationItem.largeIcon = sbn.getNotification().largeIcon;
                            notificationItem.packageName = sbn.getPackageName();
                            notificationItem.postTime = sbn.getPostTime();
                            // Each kept item is broadcast right after it is appended. A receiver
                            // therefore sees the list grow by one item per broadcast.
                            AppConfig.notifications.add(notificationItem);
                            NLService.this.sendBroadcast(i);
                            counter++;
                        }
                    }
                }
            } else if (intent.getStringExtra("command").equals("clearNoti")) {
                // The key to cancel comes from the "Key" extra, with a capital K. Only that one
                // notification is cancelled before the rebuild.
                NLService.this.cancelNotification(intent.getStringExtra("Key"));
                AppConfig.notifications.clear();
                // The rebuild is the same as in "clearall": the list is cleared and refilled from
                // the notifications that are still active.
                StatusBarNotification[] sbns = NLService.this.getActiveNotifications();
                int counter = 1;
                for (StatusBarNotification sbn : sbns) {

                    Intent i = new Intent("com.renvevia.os16.NOTIFICATION_LISTENER_EXAMPLE");
                    i.setPackage(NLService.this.getPackageName());
                    i.putExtra("notification_event", counter + " " + sbn.getPackageName() + "n" + sbn.getNotification());
                    Bundle extras = sbn.getNotification().extras;


                    Object titleExtra = extras.get("android.title");
                    Object textExtra = extras.get("android.text");

                    if (titleExtra != null && textExtra != null) {
                        String title = titleExtra.toString();
                        String text = textExtra.toString();

                        if (title.equals("RenveVia - Lock Screen i… is displaying over other apps") || title.equals("RenveVia - Lock Screen iOS 16 is displaying over other apps")) {

                        } else if (title.equals("RenveVia - Lock Screen iOS 16 is running")) {

                        } else if (title.equals("RenveVia - Lock Screen iOS 16")) {
                        } else {

                            NotificationItem notificationItem = new NotificationItem();
                            notificationItem.contentIntent = sbn.getNotification().contentIntent;
                            notificationItem.key = sbn.getKey();
                            notificationItem.id = sbn.getId();
                            notificationItem.title = title;
                            notificationItem.text = text;
                            notificationItem.largeIcon = sbn.getNotification().largeIcon;
                            notificationItem.packageName = sbn.getPackageName();
                            notificationItem.postTime = sbn.getPostTime();
                            AppConfig.notifications.add(notificationItem);
                            NLService.this.sendBroadcast(i);
                            counter++;
                        }
                    }
                }
            } else if (command.equals("list")) {
                // "list" cancels nothing. It only refreshes the mirror from the active
                // notifications and broadcasts each kept item.
                AppConfig.notifications.clear();
                StatusBarNotification[] sbns = NLService.this.getActiveNotifications();
                int counter = 1;
                for (StatusBarNotification sbn : sbns) {

                    Intent i = new Intent("com.renvevia.os16.NOTIFICATION_LISTENER_EXAMPLE");
                    i.setPackage(NLService.this.getPackageName());
                    // This uses the same event format as the other two commands, so a listener
                    // cannot tell from the extra which command produced it.
                    i.putExtra("notification_event", counter + " " + sbn.getPackageName() + "n" + sbn.getNotification());
                    Bundle extras = sbn.getNotification().extras;


                    Object titleExtra = extras.get("android.title");
                    Object textExtra = extras.get("android.text");

                    if (titleExtra != null && textExtra != null) {
                        String title = titleExtra.toString();
                        String text = textExtra.toString();

                        if (title.equals("RenveVia - Lock Screen i… is displaying over other apps") || title.equals("RenveVia - Lock Screen iOS 16 is displaying over other apps")) {

                        } else if (title.equals("RenveVia - Lock Screen iOS 16 is running")) {

                        } else if (title.equals("RenveVia - Lock Screen iOS 16")) {
                        } else {

                            NotificationItem notificationItem = new NotificationItem();
                            notificationItem.contentIntent = sbn.getNotification().contentIntent;
                            notificationItem.key = sbn.getKey();
                            notificationItem.id = sbn.getId();
                            notificationItem.title = title;
                            notificationItem.text = text;
                            notificationItem.largeIcon = sbn.getNotification().largeIcon;

                            // Only the "list" rebuild sets icon, to the notification's bitmap. It
                            // stays null where the notification has none, and for items built elsewhere.
                            notificationItem.icon = sbn.getNotification().largeIcon;
                            notificationItem.packageName = sbn.getPackageName();
                            notificationItem.postTime = sbn.getPostTime();

                            // Items are appended in the order the array is walked, which is the
                            // order getActiveNotifications returned them.
                            AppConfig.notifications.add(notificationItem);
                            NLService.this.sendBroadcast(i);
                            counter++;
                        }
                    }
                }

            }

        }
    }
}
