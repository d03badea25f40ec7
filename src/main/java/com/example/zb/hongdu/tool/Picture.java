/*
 * Reads a picture from a content Uri and shows and returns it. When sampling is on, it downsizes
 * in two steps: a bounds-only decode picks a power-of-two sample size, then an exact scale makes
 * the picture fit.
 */
package com.example.zb.hongdu.tool;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * 读取选中的图片
 */
public class Picture {

    /**
     * Decodes the picture at uri; with sample true it is sampled and scaled down to fit maxWidth x
     * maxHeight. The result is shown in iv when one is given. Throws when the picture can't be
     * read.
     */
    public static Bitmap sendOriginalOrSampledPic(Activity activity, Uri uri, ImageView iv, boolean sample,
                                                  int maxWidth, int maxHeight) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (sample) {
            // The first pass reads only the size into outWidth and outHeight, without decoding
            // pixels.
            options.inJustDecodeBounds = true;
            decode(activity, uri, options);
            int inSampleSize = 1;
            // Doubles while half the current sample still covers both limits: 4000x3000 with
            // limits 1000x1000 gives 2, since 4000/4 is 1000 but 3000/4 is 750.
            while (options.outWidth / (inSampleSize * 2) >= maxWidth && options.outHeight / (inSampleSize * 2) >= maxHeight) {
                inSampleSize *= 2;
            }
            // Fresh options so the real decode is not bounds-only.
            options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
        }
        Bitmap bitmap = decode(activity, uri, options);
        if (bitmap == null) {
            throw new Exception("图片无法读取");
        }
        if (sample && (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight)) {
            // Continuing the example, the 2000x1500 decode scales by min(0.5, 0.667) = 0.5 to
            // 1000x750; max(1, ...) keeps each side at least one pixel.
            float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        if (iv != null) {
            iv.setImageBitmap(bitmap);
        }
        return bitmap;
    }

    private static Bitmap decode(Activity activity, Uri uri, BitmapFactory.Options options) throws Exception {
        InputStream in = activity.getContentResolver().openInputStream(uri);
        try {
            // decodeStream returns null for data it cannot decode, which the caller turns into an
            // exception.
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
