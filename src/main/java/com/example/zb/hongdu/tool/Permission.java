/*
 * Permission helpers: one checks a single permission against the application context, the other
 * judges the result array of a permission request.
 */
package com.example.zb.hongdu.tool;

import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.example.zb.hongdu.HDApplication;

/**
 * 权限检查
 */
public class Permission {
    public static Boolean permissionChecker(String permission) {
        return ContextCompat.checkSelfPermission(HDApplication.hdContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when at least one result came back and every one is granted.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // An empty array, which Android delivers when the request was interrupted, counts as not
        // granted.
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
