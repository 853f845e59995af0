/*
 * Reads a whole file into memory and returns it as one Base64 string.
 */
package com.belvalin.android.healthcity_wonders.location;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Video file helpers.
 */
public class VideoUtils {

    /**
     * The whole file as Base64 without line breaks ("" for an empty file).
     */
    public static String encodeBase64(String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        // Memory use grows with the file: the raw bytes and the encoded text (four characters per
        // three bytes, so 3 MB becomes 4 MB) are held together.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
