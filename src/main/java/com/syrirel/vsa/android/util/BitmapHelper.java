/*
 * Opens an image from a URI and decodes it at reduced resolution, reading the source twice: once
 * for its dimensions and once for the pixels.
 */
package com.syrirel.vsa.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class BitmapHelper {
    private static final int IMAGE_MAX_SIZE = 640;

    public static Bitmap decodeImageUri(Uri uri) {
        Bitmap bitmap = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            // decode the edges only so we can determine the size
            URL url = new URL(uri.toString());
            InputStream inputStream = url.openStream();
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();

            // compute the size we need
            int scaleX = 1;
            if (options.outHeight > IMAGE_MAX_SIZE || options.outWidth > IMAGE_MAX_SIZE) {
                // Picks the power of two nearest to the needed reduction on a log scale, so the
                // result can still exceed 640. For 2000 px, 640/2000 = 0.32 gives a log ratio of
                // 1.64, which rounds to 2 for a sample size of 4 and 500 px. For 1500 px the ratio
                // is 1.23, giving a sample size of 2 and 750 px.
                scaleX = (int)Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
            }

            // decode the bitmap with inSampleSize set
            options = new BitmapFactory.Options();
            options.inSampleSize = scaleX;
            // A fresh stream is needed because the bounds pass has already consumed the first one.
            inputStream = url.openStream();
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
        } catch (IOException e) {
            Log.e("VSA", e.getLocalizedMessage());
        }

        return bitmap;
    }
}
