/*
 * Checks the server for a newer build and installs it on request. checkUpdate fetches version JSON
 * off the main thread, and onPostExecute compares its versionCode with the installed one and shows
 * a dialog. Confirming starts a second task that downloads the package into external storage and
 * opens the system installer. Any failure during the check is silent; a failed download shows a
 * toast.
 */
package com.example.zb.hongdu.tool;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.example.zb.hongdu.HDApplication;
import com.example.zb.hongdu.R;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 自动更新：向服务器询问最新版本，比当前版本新就提示；同意后把安装包下载到外部存储并启动安装。
 */
public class UpdateManager {
    private final Activity activity;

    public UpdateManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Asks for the given permissions with HDApplication.REQUEST_MOUNT_AND_WRITE, so the activity's
     * onRequestPermissionsResult receives that code.
     */
    public void requestPermission(String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, HDApplication.REQUEST_MOUNT_AND_WRITE);
    }

    public void checkUpdate() {
        new CheckVersionTask().execute(activity.getString(R.string.url) + "Home/getVersion");
    }

    /**
     * Blocking GET used by both tasks' background steps; any status other than 200 yields null,
     * and the connection is closed in every case. Timeouts are 10 s to connect and 30 s per read.
     */
    private static byte[] download(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return AccessNetwork.readAll(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    private void showUpdateDialog(final String apkName) {
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage("有新版本可以更新，现在更新吗？")
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(HDApplication.hdContext, "正在下载新版本", Toast.LENGTH_SHORT).show();
                        new DownloadTask().execute(apkName);
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    private class CheckVersionTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                byte[] reply = download(params[0]);
                // A null from download means a non-200 reply and is passed on as null.
                return reply == null ? null : new String(reply, "UTF-8");
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // A null result, or JSON without versionCode or apkName, ends in the catch, so no
                // dialog is shown.
                JSONObject json = new JSONObject(result);
                int currentVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                // Only a strictly greater versionCode prompts; an equal build is left alone.
                if (json.getInt("versionCode") > currentVersion) {
                    showUpdateDialog(json.getString("apkName"));
                }
            } catch (Exception ignored) {
            }
        }
    }

    private class DownloadTask extends AsyncTask<String, Void, File> {
        @Override
        protected File doInBackground(String... params) {
            try {
                // The name is percent-encoded for use as a query value, then used unencoded as the
                // local file name below.
                byte[] apk = download(activity.getString(R.string.url) + "Home/getApk?apkName=" + Uri.encode(params[0]));
                if (apk == null) {
                    return null;
                }
                File file = new File(Environment.getExternalStorageDirectory(), params[0]);
                FileOutputStream out = new FileOutputStream(file);
                out.write(apk);
                out.close();
                return file;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            if (file == null) {
                Toast.makeText(HDApplication.hdContext, "新版本下载失败", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            // NEW_TASK lets the installer start as its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }
}
