/*
 * Two static bitmap loaders: one decodes a file with subsampling derived from a scale factor, the
 * other decodes an asset and returns null when the asset cannot be read.
 */
package com.ralvario.whiteboard.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Decodes a file at about scale times its size (scale 0.5 halves each side).
     */
    public static Bitmap decodeSampleBitMapFromFile(Context context, String path, float scale) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Example: scale 0.5 gives 2 and scale 0.3 gives round(3.33) = 3, which BitmapFactory
        // treats as the power of two below it. Any scale of 2 or more gives 1.
        options.inSampleSize = Math.max(1, Math.round(1 / scale));
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap getBitmapFromAssets(Context context, String path) {
        // Try-with-resources closes the stream. An IOException from opening or closing the asset
        // yields null, as does a stream that cannot be decoded.
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
