/*
 * Robolectric tests of the template grid screen, its permission dialog and its menus. Helpers
 * grant every permission the screen checks, reach a grid card by adapter position, and create the
 * local creations folder; tests put .jpg files there to appear as local cards. Several checks read
 * static state, AppConfig's fields and TemplateActivity's permission dialog and binding, so
 * AppConfig.premium is set back to false at the end of the test that changes it. Each test
 * launches the screen through AppRun and drives it with clicks, activity results and permission
 * callbacks.
 */
package com.renvevia.os16;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.anythink.banner.api.ATBannerView;
import com.anythink.nativead.api.ATNativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.renvevia.os16.activities.SelectWallpaperActivity;
import com.renvevia.os16.activities.TemplateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import databinding.PopupPermissionBinding;
import model.TemplateItem;
import utils.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class TemplateActivityTest {
    /**
     * Runtime permission names used both for shadow grants and for checking what the dialog
     * requests.
     */
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final String PHONE = "android.permission.READ_PHONE_STATE";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Grants each permission the dialog has a switch for: overlay drawing, plus notification
     * listener and accessibility service entries in secure settings naming the app's own
     * components, plus storage and phone state.
     */
    private void grantAll() {
        ShadowSettings.setCanDrawOverlays(true);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.renvevia.os16.simpleclasses.NLService");
        Settings.Secure.putInt(app.getContentResolver(), "accessibility_enabled", 1);
        Settings.Secure.putString(app.getContentResolver(), "enabled_accessibility_services",
                app.getPackageName() + "/com.renvevia.os16.services.GlobalActionBarService");
        shadowOf(app).grantPermissions(STORAGE, PHONE);
    }

    /**
     * Returns the item view bound at an adapter position; a position without a view holder yields
     * null and then a NullPointerException, so it is only used after launch has laid out the grid.
     */
    private static View card(TemplateActivity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.recylerview);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Creates the local creations folder under the files dir when absent and returns it, so tests
     * can drop files in before launch.
     */
    private File localFolder() {
        File folder = new File(app.getFilesDir(), AppConfig.localFolder);
        folder.mkdirs();
        return folder;
    }

    @Test
    public void gridListsLocalCreationsFirstAndFollowsEveryResume() throws IOException {
        shadowOf(app).grantPermissions(STORAGE);
        // Two .jpg files and one .png: only the .jpg files are expected to become cards, the .png
        // being the background half of creation 100.
        new File(localFolder(), "100.jpg").createNewFile();
        new File(localFolder(), "100background_image.png").createNewFile();
        new File(localFolder(), "200.jpg").createNewFile();
        ActivityController<TemplateActivity> controller = AppRun.launch();
        TemplateActivity activity = controller.get();

        List<String> jpgs = new ArrayList<>();
        // The expected order is rebuilt from listFiles, whose order is not fixed, then reversed:
        // with a listing of 100.jpg then 200.jpg the first card must be 200.
        for (File file : localFolder().listFiles()) {
            if (file.getName().endsWith(".jpg")) {
                jpgs.add(file.getPath());
            }
        }
        Collections.reverse(jpgs);
        RecyclerView grid = activity.findViewById(R.id.recylerview);
        // Two local cards precede all server templates, so server template 0 sits at position 2.
        assertEquals(2 + AppConfig.templates.size(), grid.getAdapter().getItemCount());
        TemplateItem first = TemplateActivity.allImages.get(0);
        assertEquals(jpgs.get(0), first.originalImageThumb);
        assertEquals("Local", first.type);
        // Dropping the four characters of ".jpg" gives the stem, e.g. ".../200.jpg" becomes
        // ".../200", to which the image suffixes are appended; the foreground path is expected
        // even though no such file exists.
        String stem = jpgs.get(0).substring(0, jpgs.get(0).length() - 4);
        assertEquals(stem + "background_image.png", first.backgroundImage);
        assertEquals(stem + "forground_image.png", first.foregroundImage);
        assertEquals(AppConfig.templates.get(0), TemplateActivity.allImages.get(2));

        FrameLayout banner = activity.findViewById(R.id.banner_ad);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof ATBannerView);
        ImageView customLock = activity.findViewById(R.id.custom_lock);
        // Without premium the custom lock button shows the locked drawable; the resume below must
        // switch it to the unlocked one.
        assertEquals(R.drawable.btn_custom_lock_new, shadowOf(customLock.getDrawable()).getCreatedFromResId());

        new File(localFolder(), "300.jpg").createNewFile();
        AppConfig.premium = true;
        // A pause and resume with one more .jpg and premium on must rebuild the grid, 3 local
        // cards now, and swap the lock icon.
        controller.pause().resume();
        assertEquals(3 + AppConfig.templates.size(), grid.getAdapter().getItemCount());
        assertEquals(R.drawable.btn_custom_unlock_new, shadowOf(customLock.getDrawable()).getCreatedFromResId());
        // AppConfig.premium is static, so it is set back for the tests that follow.
        AppConfig.premium = false;
    }

    @Test
    public void tappingATemplateOpensTheEditorOnlyWithEveryPermission() throws IOException {
        // With no permission granted, a card tap must show the static permission dialog and start
        // nothing.
        TemplateActivity denied = AppRun.launch().get();
        card(denied, 0).performClick();
        assertTrue(TemplateActivity.permissionDialog.isShowing());
        assertNull(shadowOf(denied).getNextStartedActivity());

        grantAll();
        new File(localFolder(), "100.jpg").createNewFile();
        TemplateActivity granted = AppRun.launch().get();
        // One local creation takes position 0, so position 1 is server template 0, whose fields
        // must arrive as extras.
        card(granted, 1).performClick();
        Intent server = shadowOf(granted).getNextStartedActivity();
        assertEquals(SelectWallpaperActivity.class.getName(), server.getComponent().getClassName());
        assertEquals("Server", server.getStringExtra("Type"));
        assertEquals(AppConfig.templates.get(0).backgroundImage, server.getStringExtra("background_image"));
        assertEquals(AppConfig.templates.get(0).foregroundImage, server.getStringExtra("forground_image"));
        assertEquals(AppConfig.templates.get(0).clockColor, server.getStringExtra("clock_color"));
        assertEquals(AppConfig.templates.get(0).fontStyle, server.getStringExtra("font_style"));

        card(granted, 0).performClick();
        Intent local = shadowOf(granted).getNextStartedActivity();
        assertEquals("Local", local.getStringExtra("Type"));
        assertTrue(local.getStringExtra("background_image").endsWith("100background_image.png"));

        // The settings button opens the editor on server template 0 as well.
        granted.findViewById(R.id.setting_1).performClick();
        Intent settings = shadowOf(granted).getNextStartedActivity();
        assertEquals(SelectWallpaperActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("Server", settings.getStringExtra("Type"));
        assertEquals(AppConfig.templates.get(0).backgroundImage, settings.getStringExtra("background_image"));
    }

    @Test
    public void settingsButtonAsksForMissingPermissions() {
        TemplateActivity activity = AppRun.launch().get();
        activity.findViewById(R.id.setting_1).performClick();
        assertTrue(TemplateActivity.permissionDialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void permissionDialogFollowsEachRealGrant() throws IOException {
        TemplateActivity activity = AppRun.launch().get();
        // The temp folder holds a .png and a .txt; granting storage later must remove only the
        // .png.
        File temp = new File(app.getFilesDir(), AppConfig.tempFolder);
        temp.mkdirs();
        new File(temp, "old.png").createNewFile();
        new File(temp, "keep.txt").createNewFile();
        card(activity, 0).performClick();
        PopupPermissionBinding dialog = TemplateActivity.permissionBinding;
        // The close button starts disabled; it is enabled only once all five switches hold, as
        // checked at the end.
        assertFalse(dialog.closeButton.isEnabled());

        dialog.overlaySwitch.setChecked(true);
        Intent overlay = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), overlay.getData());
        // Both overlay results carry code 0; only canDrawOverlays differs between them, so the
        // switch follows the real grant, not the result code.
        shadowOf(activity).receiveResult(overlay, 0, null);
        assertFalse(dialog.overlaySwitch.isChecked());
        dialog.overlaySwitch.setChecked(true);
        overlay = shadowOf(activity).getNextStartedActivityForResult().intent;
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(overlay, 0, null);
        assertTrue(dialog.overlaySwitch.isChecked());

        dialog.notificationSwitch.setChecked(true);
        Intent listener = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", listener.getAction());
        // Naming the app's listener component in this secure setting is what counts as the
        // notification grant.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/com.renvevia.os16.simpleclasses.NLService");
        shadowOf(activity).receiveResult(listener, 0, null);
        assertTrue(dialog.notificationSwitch.isChecked());

        dialog.storageSwitch.setChecked(true);
        assertEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        // In the results, -1 is PackageManager.PERMISSION_DENIED and 0 PERMISSION_GRANTED; a
        // denial leaves the switch off.
        activity.onRequestPermissionsResult(101, new String[]{STORAGE}, new int[]{-1});
        assertFalse(dialog.storageSwitch.isChecked());
        // The shadow grant comes before the callback so a recheck of the real permission agrees
        // with the granted result.
        shadowOf(app).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(101, new String[]{STORAGE}, new int[]{0});
        assertTrue(dialog.storageSwitch.isChecked());
        assertFalse(new File(temp, "old.png").exists());
        assertTrue(new File(temp, "keep.txt").exists());
        assertTrue(new File(app.getFilesDir(), AppConfig.localFolder).isDirectory());
        // Granting again after a revoke keeps the saved creations.
        File saved = new File(localFolder(), "200.jpg");
        saved.createNewFile();
        activity.onRequestPermissionsResult(101, new String[]{STORAGE}, new int[]{0});
        assertTrue(saved.exists());

        dialog.accessibilitySwitch.setChecked(true);
        // Accessibility is refused with a toast while an earlier permission, here phone state, is
        // still missing, so the switch springs back off.
        assertFalse(dialog.accessibilitySwitch.isChecked());
        assertEquals("Please enable above permissions to enable accessibility permission", ShadowToast.getTextOfLatestToast());

        dialog.phoneStateSwitch.setChecked(true);
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(PHONE);
        activity.onRequestPermissionsResult(102, new String[]{PHONE}, new int[]{0});
        assertTrue(dialog.phoneStateSwitch.isChecked());
        assertFalse(dialog.closeButton.isEnabled());

        // With the rest granted, the switch opens an explanation dialog: its negative button turns
        // the switch back off, its positive button opens accessibility settings.
        dialog.accessibilitySwitch.setChecked(true);
        AlertDialog explanation = (AlertDialog) ShadowDialog.getLatestDialog();
        explanation.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // AlertDialog buttons hand the click to a handler on the main looper, so the looper is
        // idled before the effect is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.accessibilitySwitch.isChecked());
        dialog.accessibilitySwitch.setChecked(true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent accessibility = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, accessibility.getAction());
        Settings.Secure.putInt(app.getContentResolver(), "accessibility_enabled", 1);
        Settings.Secure.putString(app.getContentResolver(), "enabled_accessibility_services",
                app.getPackageName() + "/com.renvevia.os16.services.GlobalActionBarService");
        shadowOf(activity).receiveResult(accessibility, 0, null);
        assertTrue(dialog.accessibilitySwitch.isChecked());

        assertTrue(dialog.closeButton.isEnabled());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Granting everything also stores clock, notification and sound as on; lock and passcode
        // are read with a true default, so assertFalse proves they were stored false.
        for (String key : Arrays.asList("ISCLOCK", "ISNOTIFICATION", "ISSOUND")) {
            assertTrue(key, prefs.getBoolean(key, false));
        }
        assertFalse(prefs.getBoolean("ISLOCK", true));
        assertFalse(prefs.getBoolean("PassCodeActive", true));
        dialog.closeButton.performClick();
        assertFalse(TemplateActivity.permissionDialog.isShowing());
    }

    @Test
    public void heartMenuOpensThePagesAndCustomLockIsDiscontinued() {
        TemplateActivity activity = AppRun.launch().get();
        activity.findViewById(R.id.heart).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(menu).isShowing());
        // Each menu item id is matched by index to the page its click must open with ACTION_VIEW.
        int[] items = {R.id.copy_item, R.id.search_item, R.id.upload_item};
        String[] pages = {"https://app-legal.example/terms.html", "http://www.google.com", "https://app-legal.example/privacy.html"};
        for (int i = 0; i < items.length; i++) {
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(items[i]));
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(pages[i], page.getDataString());
        }

        activity.findViewById(R.id.custom_lock).performClick();
        // Tapping custom lock shows a message alert, and its close button must dismiss it.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("We have discontinued this feature temporarily",
                ((TextView) alert.findViewById(R.id.message_text)).getText().toString());
        ((Button) alert.findViewById(R.id.close_button)).performClick();
        assertFalse(alert.isShowing());
    }

    @Test
    public void backAndHomeOpenTheExitSheetWithItsNativeAd() {
        TemplateActivity activity = AppRun.launch().get();
        activity.findViewById(R.id.home).performClick();
        BottomSheetDialog home = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertTrue(home.isShowing());
        // Dismissed so it does not stay open alongside the sheet the back press must open.
        home.dismiss();

        // Back does not finish the activity; it opens an exit sheet whose native ad container
        // holds a bound ad view.
        activity.onBackPressed();
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertFalse(activity.isFinishing());
        RelativeLayout nativeContainer = sheet.findViewById(R.id.native_container);
        assertEquals(View.VISIBLE, nativeContainer.getVisibility());
        ATNativeAdView ad = (ATNativeAdView) nativeContainer.getChildAt(0);
        assertTrue(ad.findViewById(R.id.native_ad_title) != null);

        // Only the sheet's exit button finishes the activity, closing the sheet with it.
        sheet.findViewById(R.id.exitAppBtn).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(sheet.isShowing());
    }
}
