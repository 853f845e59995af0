/*
 * Pretty-prints JSON for display by parsing the text into a Gson tree and writing it back
 * indented. HTML characters such as < and & are left as they are, not turned into escape
 * sequences.
 */
package com.belvalin.android.module.utils;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

public class JsonUtil {

    /**
     * The JSON text indented for reading; text that is not JSON comes back unchanged.
     */
    public static String formatJson(String json) {
        try {
            return new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()
                    .toJson(JsonParser.parseString(json));
        } catch (JsonParseException e) {
            return json;
        }
    }
}
