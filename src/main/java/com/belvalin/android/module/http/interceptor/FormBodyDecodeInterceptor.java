package com.belvalin.android.module.http.interceptor;

import j.a0;
import j.f0;
import j.g0;
import j.h0;
import j.z;

import java.io.IOException;
import java.net.URLDecoder;

import k.m;

/**
 * FormBodyDecodeInterceptor
 * URL-decodes the request body and sends it as a UTF-8 form body,
 * so that Chinese key-value content is kept readable.
 */
public class FormBodyDecodeInterceptor implements z {
    /**
     * The body text is URL-decoded as UTF-8 and re-sent with the form content type, e.g. "a%3D1+b"
     * becomes "a=1 b". A '%' without two hex digits makes URLDecoder throw
     * IllegalArgumentException.
     */
    @Override
    public h0 a(z.a chain) throws IOException {
        f0 request = chain.S();
        f0 journal = request.l()
                .c(g0.a(a0.b("application/x-www-form-urlencoded;charset=utf-8"),
                        URLDecoder.decode(bodyToString(request.f()), "UTF-8")))
                .a();
        return chain.a(journal);
    }

    /**
     * A null body yields an empty string.
     */
    private String bodyToString(final g0 request) {
        try {
            final m buffer = new m();
            if (request != null) {
                request.a(buffer);
            } else {
                return "";
            }
            return buffer.x();
        } catch (final IOException e) {
            return "did not work";
        }
    }
}
