/*
 * Shows a three-column grid of lock-screen templates, saved local images first and then the
 * entries of AppConfig.templates, and opens SelectWallpaperActivity with the chosen item's image
 * paths, clock colour and font once the needed permissions are in place. Until then, a tap opens a
 * permission dialog with one switch each for overlay, notification access, accessibility, storage
 * and phone state. Each switch sends the user to a system screen or a runtime request, and
 * onActivityResult or onRequestPermissionsResult reads the outcome back into static flags and the
 * switches. When the last missing grant arrives, that handler enables the dialog's close button
 * and writes a fixed set of preference flags. onResume rebuilds the grid on every return, so newly
 * saved local images appear.
 */
package com.renvevia.os16.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.notifications.ui.CardAdapter;
import ads.TopOnAdsHelper;
import base.BaseActivity;
import com.renvevia.os16.R;
import com.renvevia.os16.services.GlobalActionBarService;

import databinding.PopupAlertBinding;
import databinding.PopupPermissionBinding;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;

import model.TemplateItem;
import utils.AppConfig;
import utils.PrefsHelper;

/**
 * Permission state lives in static fields, so it outlives any single instance and is shared by the
 * dialog listeners, the result callbacks and the grid click handlers.
 */
public class TemplateActivity extends BaseActivity {

    /**
     * Cached results of the three special grants; storage and phone state are not stored here but
     * queried from the system each time they are needed.
     */
    private static boolean overlayGranted;
    private static boolean notificationGranted;
    private static boolean accessibilityGranted;

    /**
     * Replaced by every showPermissionDialog call; onActivityResult and onRequestPermissionsResult
     * dereference permissionBinding, so they rely on that dialog having been shown first.
     */
    public static Dialog permissionDialog;
    public static PopupPermissionBinding permissionBinding;

    /**
     * Copied from getPackageName() in onCreate and used to build the package: URI for the overlay
     * settings screen.
     */
    public static String packageName;
    /**
     * These request codes let onActivityResult tell the three settings screens apart, so they must
     * stay distinct; the runtime permission requests use 101 and 102 separately.
     */
    public static int notificationRequestCode = 5470;
    public static int overlayRequestCode = 5469;
    public static int accessibilityRequestCode = 5477;

    private RecyclerView recyclerView;
    /**
     * localImages holds items built from saved jpg and jpeg files; allImages is rebuilt in
     * onResume from those followed by AppConfig.templates, then copied into items for the adapter.
     */
    public static ArrayList<TemplateItem> localImages = new ArrayList<>();
    public static ArrayList<TemplateItem> allImages = new ArrayList<>();
    ArrayList<Object> items = new ArrayList<>();
    private CardAdapter adapter;
    ImageView customLockView;
    GridLayoutManager layoutManager;
    /**
     * Set from AppConfig.premium in both onCreate and onResume: 500 when premium, 5 otherwise.
     */
    public static int maxItems = 5;

    /**
     * Positive button of the accessibility dialog. It raises the flag before the user has acted;
     * when the settings screen returns, onActivityResult checks the real service state and resets
     * the flag and switch if the service is off.
     */
    private void onAccessibilityDialogProceed(DialogInterface dialog, int id) {
        PrefsHelper.putBoolean("ISLOCK", false);
        accessibilityGranted = true;
        startActivityForResult(new Intent("android.settings.ACCESSIBILITY_SETTINGS"), accessibilityRequestCode);
    }

    /**
     * Negative button: unchecking the switch fires its listener with false, which does nothing, so
     * no request loop results.
     */
    private static void onAccessibilityDialogCancel(DialogInterface dialog, int id) {
        permissionBinding.accessibilitySwitch.setChecked(false);
        dialog.cancel();
    }

