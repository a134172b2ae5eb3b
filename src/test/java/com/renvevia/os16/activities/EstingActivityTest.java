/*
 * Robolectric tests of picking a photo from the gallery and uploading it before the editor opens.
 * A test content provider, registered under the authority gallery, answers both the query for the
 * picked photo and the opening of its bytes, always with one fixed image file. Each test starts
 * from the photo already picked in setup, points the upload URL at the test server or at a closed
 * port, then taps run.
 */
package com.renvevia.os16.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.renvevia.os16.AppRun;
import com.renvevia.os16.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import utils.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class EstingActivityTest {
    /**
     * Resolved against the working directory when the class loads; both the provider and the byte
     * comparisons read this file.
     */
    private static final File PHOTO = new File("stubs/server/data/t2_bg.png").getAbsoluteFile();
    private estingActivity activity;

    /**
     * The gallery: one photo, with its file path in the MediaStore DATA column.
     */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // A "shared" item comes from a provider that has no file path column.
            MatrixCursor cursor = new MatrixCursor(uri.getPath().startsWith("/shared") ? new String[] {"_display_name"} : projection);
            // The single row value is the photo's path, placed in the column asked for, or under
            // _display_name for shared items so no DATA path exists.
            cursor.addRow(new Object[] {PHOTO.getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every URI opens the same photo read-only, so uploaded and previewed bytes always
            // equal PHOTO's.
            return ParcelFileDescriptor.open(PHOTO, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        /**
         * Writes are not used by the tests and change nothing.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void pickAPhoto() {
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        activity = Robolectric.buildActivity(estingActivity.class).setup().get();
        activity.findViewById(R.id.logo).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // The result mimics the picker returning a gallery item; the preview image being set shows
        // the pick was read.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/photos/1")));
        assertNotNull(((ImageView) activity.findViewById(R.id.roundedImageView)).getDrawable());
    }

    @Test
    public void uploadsThePickedPhotoAndOpensTheEditor() throws IOException {
        AppConfig.serverUrl = AppRun.server().url() + "upload";
        activity.findViewById(R.id.btnRun).performClick();
        Intent editor = AppRun.nextStarted(activity);

        assertEquals(SelectWallpaperActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("Custom", editor.getStringExtra("Type"));
        // The background extra is a URI readable through the resolver; its bytes must equal the
        // photo.
        try (InputStream background = activity.getContentResolver().openInputStream(Uri.parse(editor.getStringExtra("background_image")))) {
            assertArrayEquals(Files.readAllBytes(PHOTO.toPath()), background.readAllBytes());
        }
        // The foreground extra is a URL served by the test server, whose bytes must equal the
        // uploaded photo.
        try (InputStream processed = new URL(editor.getStringExtra("forground_image")).openStream()) {
            assertArrayEquals(Files.readAllBytes(PHOTO.toPath()), processed.readAllBytes());
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // generateRandomCode is static and must yield exactly six digits.
        assertTrue(estingActivity.generateRandomCode().matches("\\d{6}"));
    }

    @Test
    public void aPhotoWithoutAFilePathIsStillUploaded() {
        AppConfig.serverUrl = AppRun.server().url() + "upload";
        activity.findViewById(R.id.logo).performClick();
        // Picking again with a shared URI, whose query has no file path column, must still upload
        // and pass that URI on unchanged.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/shared/2")));
        activity.findViewById(R.id.btnRun).performClick();
        assertEquals("content://gallery/shared/2", AppRun.nextStarted(activity).getStringExtra("background_image"));
    }

    @Test
    public void anUploadErrorShowsItsMessageAndClosesTheLoadingDialog() throws IOException {
        // Binding port 0 picks a free port; closing the socket at once leaves nothing listening
        // there, so the upload's connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            AppConfig.serverUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/upload";
        }
        activity.findViewById(R.id.btnRun).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The test waits through AppRun.idleUntil until a toast appears, then expects it to carry
        // the exception name and the loading dialog to be gone.
        AppRun.idleUntil(() -> ShadowToast.getLatestToast() != null);

        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("ConnectException"));
        assertFalse(loading.isShowing());
    }
}
