/*
 * Sends one file as a single multipart part with a hand-built header and closing boundary. The
 * body is streamed in fixed-length mode, so its size is declared up front. The listener gets
 * cumulative byte counts after each 8 KB chunk, then onUploadComplete once the body is written,
 * before the server's answer is read. An HTTP error status makes getInputStream throw, and that
 * reaches the caller as an IOException.
 */
package com.velleria.zebra.trade.data.upload;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

// Posts one file as multipart/form-data and returns the response body; progress is reported as bytes are written.
public class FileUpload {
    public interface UploadProgressListener {
        void onProgress(long currentLength, long totalLength);

        void onUploadComplete();
    }

    public static String upload(String url, String field, File file, UploadProgressListener listener) throws IOException {
        // The same boundary value must appear in the Content-Type header, before the part and in
        // the closing line.
        String boundary = "----zebra" + System.currentTimeMillis();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\""
                + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n";
        String tail = "\r\n--" + boundary + "--\r\n";
        // The declared length must match the bytes written: a 50 000-byte file with a
        // 120-character head and a 40-character tail gives 50 160. Writing more or fewer bytes
        // makes the stream throw.
        conn.setFixedLengthStreamingMode(head.length() + file.length() + tail.length());
        try {
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            out.writeBytes(head);
            long total = file.length();
            long done = 0;
            byte[] buf = new byte[8192];
            InputStream in = new FileInputStream(file);
            try {
                // Reports the running total after each chunk: a 20 000-byte file gives 8192,
                // 16384, then 20000, each out of 20000.
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    if (listener != null) listener.onProgress(done, total);
                }
            } finally {
                in.close();
            }
            out.writeBytes(tail);
            out.flush();
            out.close();
            // This means the request body has been sent, not that the server accepted it; the
            // answer is read below.
            if (listener != null) listener.onUploadComplete();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            // readLine drops line terminators, so a multi-line answer comes back joined into one
            // line.
            for (String line; (line = reader.readLine()) != null; ) sb.append(line);
            reader.close();
            return sb.toString();
        } finally {
            // Runs on success and failure alike, so the connection is always released.
            conn.disconnect();
        }
    }
}
