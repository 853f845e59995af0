package com.belvalin.android.module.http.body;

import com.google.gson.Gson;

import j.a0;
import j.g0;

import java.util.HashMap;

/**
 * JsonRequestBody <br>
 * Post request to Json format body <br>
 */
public class JsonRequestBody {
    /**
     * Both overloads build a new Gson on each call and tag the body as UTF-8 JSON.
     */
    public static g0 toJsonBody(HashMap<String,String> json){
        return g0.a(a0.b("application/json; charset=utf-8"), new Gson().toJson(json));
    }
    public static g0 toJsonBody(Object object){
        return g0.a(a0.b("application/json; charset=utf-8"), new Gson().toJson(object));
    }
}
