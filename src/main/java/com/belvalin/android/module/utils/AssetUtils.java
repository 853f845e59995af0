/*
 * Reads a whole asset into a string; failures are logged through LogUtil and never thrown.
 */
package com.belvalin.android.module.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetUtils {

    /**
     * The asset's text (UTF-8), or "" if it cannot be read.
     */
    public static String readAssetFile(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 4 KB chunks until read returns -1, so the asset's length need not be known
            // in advance.
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // An unsupported encoding would throw UnsupportedEncodingException, an IOException,
            // and end in the same catch.
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogUtil.error("AssetUtils", "cannot read asset " + name + ": " + e);
            // An empty asset and an unreadable one both give "", so callers cannot tell them
            // apart.
            return "";
        }
    }
}
