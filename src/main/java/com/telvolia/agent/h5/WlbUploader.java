/*
 * Background task that posts one Bitmap to the configured upload address as a signed JSON body and
 * reads back the response text. The image is Base64-encoded, an MD5 sign is computed over image,
 * pid and API key in that fixed order, and the JSON carries sign, pid and image. It reads
 * WlbConfiguration at run time, so build() must have been called first; otherwise the null
 * instance throws inside the try block and the task yields null. An empty result shows a failure
 * toast on the main thread.
 */
package com.telvolia.agent.h5;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class WlbUploader extends AsyncTask<Void, Void, String> {
    private Bitmap bitmap;

    public WlbUploader(Bitmap bitmap) {
        this.bitmap = bitmap;
    }


    @Override
    protected String doInBackground(Void... params) {
        // Runs on a worker thread; the returned string is passed to onPostExecute on the main
        // thread.
        return uploadPhoto();
    }

    @Override
    protected void onPostExecute(String s) {
        // Null covers every failure path in uploadPhoto, including an empty image and network
        // errors.
        if (TextUtils.isEmpty(s)) {
            WlbToastUtil.show("获取图片失败");
            return;
        }
        try {
            JSONObject obj = new JSONObject(s);
            String imgUrl = obj.optString("imgUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传照片
     *
     * @return
     */
    public String uploadPhoto() {
        OutputStream outputStream = null;
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        try {
            String result;
            String img = WlbUtil.getBase64Img(bitmap);
            if (TextUtils.isEmpty(img)) {
                return null;
            }
            String pid = WlbConfiguration.getInstance().getPid();
            // The field names and their order here fix the hashed text, so reordering them changes
            // the sign.
            String sign_source = "image=" + img + "&pid=" + pid + "&apikey=" + WlbConfiguration.getInstance().getApiKey();
            String md5 = WlbUtil.getMd5(sign_source.getBytes());
            JSONObject request = new JSONObject();
            request.put("sign", md5);
            request.put("pid", pid);
            request.put("image", img);

            String uploadurl = WlbConfiguration.getInstance().getUploadUrl();
            URL url = null;
            url = new URL(uploadurl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // Connect timeout is 5 s and read timeout 10 s; going past either throws, and the
            // method returns null.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            outputStream = conn.getOutputStream();
            outputStream.write(request.toString().getBytes());
            outputStream.flush();
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line;
            StringBuffer response = new StringBuffer();
            // Lines are joined without separators, so line breaks in the response are dropped.
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            result = response.toString();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Streams are closed and the connection is disconnected on both the success and the
            // failure paths.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }
}
