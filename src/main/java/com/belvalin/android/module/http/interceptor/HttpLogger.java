package com.belvalin.android.module.http.interceptor;

import com.belvalin.android.module.utils.JsonUtil;
import com.belvalin.android.module.utils.LogUtil;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * HttpLogger
 * Http request and response logger.
 *
 */
public class HttpLogger implements HttpLoggingInterceptor.Logger {

    // Each call logs on its own thread, so each thread keeps its own entry.
    private final ThreadLocal<StringBuilder> logBuffer = new ThreadLocal<StringBuilder>() {
        @Override
        protected StringBuilder initialValue() {
            return new StringBuilder();
        }
    };

    @Override
    public void log(String message) {
        // A POST request line starts a new entry. The buffer is printed and cleared once the END
        // HTTP line arrives.
        if(message.startsWith("--> POST")){
            logBuffer.get().setLength(0);
        }
        // Lines shaped like a JSON object or array are pretty-printed before buffering.
        if(message.startsWith("{") && message.endsWith("}") || message.startsWith("[") && message.endsWith("]")){
            message = JsonUtil.formatJson(message);
        }
        logBuffer.get().append(message.concat("\n"));
        if(message.startsWith("<-- END HTTP")){
            LogUtil.debug(logBuffer.get().toString());
            logBuffer.get().setLength(0);
        }
    }
}
