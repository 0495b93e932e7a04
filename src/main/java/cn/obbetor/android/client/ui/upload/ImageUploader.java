package cn.obbetor.android.client.ui.upload;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import cn.obbetor.android.base.util.WebViewJavascriptBridge.WVJBResponseCallback;
import cn.obbetor.android.client.EDJApp;

/**
 * Hands a picture to a page or chat as JSON {"image": "data:image/jpeg;base64,..."}: either a file
 * already on the device, or one the user picks (option 1 takes a photo, otherwise the gallery).
 * An empty string means nothing was picked or the file could not be read.
 */
public class ImageUploader {

    private static final int MAX_SIDE = 720;
    private static WVJBResponseCallback pendingCallback;

    /** Lets the user pick or take a picture over the top screen. */
    public void choose(int option, WVJBResponseCallback callback) {
        Activity top = EDJApp.getInstance().getTopActivity();
        if (top == null) {
            callback.callback("");
            return;
        }
        pendingCallback = callback;
        top.startActivity(new Intent(top, PickActivity.class).putExtra("camera", option == 1));
    }

    /** Encodes the file at path, shrunk when compress is set. */
    public void upload(boolean compress, String path, WVJBResponseCallback callback) {
        callback.callback(toJson(BitmapFactory.decodeFile(path), compress));
    }

    static String toJson(Bitmap bitmap, boolean compress) {
        if (bitmap == null) return "";
        if (compress && Math.max(bitmap.getWidth(), bitmap.getHeight()) > MAX_SIDE) {
            float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, compress ? 70 : 90, out);
        try {
            return new JSONObject().put("image", "data:image/jpeg;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /** Window-less screen that runs the system picker or camera and answers the pending callback. */
    public static class PickActivity extends Activity {
        private static final int REQUEST = 1;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState != null) return;
            Intent intent = getIntent().getBooleanExtra("camera", false)
                    ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    : new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            try {
                startActivityForResult(intent, REQUEST);
            } catch (Exception e) {
                answer("");
            }
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            Bitmap bitmap = null;
            if (resultCode == RESULT_OK && data != null) {
                if (data.getData() != null) {
                    bitmap = read(data.getData());
                } else if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                    bitmap = (Bitmap) data.getExtras().get("data");
                }
            }
            answer(toJson(bitmap, true));
        }

        private Bitmap read(Uri uri) {
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                return null;
            }
        }

        private void answer(String json) {
            WVJBResponseCallback cb = pendingCallback;
            pendingCallback = null;
            if (cb != null) cb.callback(json);
            finish();
        }
    }
}
