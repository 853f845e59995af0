/*
 * Serialises a map or any object with Gson into a UTF-8 JSON request body. A
 * HashMap<String,String> argument picks the first overload at compile time.
 */
package com.belvalin.android.module.http.body;

import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import java.util.HashMap;

/**
 * JsonRequestBody <br>
 * Post request to Json format body <br>
 */
public class JsonRequestBody {
    public static RequestBody toJsonBody(HashMap<String,String> json){
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(json));
    }
    public static RequestBody toJsonBody(Object object){
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(object));
    }
}
