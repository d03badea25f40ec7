/*
 * Builds a whole multipart/form-data body in memory, with one text field holding the encrypted
 * request and one JPEG file part. It then posts the body in fixed-size chunks and reports progress
 * through HDApplication's shared counters.
 */
package com.example.zb.hongdu.tool;

import android.graphics.Bitmap;

import com.example.zb.hongdu.HDApplication;
import com.example.zb.hongdu.R;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 上传图片：multipart/form-data，带加密的请求字段和 JPEG 图片
 */
public class Upload {
    /**
     * Separates the parts; it must not occur inside the encrypted text or the JPEG bytes.
     */
    private static final String boundary = "----hdUploadBoundary7d93";

    /**
     * Sends the bitmap as JPEG with the encrypted request under the action param name. While
     * writing it keeps HDApplication.totalSize and progressValue up to date and runs progress.
     * Returns the reply text, or null on failure.
     */
    public static String UploadFile(String url, Bitmap bitmap, String encrypted, Runnable progress) {
        HttpURLConnection conn = null;
        try {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            int quality = 90;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
            // Lowers quality in steps of 10 until the JPEG fits imgMaxSize: 90, 80, down to 10 at
            // most, nine compressions in all; if it is still too large at 10, it is sent anyway.
            while (jpeg.size() > HDApplication.imgMaxSize && quality > 10) {
                quality -= 10;
                jpeg.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
            }
            String paramName = HDApplication.hdContext.getString(R.string.server_index_action_param_name);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Part order is the text field first, then the file part named img, whose bytes follow
            // the blank line; the closing boundary ends with two dashes.
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + paramName + "\"\r\n\r\n"
                    + encrypted + "\r\n--" + boundary
                    + "\r\nContent-Disposition: form-data; name=\"img\"; filename=\"upload.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n")
                    .getBytes("UTF-8"));
            jpeg.writeTo(body);
            body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            byte[] data = body.toByteArray();

            HDApplication.totalSize = data.length;
            HDApplication.progressValue = 0;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // A fixed length makes the connection stream the body instead of buffering it, so
            // progress follows the bytes actually written.
            conn.setFixedLengthStreamingMode(data.length);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream os = conn.getOutputStream();
            // Writes 4096-byte chunks: a 10000-byte body goes out as 4096, 4096 and 1808, running
            // progress three times.
            for (int off = 0; off < data.length; off += 4096) {
                int n = Math.min(4096, data.length - off);
                os.write(data, off, n);
                HDApplication.progressValue += n;
                if (progress != null) {
                    progress.run();
                }
            }
            os.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return new String(AccessNetwork.readAll(conn.getInputStream()), "UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
