/*
 * Holds one process-wide Retrofit instance that turns API interfaces into callable services, using
 * Gson for bodies and RxJava 2 for call types. The OkHttp client behind it is built once, with
 * 10-second timeouts, the platform trust store from SslHelper and a logging interceptor that
 * prints full bodies only in debug builds.
 */
package com.belvalin.android.module.http;

import com.belvalin.android.module.BaseModuleApplication;
import com.belvalin.android.module.http.api.ApiService;
import com.belvalin.android.module.http.interceptor.HttpLogger;
import com.belvalin.android.module.http.ssl.SslHelper;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitHelper {
    private static final String TAG = "RetrofitHelper";
    private static final long TIMEOUT_MS = 10000;
    /**
     * Read once when this class loads. Retrofit's builder rejects a base URL that does not end in
     * '/'.
     */
    private static final String BASE_URL = BaseModuleApplication.getBaseUrl();
    private Retrofit retrofit;

    private RetrofitHelper() {
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(createOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * The holder class is only initialised on the first call, and JVM class initialisation makes
     * the single instance visible to all threads.
     */
    public static RetrofitHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final RetrofitHelper INSTANCE = new RetrofitHelper();

    }

    private OkHttpClient createOkHttpClient() {

        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        //SSL/TLS
        SslHelper.SslConfig sslConfig = SslHelper.createSslConfig(null, null, null);
        //okHttp log
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLogger());
        if (BaseModuleApplication.isDebug()) {
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        }else{
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        }

        okHttpClientBuilder
                .readTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .writeTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .connectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .sslSocketFactory(sslConfig.sslSocketFactory, sslConfig.trustManager)
                .hostnameVerifier(SslHelper.createHostnameVerifier())
                .addNetworkInterceptor(loggingInterceptor);
        return okHttpClientBuilder.build();
    }

    public ApiService getApiService() {
        return createService(ApiService.class);
    }

    /**
     * Throws for a null class. Otherwise Retrofit builds a proxy for the interface.
     */
    public <T> T createService(final Class<T> clz) {
        if (clz == null) {
            throw new RuntimeException("Api service is null!");
        }
        return retrofit.create(clz);
    }
}
