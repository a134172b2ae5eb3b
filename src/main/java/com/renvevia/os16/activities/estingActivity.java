/*
 * Picks an image from the gallery, previews it, and on the run button sends it as a multipart POST
 * with a random remark field, then hands the reply to the next screen. Clicking the card starts
 * the picker. onActivityResult stores the content URI in imageUri and decodes a preview from the
 * MediaStore file path. uploadImage's byte parts read imageUri through readUriBytes, so the run
 * button works whether or not a pick happened; without one, only the remark is sent. A loading
 * dialog covers the request and is dismissed on both the success and the error path.
 */
package com.renvevia.os16.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.renvevia.os16.R;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import utils.AppConfig;
import utils.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

/**
 * Lets the user pick a gallery image, previews it, uploads it on btnRun, then opens
 * SelectWallpaperActivity with the picked photo's content URI as background and the reply's
 * "processed_image" value as foreground.
 */
public class estingActivity extends AppCompatActivity {

    /**
     * Filesystem path from the MediaStore DATA column of the last pick, or null; it is used only
     * to decode the preview.
     */
    String imagePath;
    /**
     * Built in onCreate with five-minute connect, write and read timeouts.
     */
    OkHttpClient httpClient;
    ImageView imageView;
    /**
     * Content URI of the last OK picker result. It stays null until one arrives, and then the
     * upload has no file part.
     */
    private Uri imageUri;
    /**
     * Request code passed to startActivityForResult for the gallery picker.
     */
    private static int pickRequestCode = 1;
    private static final MediaType JPEG_MEDIA_TYPE =
            MediaType.parse("image/jpeg");

    /**
     * Reads the whole content into memory in 2048-byte chunks and closes the stream. If the file is
     * missing, the stream is null or a read fails, it returns whatever was read so far, possibly an
     * empty array, never null.
     */
    public static byte[] readUriBytes(Context context, Uri srcUri) {
        InputStream iStream = null;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            iStream = context.getContentResolver().openInputStream(srcUri);
            int nRead;
            byte[] data = new byte[2048];

            // openInputStream can return null for some providers, which leaves the buffer empty.
            if(iStream!=null)
                while ((nRead = iStream.read(data, 0, data.length)) != -1) {
                    buffer.write(data, 0, nRead);
                }
            if (iStream != null) iStream.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return buffer.toByteArray();
    }

    /**
     * Gives a zero-padded six-digit string, used as the upload's remark field. nextInt(999999)
     * yields 0 to 999998, so 42 becomes "000042" and "999999" never appears.
     */
    public static String generateRandomCode() {
        Random rnd = new Random();
        int number = rnd.nextInt(999999);

        // this will convert any number sequence into 6 character.
        return String.format("%06d", number);
    }

    /**
     * The loading dialog shown here is dismissed in the success callback's finally block and on an
     * error.
     */
    private void uploadImage() {
        LoadingDialog.show(this,false,false);
        // Posts to AppConfig.serverUrl. The anonymous subclass supplies the file part, headers and
        // text fields, and the two listeners handle the JSON reply and failures.
        MultipartUploadRequest multipartRequest = new MultipartUploadRequest(Request.Method.POST, AppConfig.serverUrl, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                System.out.println("response.data"+new String(response.data));
                try {
                    // optString returns an empty string for a missing key, so a reply without
                    // processed_image still opens the next screen, with an empty foreground extra.
                    JSONObject jsonObject = new JSONObject(new String(response.data));
                    String originalImg = jsonObject.optString("file");
                    String processedImg = jsonObject.optString("processed_image");
                    Intent intent = new Intent(estingActivity.this, SelectWallpaperActivity.class);
                    // This is the picked photo's content URI, which the upload also read, not the
                    // "file" value from the reply. It may still be null if no pick completed.
                    intent.putExtra("background_image", imageUri == null ? null : imageUri.toString());
                    intent.putExtra("forground_image", processedImg);
                    // Fixed extras for this path: a white clock colour and the Custom type.
                    intent.putExtra("clock_color", "#FFFFFF");
                    intent.putExtra("Type", "Custom");
                    startActivity(intent);
                    // Slide-in-from-right transition for the new screen.
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply body that is not valid JSON lands here; the user sees the parser's
                    // message and stays on this screen.
                    Toast.makeText(estingActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }finally {
                    // Runs after both the success path and the JSON failure, so a parsed or
                    // unparsable reply never leaves the dialog up.
                    LoadingDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures arrive here; the dialog is dismissed before the toast.
                LoadingDialog.dismiss();
                Toast.makeText(estingActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, FilePart> getByteData() {
                // Keyed by part name; the map is empty when nothing was picked.
                Map<String, FilePart> params = new HashMap<>();
                // The part's file name is the current epoch milliseconds plus ".png", for example
                // 1234 gives "1234.png", whatever format was picked.
                long timestamp = System.currentTimeMillis();

                if (imageUri != null)
                    params.put("original_image", new FilePart(timestamp + ".png", readUriBytes(estingActivity.this, imageUri)));

                return params;
            }


            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // A fresh random code for each request.
                params.put("remark", generateRandomCode());
                return params;
            }
        };

        // A new request queue is created on every upload call.
        Volley.newRequestQueue(this).add(multipartRequest);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any OK result is treated as a gallery pick.
        if (resultCode == RESULT_OK) {
            Uri selectedImage = data.getData();
            // The URI goes through its string form before being kept for the upload and the next
            // screen.
            imageUri = Uri.parse(String.valueOf(selectedImage));
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // Asks the provider for the DATA column to get a file path that BitmapFactory can
            // read.
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            // Without a cursor the URI is still kept, but no preview is shown.
            if (cursor == null) return;
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            // A provider without the path column, or an empty cursor, gives no path and no preview;
            // the upload still reads imageUri.
            imagePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
            cursor.close();
            // Decodes the full image from the path into the preview.
            Bitmap b = BitmapFactory.decodeFile(imagePath);
            imageView.setImageBitmap(b);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_segment_view);
        // permitAll turns off StrictMode detection for this thread, the main thread here, so disk
        // or network work on it is not flagged.
        StrictMode.ThreadPolicy policy = new
                StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        imageView = findViewById(R.id.roundedImageView);
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.MINUTES)
                .writeTimeout(5, TimeUnit.MINUTES)
                .readTimeout(5, TimeUnit.MINUTES).build();


        CardView layout = findViewById(R.id.logo);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_PICK over external image media; the chosen item comes back in
                // onActivityResult.
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(photoPickerIntent, pickRequestCode);
            }
        });

        Button btnRun = findViewById(R.id.btnRun);
        btnRun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uploads whatever imageUri holds at click time, possibly nothing.
                uploadImage();
            }
        });


    }
}
