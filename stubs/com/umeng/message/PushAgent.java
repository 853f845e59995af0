// Stand-in for the Umeng push SDK (com.umeng.message.PushAgent): keeps the device token, aliases and the message handler.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushAgent {

    private static final String PREFS_NAME = "umeng_push";
    private static final String KEY_DEVICE_TOKEN = "device_token";

    private static PushAgent instance;
    private static String appKey;
    private static String messageSecret;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> aliases = new HashMap<>();
    private volatile UmengMessageHandler messageHandler;

    private PushAgent(Context context) {
        this.context = context;
    }

    /** One agent per application. */
    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new PushAgent(app);
        }
        return instance;
    }

    public static void setup(Context context, String appKey, String messageSecret) {
        PushAgent.appKey = appKey;
        PushAgent.messageSecret = messageSecret;
    }

    public void setResourcePackageName(String packageName) {
    }

    /** Answers with the device token, made on the first registration and kept in SharedPreferences. */
    public void register(IUmengRegisterCallback callback) {
        if (appKey == null || messageSecret == null) {
            callback.onFailure("-1", "PushAgent.setup was not called");
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = sp.getString(KEY_DEVICE_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_DEVICE_TOKEN, token).apply();
        }
        callback.onSuccess(token);
    }

    /**
     * Stores the alias only in this object's map and always reports success at once; the real call
     * sends it to Umeng's servers.
     */
    public void setAlias(String alias, String type, UTrack.ICallBack callBack) {
        aliases.put(type, alias);
        callBack.onMessage(true, "alias " + alias + " set for type " + type);
    }

    public String getAlias(String type) {
        return aliases.get(type);
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    /** A message arriving from the push channel: handed to the registered handler on the main thread. */
    public void dispatch(final UMessage message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                UmengMessageHandler handler = messageHandler;
                if (handler != null) {
                    handler.dealWithCustomMessage(context, message);
                }
            }
        });
    }
}
