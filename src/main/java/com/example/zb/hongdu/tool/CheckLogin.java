/*
 * Counts the user as logged in only when the preference under spLoginedTag equals "true"; a
 * missing entry means logged out.
 */
package com.example.zb.hongdu.tool;

import com.example.zb.hongdu.HDApplication;

/**
 * 是否已登录：偏好设置里的 logined 为 "true"
 */
public class CheckLogin {
    public static boolean hasLogined() {
        return "true".equals(HDApplication.sharedPreferences.getString(HDApplication.spLoginedTag, null));
    }
}
