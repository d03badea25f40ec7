/*
 * Holds the client's HTTP helpers: form-encoding a map, posting a body and reading the reply, and
 * turning a JSON object reply into a string map. RoomFragment encodes its request map, posts it
 * with doAccess on a background thread and parses the reply with getHashMapFromString.
 */
package com.example.zb.hongdu.tool;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 访问服务器：表单编码、POST 请求和 JSON 回复的读取
 */
public class AccessNetwork {

    /**
     * POSTs the form-encoded body to url and returns the reply text, or null when the server
     * can't be reached or answers with an error status.
     */
    public static String doAccess(String url, String postParamStr) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds to connect and fifteen to read, after which the catch below returns
            // null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream os = conn.getOutputStream();
            os.write(postParamStr.getBytes("UTF-8"));
            os.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return new String(readAll(conn.getInputStream()), "UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path, so the connection is released after success, a bad status or an
            // exception.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // read returns -1 only at the end of the stream; each chunk of up to 8192 bytes is copied
        // as it arrives.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * key1=value1&key2=value2, each part URL-encoded as UTF-8.
     */
    public static String getPostDataString(HashMap<String, String> params) {
        StringBuilder result = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Order follows HashMap iteration, which is unspecified; a null value is sent as
                // empty, so {a=x y, b=null} becomes a=x+y&b= in some order.
                if (result.length() > 0) {
                    result.append("&");
                }
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        } catch (Exception ignored) {
        }
        return result.toString();
    }

    /**
     * Maps every key of the JSON object reply to its value's text; a nested array or object stays
     * JSON text.
     */
    public static HashMap<String, String> getHashMapFromString(String jsonStr) throws org.json.JSONException {
        HashMap<String, String> hm = new HashMap<>();
        JSONObject json = new JSONObject(jsonStr);
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // A JSON null becomes the text "null", and numbers become their text, so 3 is stored
            // as "3".
            hm.put(key, json.get(key).toString());
        }
        return hm;
    }
}
