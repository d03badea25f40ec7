/*
 * Encrypts and decrypts text for server traffic. Both public methods build a fresh AES cipher
 * through cipher() on each call and turn any failure into a null result, so callers must check for
 * null.
 */
package com.example.zb.hongdu.tool;

import android.content.Context;
import android.util.Base64;

import com.example.zb.hongdu.R;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 与服务器通信的加密：AES/CBC/PKCS5Padding，键和向量取自字符串资源，结果为不换行的 Base64。
 */
public class Cryptography_Android {

    public static String MyEncrypt(String plain, Context context) {
        try {
            // A null plain throws here and is reported as null, like any other failure.
            byte[] out = cipher(Cipher.ENCRYPT_MODE, context).doFinal(plain.getBytes("UTF-8"));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when the text is not something MyEncrypt made with the same key.
     */
    public static String MyDecrypt(String encrypted, Context context) {
        try {
            byte[] out = cipher(Cipher.DECRYPT_MODE, context).doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
            return new String(out, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, Context context) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key and IV are the UTF-8 bytes of two string resources; AES needs a 16, 24 or 32
        // byte key and CBC a 16 byte IV, otherwise init throws.
        cipher.init(mode, new SecretKeySpec(context.getString(R.string.aes_key).getBytes("UTF-8"), "AES"),
                new IvParameterSpec(context.getString(R.string.aes_iv).getBytes("UTF-8")));
        return cipher;
    }
}
