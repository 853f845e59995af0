/*
 * Static helpers for the wallet module: an amount format check, an empty-string test, a
 * required-field check that finishes an Activity with an error map, and Base64 conversion of
 * bitmaps. WalletActivity.onCreate runs checkRequiredFields first. That check builds the same
 * returnCode/returnMsg/errorCode/errorMsg map shape as WalletSdk, with the text chosen by
 * getErrorMessage.
 */
package com.torvenor.walletsdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WalletUtils {
    
    // 校验金额域 eg:1000000.35
    public static boolean isValidAmount(String amount) {
        // The pattern allows an integer part of "0" or 1 to 12 digits without a leading zero, then
        // an optional dot with up to two decimals. "0.5" and "1." match, while "012", "1.234" and
        // "-1" do not. The pattern is compiled on each call.
        if (amount == null)
            return false;

        String regExp = "^(([1-9]{1}(\\d){0,11})|([0]{1}))(\\.(\\d){0,2})?$";
        Pattern pattern = Pattern.compile(regExp);
        Matcher matcher = pattern.matcher(amount);
        return matcher.matches();
    }
    
    /**
     * Five keys get fixed texts; any other key gets its own name followed by a fixed suffix, so
     * the message names the empty field.
     */
    private static String getErrorMessage(String errorKey) {
        if("appAccessToken".equals(errorKey)) return "请先验证开发者";
        if("url".equals(errorKey)) return "未授权访问此接口";
        if("loanProperty".equals(errorKey)) return "请先验证开发者信息";
        if("loanProductCode".equals(errorKey)) return "请先验证开发者信息";
        if("loanProductType".equals(errorKey)) return "请先验证开发者信息";
        return (errorKey + "为空");
    }
    
    /**
     * True only for null or ""; a whitespace-only string counts as non-empty.
     */
    public static boolean isEmpty(String text){
        if(text == null|| TextUtils.isEmpty(text)){
            return true;
        }
        return false;
    }
    
    /**
     * personUnionID and campaignUrl may be empty, since binding requires personUnionID to be
     * absent.
     */
    private static boolean isSpecialKey(String key){
        if("personUnionID".equals(key)) return true;
        if("campaignUrl".equals(key)) return true;
        return false;
    }
    
    /**
     * Returns true only after it has set the result and finished activity. Only top-level String
     * values are checked, so nested maps and non-String values are skipped, and actionType is
     * unused. An empty map returns false. When several fields are empty, HashMap iteration order
     * decides which one is reported.
     */
    public static boolean checkRequiredFields(HashMap data,int actionType,Activity activity){
         
        if(data.isEmpty()) return false;
        
        Set keys = data.keySet();
        
        for(Object key : keys){
            if(isSpecialKey((String)key)) continue;//特殊字段跳过
            Object value = data.get(key);
            if(value instanceof String){
                if(isEmpty((String)value)){//只校验必传字段非空
                    HashMap map = new HashMap();
                    map.put("returnCode", WalletSdk.FAILURE_CODE);
                    map.put("returnMsg", getErrorMessage((String)key));
                    map.put("errorCode", WalletSdk.FAILURE_CODE);
                    map.put("errorMsg", getErrorMessage((String)key));
                    Intent resultData = new Intent();
                    resultData.putExtra("data", map);
                    activity.setResult(Activity.RESULT_OK, resultData);
                    activity.finish();
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Returns null when decoding fails or when the bytes are not an image that BitmapFactory can
     * read.
     */
    public static Bitmap decodeBitmap(String src) {
        Bitmap result = null;
        try {
            byte[] b = Base64.decode(src, Base64.DEFAULT);
            result = BitmapFactory.decodeByteArray(b, 0, b.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Encodes as JPEG at quality 100, so transparency is lost, and Base64.DEFAULT wraps lines; a
     * null bitmap gives null.
     */
    public static String encodeBitmap(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing a ByteArrayOutputStream has no effect, so closing it again after the try is
            // harmless.
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
 
}
