/*
 * Decides whether the running package is signed with a known certificate. It reads the package's
 * signatures from PackageManager, hashes each with SHA-256, renders the hash as upper-case hex and
 * compares it case-insensitively with a fixed constant. Any failure or missing data counts as not
 * official.
 */
package com.belvalin.android.healthcity_wonders.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * DESC：校验APK签名证书是否为官方正版
 */
public class SignatureChecker {

    // 官方签名证书的SHA-256（十六进制）
    private static final String OFFICIAL_CERT_SHA256 = "YOUR_OFFICIAL_CERT_SHA256";

    public static boolean isOfficialApp(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Without signature data there is nothing to compare, so the answer is false rather
            // than an exception.
            if (info.signatures == null) {
                return false;
            }
            // One digest serves every signature because digest() resets the MessageDigest after
            // each call.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (Signature signature : info.signatures) {
                // A single matching signature is enough to return true.
                if (OFFICIAL_CERT_SHA256.equalsIgnoreCase(toHex(digest.digest(signature.toByteArray())))) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached when no signature matched or when the package lookup or the algorithm lookup
        // failed.
        return false;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
