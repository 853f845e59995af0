/*
 * Shrinks an image to a JPEG under a byte budget. Decoding is done twice from the ContentResolver,
 * first for the bounds and then for the pixels, with power-of-two subsampling. Encoding then steps
 * the quality down and the dimensions down by halves.
 */
package com.belvalin.android.module.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Compresses a picture to a JPEG of at most a given size.
 */
public class CompressUtils {
    /**
     * The longest side, in pixels, allowed at decode before subsampling stops.
     */
    private static final int MAX_SIDE = 2048;

    /**
     * Decodes the image of a content:// or file:// Uri and lowers the JPEG quality, then the size,
     * until the result holds at most maxBytes (or the picture is down to one pixel).
     */
    public static byte[] compress(Context context, Uri uri, int maxBytes) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode fills outWidth and outHeight without allocating pixels; it needs a
        // stream of its own because decoding consumes one.
        decode(context, uri, options);
        options.inSampleSize = 1;
        // Example: 5000x3000 gives a sample size of 4, since 2500 at size 2 is still above 2048.
        // The result is 1250x750. If the bounds could not be read, the sizes are negative and the
        // loop is skipped.
        while (options.outWidth / options.inSampleSize > MAX_SIDE || options.outHeight / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(context, uri, options);
        // A null bitmap means the data could not be decoded, and it becomes an IOException.
        if (bitmap == null) {
            throw new IOException("cannot decode image: " + uri);
        }

        int quality = 90;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality goes 90, 80, ... 10. When it is spent, the bitmap is halved and quality returns
        // to 90. At 1x1 and quality 10 the loop stops, even if the output is still over maxBytes.
        while (out.size() > maxBytes && (quality > 10 || bitmap.getWidth() > 1 || bitmap.getHeight() > 1)) {
            if (quality > 10) {
                quality -= 10;
            } else {
                // Math.max keeps each side at least 1, so an odd or single-pixel side never scales
                // to 0.
                Bitmap smaller = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 2),
                        Math.max(1, bitmap.getHeight() / 2), true);
                bitmap.recycle();
                bitmap = smaller;
                // A smaller picture starts again at high quality, which may already fit.
                quality = 90;
            }
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        bitmap.recycle();
        return out.toByteArray();
    }

    public static String toBase64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        // openInputStream can return null for some providers, which is turned into an IOException
        // here.
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            // Closed in finally, so a decode that throws does not leak the stream.
            in.close();
        }
    }
}
