package com.belvalin.android.module.http;

import com.belvalin.android.module.BaseModuleApplication;
import com.belvalin.android.module.http.api.ApiService;
import com.belvalin.android.module.http.interceptor.HttpLogger;
import com.belvalin.android.module.http.ssl.SslHelper;

import j.c0;

import java.util.concurrent.TimeUnit;

import retrofit2.adapter.rxjava2.g_2;
import retrofit2.r;

public class RetrofitHelper {
    private static final String TAG = "RetrofitHelper";
    private static final long TIMEOUT_MS = 10000;
    /**
     * Read once at class initialisation, so a base URL changed later in BaseModuleApplication is
     * not picked up.
     */
    private static final String BASE_URL = BaseModuleApplication.getBaseUrl();
    private r retrofit;

    private RetrofitHelper() {
        retrofit = new r.b()
                .a(BASE_URL)
                .a(createOkHttpClient())
                .a(retrofit2.w.a.a.a())
                .a(g_2.a())
                .a();
    }

    /**
     * Holder idiom: INSTANCE is built on the first call, and class initialisation makes that
     * thread-safe, so the client setup runs once.
     */
    public static RetrofitHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final RetrofitHelper INSTANCE = new RetrofitHelper();

    }

    private c0 createOkHttpClient() {

        c0.a okHttpClientBuilder = new c0.a();
        //SSL/TLS
        SslHelper.SslConfig sslConfig = SslHelper.createSslConfig(null, null, null);
        //okHttp log
        j.o0.a loggingInterceptor = new j.o0.a(new HttpLogger());
        // The BODY level is chosen only when isDebug() is true.
        if (BaseModuleApplication.isDebug()) {
            loggingInterceptor.b(j.o0.a.a_2.BODY);
        }else{
            loggingInterceptor.b(j.o0.a.a_2.NONE);
        }

        // TIMEOUT_MS (10000 ms = 10 s) goes to three builder calls. The SSL config built from all
        // nulls uses the platform trust store.
        okHttpClientBuilder
                .d(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .e(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .b(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .a(sslConfig.sslSocketFactory, sslConfig.trustManager)
                .a(SslHelper.createHostnameVerifier())
                .b(loggingInterceptor);
        return okHttpClientBuilder.a();
    }

    public ApiService getApiService() {
        return createService(ApiService.class);
    }

    public <T> T createService(final Class<T> clz) {
        // A null class fails fast here instead of reaching retrofit.
        if (clz == null) {
            throw new RuntimeException("Api service is null!");
        }
        return retrofit.a(clz);
    }
}
