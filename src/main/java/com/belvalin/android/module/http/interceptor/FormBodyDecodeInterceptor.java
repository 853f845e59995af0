package com.belvalin.android.module.http.interceptor;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.net.URLDecoder;

import okio.Buffer;

/**
 * FormBodyDecodeInterceptor
 * URL-decodes the request body and sends it as a UTF-8 form body,
 * so that Chinese key-value content is kept readable.
 */
public class FormBodyDecodeInterceptor implements Interceptor {
    /**
     * The body text is URL-decoded as UTF-8 and re-sent with the form content type. The escapes of
     * '%', '&', '+' and '=' stay, so that the fields and their values are kept, e.g.
     * "k=%E5%80%BC%2B1+b" becomes "k=值%2B1 b". A '%' without two hex digits makes URLDecoder throw
     * IllegalArgumentException.
     */
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request decodedRequest = request.newBuilder()
                .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"),
                        URLDecoder.decode(bodyToString(request.body()).replaceAll("(?i)%(25|26|2B|3D)", "%25$1"), "UTF-8")))
                .build();
        return chain.proceed(decodedRequest);
    }

    /**
     * A null body yields an empty string.
     */
    private String bodyToString(final RequestBody body) {
        try {
            final Buffer buffer = new Buffer();
            if (body != null) {
                body.writeTo(buffer);
            } else {
                return "";
            }
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "did not work";
        }
    }
}
