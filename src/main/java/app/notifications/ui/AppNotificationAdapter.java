/*
 * Shows notifications grouped by app as an expandable list: each outer row shows an app's name,
 * icon and message count, and holds a nested list of that app's notifications. At most one group
 * is expanded at a time, tracked by selectedPosition; tapping a row toggles it and rebinds both
 * the previously and newly selected rows. Each nested list uses an inner NotificationAdapter over
 * the group's own list, and tapping a nested item passes that list and the item's index to the
 * constructor's OnItemClickListener. Swiping a nested item right broadcasts a request to clear
 * that notification by key.
 */
package app.notifications.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvevia.os16.R;

import java.util.ArrayList;

import model.NotificationGroup;
import model.NotificationItem;

public class AppNotificationAdapter extends RecyclerView.Adapter<AppNotificationAdapter.AppViewHolder> {
    public Context context;
    ArrayList<NotificationGroup> apps;
    /**
     * Index in filteredApps of the expanded group, or -1 when none is expanded.
     */
    int selectedPosition = -1;
    /**
     * Last position bound as expanded; a click rebinds it so the old group collapses when another
     * is chosen.
     */
    int previousPosition = -1;
    public OnItemClickListener clickListener;

    /**
     * Receives the tapped notification's whole group list and its index within that list, not the
     * outer group position.
     */
    public interface OnItemClickListener {
        void onItemClick(ArrayList<NotificationItem> item, int position);
    }

    /**
     * Rows are read from this list, which the constructor sets to the same list object as apps.
     */
    ArrayList<NotificationGroup> filteredApps;

    public AppNotificationAdapter(Context context, ArrayList<NotificationGroup> apps, OnItemClickListener
            clickListener) {
        this.context = context;
        this.apps = apps;
        this.filteredApps = apps;

        this.clickListener = clickListener;

    }

    @Override
    public int getItemCount() {
        return filteredApps.size();
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, final int position) {
        final NotificationGroup notificationGroup = filteredApps.get(position);


        // The label is resolved through the package manager; a package that is not installed falls
        // back to "(unknown)" instead of failing the bind.
        ApplicationInfo appInfo;
        PackageManager pm = context.getApplicationContext().getPackageManager();
        try {
            appInfo = pm.getApplicationInfo(notificationGroup.packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            appInfo = null;
        }
        final String applicationName = (appInfo != null) ? (String) pm.getApplicationLabel(appInfo) : "(unknown)";

        holder.titleView.setText(applicationName);
        // Example: a group with count 3 reads "3 new messages".
        holder.descriptionView.setText(notificationGroup.count + " new messages");

        // The icon lookup is separate from the label; on failure the image is cleared so a reused
        // holder does not keep another app's icon.
        try {
            final Drawable appIcon = context.getPackageManager().getApplicationIcon(notificationGroup.packageName);
            holder.iconView.setImageDrawable(appIcon);
        } catch (PackageManager.NameNotFoundException e) {
            holder.iconView.setImageDrawable(null);
            e.printStackTrace();
        }


        // A new inner adapter is created on every bind of a group row; each row holder keeps the
        // one swipe helper it attached when created.
        NotificationAdapter notificationAdapter = new NotificationAdapter(context,
                notificationGroup.notifications);
        holder.notificationList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL,
                false));

        // Nested scrolling is off so the inner list moves with the outer list rather than
        // scrolling on its own.
        holder.notificationList.setNestedScrollingEnabled(false);