    /**
     * Handles the menu opened from the heart button. Each of the three known ids opens a fixed web
     * address through ACTION_VIEW; any other id is consumed without action.
     */
    class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        public boolean onMenuItemClick(MenuItem item) {
            Intent intent;
            switch (item.getItemId()) {
                case R.id.copy_item:
                    intent = new Intent("android.intent.action.VIEW", Uri.parse("https://app-legal.example/terms.html"));
                    break;
                case R.id.search_item:
                    intent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.google.com"));
                    break;
                case R.id.upload_item:
                    intent = new Intent("android.intent.action.VIEW", Uri.parse("https://app-legal.example/privacy.html"));
                    break;
                default:
                    return true;
            }
            TemplateActivity.this.startActivity(intent);
            return true;
        }
    }

    // Checks whether GlobalActionBarService is listed among the enabled accessibility services.
    private boolean isAccessibilityServiceEnabled(Context context) {
        // Matches the "package/fully.qualified.Class" form used in enabled_accessibility_services,
        // for example "com.renvevia.os16/com.renvevia.os16.services.GlobalActionBarService". The
        // comparison ignores case.
        String ACCESSIBILITY_SERVICE_NAME = getPackageName() + "/" + GlobalActionBarService.class.getCanonicalName();
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), "accessibility_enabled");
        } catch (Settings.SettingNotFoundException e) {
            // Missing setting is treated as disabled.
        }
        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');
        // The list is read only when the global accessibility setting equals 1. Entries are
        // colon-separated, so a value a:b:c is tested as a, b and c in turn, stopping at the first
        // match.
        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), "enabled_accessibility_services");
            if (settingValue != null) {
                colonSplitter.setString(settingValue);
                while (colonSplitter.hasNext()) {
                    if (colonSplitter.next().equalsIgnoreCase(ACCESSIBILITY_SERVICE_NAME)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Custom-lock button handler: shows a cancelable dialog with a fixed notice and a close
     * button, and starts nothing else.
     */
    class CustomLockClickListener implements View.OnClickListener {
        public void onClick(View v) {
            Dialog dialog = new Dialog(TemplateActivity.this, R.style.customStyle);
            PopupAlertBinding popupAlertBinding = DataBindingUtil.inflate((LayoutInflater) TemplateActivity.this.getSystemService("layout_inflater"), R.layout.popup_alert, null, false);
            dialog.setContentView(popupAlertBinding.getRoot());
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.show();
            popupAlertBinding.messageText.setText("We have discontinued this feature temporarily");
            popupAlertBinding.closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Appending an empty string turns a null setting into the text "null", so contains never
     * throws. Any listener entry that contains the package name as a substring counts as granted.
     */
    public static void refreshNotificationAccess(TemplateActivity context) {
        notificationGranted = (Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners") + "").contains(context.getPackageName());
    }

    /**
     * The back arrow goes through onBackPressed, so it shows the exit sheet instead of leaving
     * directly.
     */
    class HomeClickListener implements View.OnClickListener {
        public void onClick(View v) {
            TemplateActivity.this.onBackPressed();
        }
    }

    class HeartClickListener implements View.OnClickListener {
        public void onClick(View v) {
            TemplateActivity.this.showPopupMenu(v);
        }
    }

    /**
     * Anchoring the menu to the tapped view places it next to the heart button.
     */
    private void showPopupMenu(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenuInflater().inflate(R.menu.menu_example, popup.getMenu());
        popup.setOnMenuItemClickListener(new MenuItemClickListener());
        popup.show();
    }

    /**
     * Reads the overlay grant live from the system rather than trusting the flag the dialog switch
     * sets.
     */
    public void checkOverlayPermission() {
        overlayGranted = Settings.canDrawOverlays(this);
    }

    class ProceedClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int id) {
            TemplateActivity.this.onAccessibilityDialogProceed(dialog, id);
        }
    }

    class CancelClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int id) {
            TemplateActivity.onAccessibilityDialogCancel(dialog, id);
        }
    }

    /**
     * Not cancelable, so the user must pick Proceed, which opens accessibility settings, or
     * Cancel, which unchecks the switch.
     */
    public void showAccessibilityDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Accessibility Permission");
        builder.setMessage("This App needs Accessibility permission in order to display the custom Lock Screen properly and work naturally. \n\nWithout this permission app does not work as intended, do you want to proceed");
        builder.setCancelable(false);
        builder.setPositiveButton("Proceed", new ProceedClickListener());
        builder.setNegativeButton("Cancel", new CancelClickListener());
        AlertDialog alert = builder.create();
        alert.show();
        // getButton only returns the buttons after show(), so the recoloring must follow it.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#3FA3F8"));
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#000000"));
    }

    public void showPermissionDialog(final Context context) {
        // Each call builds a fresh dialog and binding and replaces the static references that the
        // result callbacks use.
        permissionDialog = new Dialog(this, R.style.customStyle);
        permissionBinding = DataBindingUtil.inflate((LayoutInflater) getSystemService("layout_inflater"), R.layout.popup_permission, null, false);
        permissionDialog.setContentView(permissionBinding.getRoot());
        permissionDialog.setCanceledOnTouchOutside(true);
        permissionDialog.setCancelable(true);
        permissionDialog.show();
        // Switch states are set from the flags and live checks before any listener is attached, so
        // this initial setChecked does not start settings screens or permission requests.
        if (overlayGranted) {
            permissionBinding.overlaySwitch.setChecked(true);
        } else {
            permissionBinding.overlaySwitch.setChecked(false);
        }
        if (notificationGranted) {
            permissionBinding.notificationSwitch.setChecked(true);
        } else {
            permissionBinding.notificationSwitch.setChecked(false);
        }
        if (accessibilityGranted) {
            permissionBinding.accessibilitySwitch.setChecked(true);
        } else {
            permissionBinding.accessibilitySwitch.setChecked(false);
        }
        // Storage and phone state are not cached, so these two switches reflect the current
        // runtime grant.
        if (ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_DENIED) {
            permissionBinding.storageSwitch.setChecked(false);
        } else {
            permissionBinding.storageSwitch.setChecked(true);
        }
        if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_DENIED) {
            permissionBinding.phoneStateSwitch.setChecked(false);
        } else {
            permissionBinding.phoneStateSwitch.setChecked(true);
        }
        // Only the checked direction acts; unchecking a switch revokes nothing. The flag is raised
        // before the settings screen returns, and onActivityResult then replaces it with the
        // result of Settings.canDrawOverlays.
        permissionBinding.overlaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    TemplateActivity.overlayGranted = true;
                    Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + TemplateActivity.packageName));
                    TemplateActivity.this.startActivityForResult(intent, TemplateActivity.overlayRequestCode);
                }
            }
        });
        // Same pattern for notification access; the flag is corrected from the listener list when
        // the settings screen returns.
        permissionBinding.notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    TemplateActivity.notificationGranted = true;
                    TemplateActivity.this.startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), TemplateActivity.notificationRequestCode);
                }
            }
        });
        // The hint speaks up only while phone state is still missing.
        permissionBinding.permissionHintView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(TemplateActivity.this, "Please enable above permissions to enable accessibility permission", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Accessibility requires phone state first: with it granted the explanation dialog opens;
        // otherwise a toast explains, and the switch is turned back off, which re-enters this
        // listener with false and does nothing.
        permissionBinding.accessibilitySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                        TemplateActivity.this.showAccessibilityDialog();
                        return;
                    }
                    Toast.makeText(TemplateActivity.this, "Please enable above permissions to enable accessibility permission", Toast.LENGTH_LONG).show();
                    TemplateActivity.permissionBinding.accessibilitySwitch.setChecked(false);
                }
            }
        });
        // If storage is missing, a runtime request with code 101 is made and
        // onRequestPermissionsResult sets the switch; if it is already granted, the switch simply
        // stays checked. The cast means the context passed in must be this activity.
        permissionBinding.storageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_DENIED) {
                        ActivityCompat.requestPermissions((TemplateActivity) context, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 101);
                    } else {
                        TemplateActivity.permissionBinding.storageSwitch.setChecked(true);
                    }
                }
            }
        });
        // Same flow as the storage switch, with request code 102.
        permissionBinding.phoneStateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_DENIED) {
                        ActivityCompat.requestPermissions((TemplateActivity) context, new String[]{"android.permission.READ_PHONE_STATE"}, 102);
                    } else {
                        TemplateActivity.permissionBinding.phoneStateSwitch.setChecked(true);
                    }
                }
            }
        });
        permissionBinding.closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TemplateActivity.permissionDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == overlayRequestCode) {
            if (Settings.canDrawOverlays(this)) {
                overlayGranted = true;
                permissionBinding.overlaySwitch.setChecked(true);
                // The four-way check covers every grant except overlay. Example: with notification
                // and accessibility true and storage and phone state granted, returning with
                // overlay on unlocks the close button here.
                if (notificationGranted && accessibilityGranted && ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                    permissionBinding.closeButton.setEnabled(true);
                    permissionBinding.closeButton.setAlpha(1.0f);
                    permissionBinding.closeButton.setTextColor(getResources().getColor(R.color.colorWhite));
                    permissionBinding.closeButton.setBackgroundTintList(getResources().getColorStateList(R.color.app_color1));
                    PrefsHelper.putBoolean("ISCLOCK", true);
                    PrefsHelper.putBoolean("ISLOCK", false);
                    PrefsHelper.putBoolean("PassCodeActive", false);
                    PrefsHelper.putBoolean("ISNOTIFICATION", true);
                    PrefsHelper.putBoolean("ISSOUND", true);
                }
            } else {
                overlayGranted = false;
                permissionBinding.overlaySwitch.setChecked(false);
            }
        }
        if (requestCode == notificationRequestCode) {
            // Same null-safe substring check as refreshNotificationAccess.
            String enabledNotificationListeners = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners") + "";
            if (enabledNotificationListeners.contains(getPackageName())) {
                notificationGranted = true;
                permissionBinding.notificationSwitch.setChecked(true);
                if (overlayGranted && accessibilityGranted && ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                    permissionBinding.closeButton.setEnabled(true);
                    permissionBinding.closeButton.setAlpha(1.0f);
                    permissionBinding.closeButton.setTextColor(getResources().getColor(R.color.colorWhite));
                    permissionBinding.closeButton.setBackgroundTintList(getResources().getColorStateList(R.color.app_color1));
                    PrefsHelper.putBoolean("ISCLOCK", true);
                    PrefsHelper.putBoolean("ISLOCK", false);
                    PrefsHelper.putBoolean("PassCodeActive", false);
                    PrefsHelper.putBoolean("ISNOTIFICATION", true);
                    PrefsHelper.putBoolean("ISSOUND", true);
                }
            } else {
                notificationGranted = false;
                permissionBinding.notificationSwitch.setChecked(false);
            }
        }
        if (requestCode == accessibilityRequestCode) {
            // Uses the system's enabled-services list, so the flag raised in
            // onAccessibilityDialogProceed is overwritten by what the system reports.
            if (isAccessibilityServiceEnabled(getApplicationContext())) {
                accessibilityGranted = true;
                permissionBinding.accessibilitySwitch.setChecked(true);
                if (overlayGranted && notificationGranted && ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                    permissionBinding.closeButton.setEnabled(true);
                    permissionBinding.closeButton.setAlpha(1.0f);
                    permissionBinding.closeButton.setTextColor(getResources().getColor(R.color.colorWhite));
                    permissionBinding.closeButton.setBackgroundTintList(getResources().getColorStateList(R.color.app_color1));
                    PrefsHelper.putBoolean("ISCLOCK", true);
                    PrefsHelper.putBoolean("ISLOCK", false);
                    PrefsHelper.putBoolean("PassCodeActive", false);
                    PrefsHelper.putBoolean("ISNOTIFICATION", true);
                    PrefsHelper.putBoolean("ISSOUND", true);
                }
            } else {
                accessibilityGranted = false;
                permissionBinding.accessibilitySwitch.setChecked(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not finish directly: a bottom sheet with a native ad offers an exit button,
        // and dismissing the sheet keeps the user on this screen.
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this);
        mBottomSheetDialog.setContentView(R.layout.bottom_sheet_dialog_layout);
        TopOnAdsHelper.showNativeAd(this, mBottomSheetDialog.findViewById(R.id.native_container), TopOnAdsHelper.nativePlacementId, TopOnAdsHelper.nativeScenario);
        mBottomSheetDialog.findViewById(R.id.exitAppBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // finishAffinity closes this activity and those below it in the same task.
                TemplateActivity.this.finishAffinity();
                mBottomSheetDialog.dismiss();
            }
        });
        mBottomSheetDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);

        // The banner ad is requested into the banner_ad container as soon as the layout is set.
        TopOnAdsHelper.showBanner(this, findViewById(R.id.banner_ad), TopOnAdsHelper.bannerPlacementId, TopOnAdsHelper.bannerScenario);
        this.customLockView = findViewById(R.id.custom_lock);
        maxItems = AppConfig.premium ? 500 : 5;
        // Every putBoolean call in this class runs from a later callback, after this
        // initialisation.
        PrefsHelper.init(this);
        // packageName must be set before the overlay switch can build its URI. The three checks
        // that follow seed the static flags that gate grid taps and decide the initial switch
        // states.
        packageName = getPackageName();
        checkOverlayPermission();
        refreshNotificationAccess(this);
        accessibilityGranted = isAccessibilityServiceEnabled(getApplicationContext());
        System.out.println("checkingAccessabilityPermission" + accessibilityGranted);
        // Three columns; setHasFixedSize tells the list that content changes do not alter its own
        // size.
        this.layoutManager = new GridLayoutManager(this, 3);
        this.recyclerView = findViewById(R.id.recylerview);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setNestedScrollingEnabled(false);
        // The adapter starts with the empty items list; onResume, which always follows onCreate,
        // fills it.
        this.adapter = new CardAdapter(this, this.items, new CardAdapter.OnCardClickListener() {
            public void onItemClick(ArrayList<Object> items, int position) {
                // Phone state is not part of this gate. Missing overlay, notification,
                // accessibility or storage reopens the permission dialog instead of navigating.
                if (!TemplateActivity.overlayGranted || !TemplateActivity.notificationGranted || !TemplateActivity.accessibilityGranted || ContextCompat.checkSelfPermission(TemplateActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    TemplateActivity.this.showPermissionDialog(TemplateActivity.this);
                    return;
                }
                TemplateItem templateItem = (TemplateItem) items.get(position);
                Intent intent = new Intent(TemplateActivity.this, SelectWallpaperActivity.class);
                intent.putExtra("background_image", templateItem.backgroundImage);
                intent.putExtra("background_image_thumb", templateItem.backgroundImageThumb);
                intent.putExtra("forground_image", templateItem.foregroundImage);
                intent.putExtra("forground_image_thumb", templateItem.foregroundImageThumb);
                intent.putExtra("original_image", templateItem.originalImage);
                intent.putExtra("original_image_thumb", templateItem.originalImageThumb);
                intent.putExtra("clock_color", templateItem.clockColor);
                intent.putExtra("font_style", templateItem.fontStyle);
                // Any type other than Server, including the Local items built in onResume, is sent
                // as Local.
                if (templateItem.type.equals("Server")) {
                    intent.putExtra("Type", "Server");
                } else {
                    intent.putExtra("Type", "Local");
                }
                TemplateActivity.this.startActivity(intent);
                // Slides the new screen in from the right while this one leaves to the left.
                TemplateActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        // The setting_1 button opens the first server template directly; AppConfig.templates must
        // hold at least one item, or get(0) throws.
        findViewById(R.id.setting_1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!TemplateActivity.overlayGranted || !TemplateActivity.notificationGranted || !TemplateActivity.accessibilityGranted || ContextCompat.checkSelfPermission(TemplateActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    TemplateActivity.this.showPermissionDialog(TemplateActivity.this);
                    return;
                }
                Intent intent = new Intent(TemplateActivity.this, SelectWallpaperActivity.class);
                intent.putExtra("background_image", AppConfig.templates.get(0).backgroundImage);
                intent.putExtra("background_image_thumb", AppConfig.templates.get(0).backgroundImageThumb);
                intent.putExtra("forground_image", AppConfig.templates.get(0).foregroundImage);
                intent.putExtra("forground_image_thumb", AppConfig.templates.get(0).foregroundImageThumb);
                intent.putExtra("original_image", AppConfig.templates.get(0).originalImage);
                intent.putExtra("original_image_thumb", AppConfig.templates.get(0).originalImageThumb);
                intent.putExtra("clock_color", AppConfig.templates.get(0).clockColor);
                intent.putExtra("font_style", AppConfig.templates.get(0).fontStyle);
                intent.putExtra("Type", "Server");
                TemplateActivity.this.startActivity(intent);
                TemplateActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        this.recyclerView.setAdapter(this.adapter);
        findViewById(R.id.custom_lock).setOnClickListener(new CustomLockClickListener());
        findViewById(R.id.home).setOnClickListener(new HomeClickListener());
        findViewById(R.id.heart).setOnClickListener(new HeartClickListener());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 101) {
            // An empty grantResults leaves the phone-state switch unchanged for 102, whereas for
            // 101 it unchecks the storage switch.
            if (requestCode == 102 && grantResults.length > 0) {
                if (ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_DENIED) {
                    permissionBinding.phoneStateSwitch.setChecked(false);
                    return;
                }
                permissionBinding.phoneStateSwitch.setChecked(true);
                if (overlayGranted && notificationGranted && accessibilityGranted && ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                    permissionBinding.closeButton.setEnabled(true);
                    permissionBinding.closeButton.setAlpha(1.0f);
                    permissionBinding.closeButton.setTextColor(getResources().getColor(R.color.colorWhite));
                    permissionBinding.closeButton.setBackgroundTintList(getResources().getColorStateList(R.color.app_color1));
                    PrefsHelper.putBoolean("ISCLOCK", true);
                    PrefsHelper.putBoolean("ISLOCK", false);
                    PrefsHelper.putBoolean("PassCodeActive", false);
                    PrefsHelper.putBoolean("ISNOTIFICATION", true);
                    PrefsHelper.putBoolean("ISSOUND", true);
                }
            }
        } else if (grantResults.length <= 0 || ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_DENIED) {
            permissionBinding.storageSwitch.setChecked(false);
        } else {
            // The image folders are prepared only here, once storage has been granted.
            permissionBinding.storageSwitch.setChecked(true);
            if (overlayGranted && notificationGranted && accessibilityGranted && ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                permissionBinding.closeButton.setEnabled(true);
                permissionBinding.closeButton.setAlpha(1.0f);
                permissionBinding.closeButton.setTextColor(getResources().getColor(R.color.colorWhite));
                permissionBinding.closeButton.setBackgroundTintList(getResources().getColorStateList(R.color.app_color1));
                PrefsHelper.putBoolean("ISCLOCK", true);
                PrefsHelper.putBoolean("ISLOCK", false);
                PrefsHelper.putBoolean("PassCodeActive", false);
                PrefsHelper.putBoolean("ISNOTIFICATION", true);
                PrefsHelper.putBoolean("ISSOUND", true);
            }
            // Create both image folders. Only the temp folder's media files are cleared; the local
            // folder holds the user's saved creations, which are kept.
            File file = new File(getFilesDir(), AppConfig.tempFolder);
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    Log.i("TAG", "Can't create directory to save the image");
                }
            } else {
                // Only pdf, jpg, jpeg, png and mp4 files are deleted; other files and subfolders
                // stay.
                File[] files = file.listFiles(new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".pdf") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".mp4");
                    }
                });
                if (files.length != 0) {
                    for (int i = 0; i < files.length; i++) {
                        files[i].delete();
                    }
                }
            }
            File file2 = new File(getFilesDir(), AppConfig.localFolder);
            if (!file2.exists()) {
                if (!file2.mkdirs()) {
                    Log.i("TAG", "Can't create directory to save the image");
                }
            }
        }
    }

    /**
     * Last listing of the local folder, refreshed by onResume.
     */
    File[] imageFiles;

    @Override
    protected void onResume() {
        // Runs on every return to the screen: refreshes the premium-dependent limit and lock icon,
        // then rebuilds the grid from local files and server templates.
        int drawableId;
        super.onResume();
        if (AppConfig.premium) {
            maxItems = 500;
            drawableId = R.drawable.btn_custom_unlock_new;
        } else {
            maxItems = 5;
            drawableId = R.drawable.btn_custom_lock_new;
        }
        this.customLockView.setImageResource(drawableId);
        // Cleared first so repeated resumes do not append duplicates.
        allImages.clear();

        // Local images are read only while storage is granted; without it, the grid shows only
        // AppConfig.templates.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            File file = new File(getFilesDir(), AppConfig.localFolder);
            if (file.exists()) {
                // Only .jpg and .jpeg files count as saved creations, so the png layer files
                // beside them are not listed as separate items.
                this.imageFiles = file.listFiles(new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".jpg") || name.endsWith(".jpeg");
                    }
                });
                localImages.clear();
                if (this.imageFiles.length != 0) {
                    for (int i = 0; i < this.imageFiles.length; i++) {
                        TemplateItem templateItem = new TemplateItem();
                        templateItem.originalImage = String.valueOf(this.imageFiles[i]);
                        templateItem.originalImageThumb = String.valueOf(this.imageFiles[i]);

                        // Removing the extension gives the stem for the layer files, with no
                        // separator added. Example: a file abc.jpg in the local folder has stem
                        // .../abc, so the background is .../abcbackground_image.png and the
                        // foreground .../abcforground_image.png. The filter guarantees a dot, so
                        // lastIndexOf finds the extension.
                        String pathStem = String.valueOf(this.imageFiles[i]).substring(0, String.valueOf(this.imageFiles[i]).lastIndexOf("."));
                        templateItem.path = String.valueOf(this.imageFiles[i]);
                        templateItem.backgroundImage = pathStem + "background_image.png";
                        templateItem.backgroundImageThumb = pathStem + "background_image.png";
                        templateItem.foregroundImage = pathStem + "forground_image.png";
                        templateItem.foregroundImageThumb = pathStem + "forground_image.png";
                        // Local items get a white clock and a fixed font because no per-file
                        // settings are read.
                        templateItem.clockColor = "#FFFFFF";
                        templateItem.fontStyle = "Ios_font-Regular.ttf";
                        templateItem.type = "Local";

                        localImages.add(templateItem);
                    }
                    // Reversed relative to the order listFiles returned, then placed in allImages
                    // ahead of the server templates.
                    Collections.reverse(localImages);
                    allImages.addAll(localImages);
                }
            }
        }

        // Server templates always follow any local items in the grid.
        allImages.addAll(AppConfig.templates);
        this.items.clear();

        for (int i = 0; i < allImages.size(); i++) {
            this.items.add(allImages.get(i));
        }

        // The whole list was replaced, so the adapter is told to redraw everything.
        this.adapter.notifyDataSetChanged();
    }
}
