package com.belvalin.android.module.http;

import com.belvalin.android.module.ModuleManager;
import com.belvalin.android.module.entity.ConfigOption;
import com.belvalin.android.module.http.body.JsonRequestBody;
import com.belvalin.android.module.http.interceptor.FormBodyDecodeInterceptor;
import com.belvalin.android.module.http.ssl.SslHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.*;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.*;

import javax.net.ssl.*;

import io.reactivex.Observable;
import okhttp3.*;
import okhttp3.mockwebserver.*;
import retrofit2.http.*;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    interface Api {
        /**
         * user fetches user/{id} and parses it into a User; save posts whatever body it is given.
         */
        @GET("user/{id}") Observable<User> user(@Path("id") int id);
        @POST("save") Observable<ResponseBody> save(@Body RequestBody body);
    }

    /**
     * Fields are filled from the JSON by name: "name" and "age".
     */
    static class User { String name; int age; }

    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws IOException {
        server.shutdown();
    }

    private void start(String... bodies) throws IOException {
        // Responses are served in the order queued, and all of them carry a JSON content type;
        // port 0 lets the server pick a free port.
        for (String b : bodies) server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody(b));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    // RetrofitHelper (debug) reads JSON as objects, posts JSON, logs each exchange
    // (the only test using RetrofitHelper: it keeps its first base URL for the whole JVM)
    @Test
    public void retrofitHelperTalksToLocalServer() throws Exception {
        start("{\"name\":\"张三\",\"age\":30}", "{}");
        ModuleManager.getInstance().init(RuntimeEnvironment.getApplication(),
                new ConfigOption().setDebug(true).setBaseUrl(url("/").toString()));
        // Cleared after init, so only the two exchanges below are counted.
        ShadowLog.clear();
        Api api = RetrofitHelper.getInstance().createService(Api.class);
        User user = api.user(7).blockingFirst();
        assertEquals("张三 30", user.name + " " + user.age);
        assertEquals("/user/7", server.takeRequest().getPath());
        HashMap<String, String> map = new HashMap<>();
        map.put("k", "值");
        // toJsonBody turns the map into a JSON body; the server then sees a utf-8 JSON content
        // type and the non-ASCII value unescaped.
        api.save(JsonRequestBody.toJsonBody(map)).blockingFirst();
        RecordedRequest post = server.takeRequest();
        assertEquals("application/json; charset=utf-8", post.getHeader("Content-Type"));
        assertEquals("{\"k\":\"值\"}", post.getBody().readUtf8());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("HEALTH_CITY");
        // One entry per exchange under HEALTH_CITY, each holding the request line and the response
        // or request body pretty-printed with two-space indents.
        assertEquals(2, logs.size());
        assertTrue(logs.get(0).msg.startsWith("--> GET " + url("/user/7"))
                && logs.get(0).msg.contains("{\n  \"name\": \"张三\",\n  \"age\": 30\n}\n<-- END HTTP"));
        assertTrue(logs.get(1).msg.startsWith("--> POST") && logs.get(1).msg.contains("{\n  \"k\": \"值\"\n}"));
    }

    // a client with FormBodyDecodeInterceptor sends the URL-decoded text as a form body,
    // where '%', '&', '+' and '=' in a value stay escaped
    @Test
    public void formBodyIsDecoded() throws Exception {
        start("{}");
        // The value contains a space, non-ASCII text and each of '+', '=', '&' and '%', and the
        // second field is empty, to cover every case the interceptor decodes or keeps.
        new OkHttpClient.Builder().addInterceptor(new FormBodyDecodeInterceptor()).build().newCall(new Request.Builder()
                .url(url("/f")).post(new FormBody.Builder().add("k", "值 1+1=2&5%").add("b", "").build()).build()).execute().close();
        RecordedRequest r = server.takeRequest();
        // Expected: the space and non-ASCII text go out decoded, while '+', '=', '&' and '%' stay
        // as %2B, %3D, %26 and %25, so the body still splits into the same two fields; the empty
        // value gives "b=".
        assertEquals("application/x-www-form-urlencoded;charset=utf-8 k=值 1%2B1%3D2%265%25&b=", r.getHeader("Content-Type") + " " + r.getBody().readUtf8());
    }

    // SslHelper uses the platform trust store, or trusts the certificate it is given
    @Test
    public void sslConfigTrustsGivenCertificate() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        // The test resource holds the server's key and certificate under the alias "local", both
        // protected by the same password.
        ks.load(getClass().getResourceAsStream("/local-https.p12"), "secret".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        // The server now speaks TLS with that key; false means it is not acting as a tunnelling
        // proxy.
        server.useHttps(tls.getSocketFactory(), false);
        start("{\"ok\":1}");
        // With no certificates given, SslHelper falls back to the platform trust store, which has
        // issuers but not this self-signed certificate, so the handshake must fail.
        SslHelper.SslConfig platform = SslHelper.createSslConfig(null, null, null);
        assertTrue(platform.trustManager.getAcceptedIssuers().length > 0);
        try {
            get(platform);
            fail();
        } catch (SSLHandshakeException expected) {
        }
        // Passing the server's own DER-encoded certificate as the only input makes the same
        // request succeed.
        InputStream[] cert = {new ByteArrayInputStream(ks.getCertificate("local").getEncoded())};
        assertEquals("{\"ok\":1}", get(SslHelper.createSslConfig(cert, null, null)));
    }

    private HttpUrl url(String path) {
        return server.url(path).newBuilder().host("127.0.0.1").build();
    }

    private String get(SslHelper.SslConfig c) throws IOException {
        // Only the socket factory and trust manager come from the config; everything else is
        // OkHttp's default. The response is closed by try-with-resources after the body is read.
        OkHttpClient client = new OkHttpClient.Builder().sslSocketFactory(c.sslSocketFactory, c.trustManager).build();
        try (Response r = client.newCall(new Request.Builder().url(url("/")).build()).execute()) {
            return r.body().string();
        }
    }
}