        holder.notificationList.setAdapter(notificationAdapter);
        // Visibility is recomputed on every bind, so expanding and collapsing happen only through
        // rebinding via notifyItemChanged.
        boolean isSelected = position == selectedPosition;
        holder.notificationList.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        holder.itemView.setActivated(isSelected);
        if (isSelected)
            previousPosition = position;

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isSelected is the value captured at bind time: tapping the expanded row sets -1
                // and collapses it, while tapping another row selects it. Example: with group 2
                // expanded, tapping group 5 sets selectedPosition to 5, then rebinds 2 as hidden
                // and 5 as shown.
                selectedPosition = isSelected ? -1 : position;
                notifyItemChanged(previousPosition);
                notifyItemChanged(position);
                // After the toggle, the header icon shows the first notification's bitmap when it
                // has one and otherwise the app icon; reading element 0 requires a non-empty
                // group.
                if (notificationGroup.notifications.get(0).icon == null) {
                    try {
                        Drawable appIcon = context.getPackageManager().getApplicationIcon(notificationGroup.packageName);
                        holder.iconView.setImageDrawable(appIcon);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    holder.iconView.setImageBitmap(notificationGroup.notifications.get(0).
                            icon);
                }


            }
        });
    }


    /**
     * One callback shared by every nested list: each AppViewHolder attaches its own
     * ItemTouchHelper with it, allowing right swipes only and no drags.
     */
    public ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback
            (0, ItemTouchHelper.RIGHT) {

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                              RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // This is the position inside the nested list, not in the outer group list.
            int position = viewHolder.getAdapterPosition();
            // The swiped row belongs to the inner list of its own group.
            NotificationAdapter groupAdapter = (NotificationAdapter) ((RecyclerView) viewHolder.itemView.getParent()).getAdapter();

            // Only the broadcast is sent here, with command "clearNoti" and the notification key;
            // no item is removed from the list or reported to the adapter.
            Intent i = new Intent("com.renvevia.os16.NOTIFICATION_LISTENER_SERVICE_EXAMPLE");
            i.putExtra("command", "clearNoti");
            i.putExtra("Key", groupAdapter.notifications.get(position).key);
            context.sendBroadcast(i);
        }
    };

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent,
                                            int viewType) {
        final View view =
                LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.item_category_layout, parent, false);
        // Full width, with height wrapping so an expanded group grows to fit its nested list.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        return new AppViewHolder(view);
    }

    class AppViewHolder extends RecyclerView.ViewHolder {
        RecyclerView notificationList;
        TextView titleView;
        TextView descriptionView;
        ImageView iconView;

        public AppViewHolder(View itemView) {
            super(itemView);

            notificationList = itemView.findViewById(R.id.horizontal_recylerview);
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
            itemTouchHelper.attachToRecyclerView(notificationList);
            titleView = itemView.findViewById(R.id.title1);
            descriptionView = itemView.findViewById(R.id.description1);
            iconView = itemView.findViewById(R.id.imageView1);


        }
    }

    /**
     * Inner adapter for one group's notifications; as a non-static inner class it reaches the
     * outer clickListener.
     */
    class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {
        public Context context;
        ArrayList<NotificationItem> notifications;

        public NotificationAdapter(Context context, ArrayList<NotificationItem> notifications) {
            this.context = context;
            // Each inner adapter keeps its own group's list.
            this.notifications = notifications;
        }

        @Override
        public int getItemCount() {
            return notifications.size();
        }

        @Override
        public void onBindViewHolder(NotificationViewHolder holder, final int position) {
            // The holder is kept out of recycling, so each bound row keeps its own view.
            holder.setIsRecyclable(false);
            NotificationItem notificationItem = notifications.get(position);
            // The click listener captures this position and this group's list before the text and
            // icon are set.
            holder.bind(position, notifications);
            holder.titleView.setText(notificationItem.title);
            holder.descriptionView.setText(notificationItem.text);
            // Uses the notification's own bitmap when present, otherwise the app icon; if the
            // package is unknown, the image is left unchanged.
            if (notificationItem.icon == null) {
                try {
                    final Drawable appIcon = context.getPackageManager().getApplicationIcon(notificationItem.packageName);
                    holder.imageView.setImageDrawable(appIcon);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                holder.imageView.setImageBitmap(notificationItem.icon);
            }
        }

        @Override
        public NotificationViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {
            final View view =
                    LayoutInflater
                            .from(parent.getContext())
                            .inflate(R.layout.item_notification, parent, false);
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(layoutParams);
            return new NotificationViewHolder(view);
        }

        class NotificationViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            TextView titleView;
            TextView descriptionView;
            RelativeLayout container;

            public NotificationViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imageView);
                titleView = itemView.findViewById(R.id.title);
                descriptionView = itemView.findViewById(R.id.description);
                container = itemView.findViewById(R.id.main);
            }

            /**
             * The listener is replaced on every bind, so it reports the position from the latest
             * bind.
             */
            public void bind(final int position, ArrayList<NotificationItem> item) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onItemClick(item, position);
                    }
                });
            }
        }
    }


}
