/*
 * Loads the wallet implementation from an asset jar at runtime and forwards the public API to it
 * by reflection. initSdk copies the jar to the files directory, loads a fixed class through
 * DexClassLoader, runs initRiskSdk, then calls the loaded initWithAppID and only afterwards sets
 * sdkLoaded. Every forwarding method checks that flag first, so a successful initSdk must come
 * before anything else. Each launcher calls a loaded method that builds a ConcurrentHashMap
 * request, puts it with a TYPE_* code into an Intent for WalletActivity, and starts it for result
 * under that code; WalletActivity then calls the protected methods to pass layout, back-key and
 * result events back. Failures reach callers as maps whose returnCode and errorCode are
 * FAILURE_CODE, sent as a Handler Message where a handler is given.
 */
package com.torvenor.walletsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class WalletSdk {

    /**
     * Class from the asset jar, shared by all static calls; a failed reload leaves the previous
     * value in place while sdkLoaded turns false.
     */
    private static Class sdkClass = null;
    /**
     * Set false at the start of each initSdk and true only after initWithAppID returns without
     * throwing; it is the guard on every forwarding method.
     */
    private static boolean sdkLoaded = false;

    /**
     * Each TYPE_* value is both the "type" extra for WalletActivity and the request code for
     * startActivityForResult, so the host's onActivityResult can tell which flow finished.
     */
    static public final int TYPE_BIND_CARD = 10001;
    static public final int TYPE_DEPOSIT = 10002;
    static public final int TYPE_WITHDRAW = 10003;
    static public final int TYPE_ACCOUNT_PLAIN = 10004;
    static public final int TYPE_ADD_CARD = 10005;
    static public final int TYPE_ORDER_PAY = 10006;

    /**
     * FAILURE_CODE fills both returnCode and errorCode in every failure map built here and in
     * WalletUtils.
     */
    public static String SUCCESS_CODE = "000000";
    public static String FAILURE_CODE = "999999";

    /**
     * Of these calls, only getUserIDs reports failure, through its handler; the start methods give
     * the caller no sign when the SDK is not loaded or the call fails.
     */
    public static class CardLauncher {

        /**
         * When the SDK is not loaded or the loaded call fails, the handler gets a failure map
         * instead of a reply.
         */
        public static void getUserIDs(String personUnionID, Handler handler) {
            if (sdkLoaded) {
                try {
                    // getMethod matches by name and exact parameter types on every call, so a
                    // signature that differs in the jar throws NoSuchMethodException, which is
                    // reported as not initialized.
                    Method method = sdkClass.getMethod("getUserIDs", String.class, Handler.class);
                    method.invoke(null, personUnionID, handler);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    sendNotInitialized(handler);
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    sendNotInitialized(handler);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    sendNotInitialized(handler);
                }
            } else {
                sendNotInitialized(handler);
            }
        }

        public static void startBindCard(String userWithdrawalAccessToken, Map data,
                Activity activity) {
            if (sdkLoaded) {
                try {
                    // The loaded bindCard builds the request map, which travels to WalletActivity
                    // as the serializable "data" extra.
                    Method method = sdkClass.getMethod("bindCard", String.class, Map.class);
                    ConcurrentHashMap requestData = (ConcurrentHashMap)method.invoke(null,
                            userWithdrawalAccessToken, data);
                    Intent intent = new Intent(activity, WalletActivity.class);
                    intent.putExtra("data", requestData);
                    intent.putExtra("type", TYPE_BIND_CARD);
                    // The request code is TYPE_BIND_CARD, so the host receives WalletActivity's
                    // result under that code.
                    activity.startActivityForResult(intent, TYPE_BIND_CARD);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        public static void startAddCard(String userWithdrawalAccessToken, String userRegId,
                Map data, Activity activity) {
            if (sdkLoaded) {
                try {
                    // addCard differs from bindCard only in also taking userRegId, passed second.
                    Method method = sdkClass.getMethod("addCard", String.class, String.class,
                            Map.class);
                    ConcurrentHashMap requestData = (ConcurrentHashMap)method.invoke(null,
                            userWithdrawalAccessToken, userRegId, data);
                    Intent intent = new Intent(activity, WalletActivity.class);
                    intent.putExtra("data", requestData);
                    intent.putExtra("type", TYPE_ADD_CARD);
                    activity.startActivityForResult(intent, TYPE_ADD_CARD);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Same pattern as the card launchers: each flow differs only in the loaded method name, its
     * parameters and the TYPE_* code.
     */
    public static class TransactionLauncher {
        public static void startDeposit(String type, String opTerminal, String merchantContract,
                Map data, Activity activity) {
            if (sdkLoaded) {
                try {
                    // The loaded method is looked up as "deposits"; the name must match the jar
                    // exactly.
                    Method method = sdkClass.getMethod("deposits", String.class, String.class,
                            String.class, Map.class);
                    ConcurrentHashMap requestData = (ConcurrentHashMap)method.invoke(null, type,
                            opTerminal, merchantContract, data);
                    Intent intent = new Intent(activity, WalletActivity.class);
                    intent.putExtra("data", requestData);
                    intent.putExtra("type", TYPE_DEPOSIT);
                    activity.startActivityForResult(intent, TYPE_DEPOSIT);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        public static void startWithdraw(String type, String opTerminal, String merchantContract,
                Map data, Activity activity) {
            if (sdkLoaded) {
                try {
                    Method method = sdkClass.getMethod("withdraw", String.class, String.class,
                            String.class, Map.class);
                    ConcurrentHashMap requestData = (ConcurrentHashMap)method.invoke(null, type,
                            opTerminal, merchantContract, data);
                    Intent intent = new Intent(activity, WalletActivity.class);
                    intent.putExtra("data", requestData);
                    intent.putExtra("type", TYPE_WITHDRAW);
                    activity.startActivityForResult(intent, TYPE_WITHDRAW);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        public static void startAccountPlain(String userWithdrawalAccessToken, String interfaceCode,
                Map data, Activity activity) {
            if (sdkLoaded) {
                try {
                    // The account flow passes the token and interfaceCode to the loaded
                    // accountPlain.
                    Method method = sdkClass.getMethod("accountPlain", String.class, String.class,
                            Map.class);
                    ConcurrentHashMap requestData = (ConcurrentHashMap)method.invoke(null,
                            userWithdrawalAccessToken, interfaceCode, data);
                    Intent intent = new Intent(activity, WalletActivity.class);
                    intent.putExtra("data", requestData);
                    intent.putExtra("type", TYPE_ACCOUNT_PLAIN);
                    activity.startActivityForResult(intent, TYPE_ACCOUNT_PLAIN);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        public static void startOrderPay(String userWithdrawalAccessToken, String interfaceCode,
                String externalTxId, String payAmt, String discountAmt, String payFee,
                String merId, String pmtTxId, String orderTime, String otData, String orderType,
                Map data, Activity activity) {
            if (sdkLoaded) {
                try {
                    // The loaded orderPay takes eleven Strings and then a Map. Arguments are
                    // positional, so reordering them here changes their meaning in the loaded code
                    // without any compile error.
                    Method method = sdkClass.getMethod("orderPay", String.class, String.class,
                            String.class, String.class, String.class, String.class, String.class,
                            String.class, String.class, String.class, String.class, Map.class);
                    ConcurrentHashMap requestData = (ConcurrentHashMap)method.invoke(null,
                            userWithdrawalAccessToken, interfaceCode, externalTxId, payAmt,
                            discountAmt, payFee, merId, pmtTxId, orderTime, otData, orderType, data);
                    Intent intent = new Intent(activity, WalletActivity.class);
                    intent.putExtra("data", requestData);
                    intent.putExtra("type", TYPE_ORDER_PAY);
                    activity.startActivityForResult(intent, TYPE_ORDER_PAY);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Both message fields get the same text. The handler must be non-null, and the Message is
     * built with new Message() rather than taken from the handler.
     */
    private static void sendNotInitialized(Handler handler) {
        Map m = new HashMap();
        m.put("returnCode", FAILURE_CODE);
        m.put("returnMsg", "请先初始化SDK");
        m.put("errorCode", FAILURE_CODE);
        m.put("errorMsg", "请先初始化SDK");

        Message message = new Message();
        message.obj = m;

        handler.sendMessage(message);
    }

    /**
     * loadSdk returns the copied jar path on success or the literal "SDK load failed" on any
     * exception; initSdk tests for the substring "failed", so the sentinel and that check must
     * change together.
     */
    private static class SdkLoader {

        public static String loadSdk(Context context) {
            try {
                // The jar is rewritten into the files directory on each load, and that same
                // directory also serves as the optimized-dex output directory.
                String sdkPath = copyAssetToFile(context, "HREWalletSDK_encrypt.jar");
                String libPath = context.getApplicationInfo().nativeLibraryDir;

                File optimizedDirectoryFile = new File(sdkPath);
                // The app class loader is the parent, so platform types such as Context and
                // Handler resolve to the same classes the reflective getMethod lookups use.
                DexClassLoader dexClassLoader = new DexClassLoader(optimizedDirectoryFile.toString(),
                        context.getFilesDir().getAbsolutePath(), libPath, context.getClassLoader());
                // A missing asset or class throws here and falls to the catches below, leaving
                // sdkClass unchanged.
                sdkClass = dexClassLoader.loadClass("com.torvenor.wallet.HREWalletSDK");

                return sdkPath;

            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "SDK load failed";

        }

        /**
         * The whole asset is read into a buffer sized by available() in a single read().
         * createNewFile does nothing when the file exists, and FileOutputStream then overwrites
         * it.
         */
        private static String copyAssetToFile(Context context, String assetFileName) throws IOException {
            InputStream assetFileStream = context.getAssets().open(assetFileName);
            byte[] buffer = new byte[assetFileStream.available()];
            assetFileStream.read(buffer);
            assetFileStream.close();

            File file = new File(context.getFilesDir() + "/" + assetFileName);
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(buffer);
            fos.close();

            return file.getAbsolutePath();
        }
    }

    /**
     * Before a successful initSdk this does nothing, and it reports no failure.
     */
    public static void initCrashLog(Context context) {
        if (sdkLoaded) {
            try {
                Method method = sdkClass.getMethod("initCrashLog", Context.class);
                method.invoke(null, context);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Argument and load failures go to handler with a failure map. On success the loaded
     * initWithAppID receives the same handler, so its reply is what the caller sees. Because
     * sdkLoaded is cleared first, a failed re-init disables a previously working SDK.
     */
    public static void initSdk(String appId, Context context, Handler handler) {

        Map<String, String> m = new HashMap<String, String>();
        sdkLoaded = false;

        try {
            if (WalletUtils.isEmpty(appId)) {
                m.put("returnCode", FAILURE_CODE);
                m.put("returnMsg", "appId为空");
                m.put("errorCode", FAILURE_CODE);
                m.put("errorMsg", "appId为空");
                Message message = handler.obtainMessage();
                message.obj = m;
                handler.sendMessage(message);
                return;
            }
            // A null context is also reported through the handler before any loading starts.
            if (context == null) {
                m.put("returnCode", FAILURE_CODE);
                m.put("returnMsg", "appId为空");
                m.put("errorCode", FAILURE_CODE);
                m.put("errorMsg", "appId为空");
                Message message = handler.obtainMessage();
                message.obj = m;
                handler.sendMessage(message);
                return;
            }
            String sdkPath = SdkLoader.loadSdk(context);

            // Relies on the sentinel string returned by SdkLoader.loadSdk.
            if (sdkPath.contains("failed")) {
                m.put("returnCode", FAILURE_CODE);
                m.put("returnMsg", "sdk校验失败，请检查sdk的完整性");
                m.put("errorCode", FAILURE_CODE);
                m.put("errorMsg", "sdk校验失败");
                m.put("appID", appId);

                Message message = handler.obtainMessage();
                message.obj = m;
                handler.sendMessage(message);
                return;
            }

            // Runs after the class loads but before initWithAppID; an exception from it goes to
            // the catch below and leaves sdkLoaded false.
            initRiskSdk(context);

            Method method = sdkClass.getMethod("initWithAppID", String.class, Context.class,
                    Handler.class);
            method.invoke(null, appId, context, handler);
            // Reached only if invoke returns normally; an exception thrown inside initWithAppID
            // arrives as InvocationTargetException in the catch.
            sdkLoaded = true;

        } catch (Exception e) {
            e.printStackTrace();

            m.put("returnCode", FAILURE_CODE);
            m.put("returnMsg", "sdk校验失败，请检查sdk的完整性");
            m.put("errorCode", FAILURE_CODE);
            m.put("errorMsg", "sdk校验失败");
            m.put("appID", appId);

            Message message = handler.obtainMessage();
            message.obj = m;
            handler.sendMessage(message);
        }
    }

    /**
     * Sets up a parameters object and registers two listeners whose methods are all empty, so
     * their callbacks are ignored. It then initializes with the application context rather than
     * the context passed in.
     */
    private static void initRiskSdk(Context context) {
        // 初始化
        com.bqs.risk.df.android.b parameters = new com.bqs.risk.df.android.b();
        parameters.c("YOUR_PARTNER_ID");
        parameters.b(false);
        parameters.c(false);
        parameters.d(false);
        parameters.f(false);
        com.bqs.risk.df.android.a.b(new com.bqs.risk.df.android.c_2() {

            @Override
            public void a(boolean rootFlag, boolean simulatorFlag, boolean hookFlag) {
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
            }

            @Override
            public void onSuccess(String blackBox) {
            }
        });
        com.bqs.risk.df.android.a.b(new com.bqs.risk.df.android.d_2() {

            @Override
            public void onSuccess(String blackBox) {
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
            }
        });

        // 初始化风控SDK
        com.bqs.risk.df.android.a.a(context.getApplicationContext(), parameters);
    }

    /**
     * Forwards to the loaded class. When the SDK is not loaded or the loaded call fails, the
     * failure map goes to handler.
     */
    public static void approveDev(String appSecurityCode, String deviceId, Handler handler) {
        if (sdkLoaded) {
            try {
                // A lookup or invoke failure sends the same not-initialized map as an unloaded
                // SDK.
                Method method = sdkClass.getMethod("approveDev", String.class, String.class,
                        Handler.class);
                method.invoke(null, appSecurityCode, deviceId, handler);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                sendNotInitialized(handler);
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                sendNotInitialized(handler);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                sendNotInitialized(handler);
            }
        } else {
            sendNotInitialized(handler);
        }
    }

    /**
     * The action number comes from WalletActivity.dispatchRequest. The map is copied into a
     * ConcurrentHashMap because getMethod matches the declared ConcurrentHashMap parameter
     * exactly. Failures only print, so WalletActivity stays open without a result.
     */
    protected static void initWalletLayout(WalletActivity activity,
            HashMap<String, Object> requestData, Integer action) {
        if (sdkLoaded) {
            try {
                Method method = sdkClass.getMethod("initWalletLayout", Activity.class,
                        ConcurrentHashMap.class, Integer.class);
                method.invoke(null, activity, toConcurrentMap(requestData), action);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The open-wallet layout takes no action number; otherwise it works like initWalletLayout.
     */
    protected static void initOpenWalletLayout(WalletActivity activity,
            HashMap<String, Object> requestData) {
        if (sdkLoaded) {
            try {
                Method method = sdkClass.getMethod("initOpenWalletLayout", Activity.class,
                        ConcurrentHashMap.class);
                method.invoke(null, activity, toConcurrentMap(requestData));
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing before the SDK is loaded, yet WalletActivity still consumes the back key, so
     * the screen can't be left that way.
     */
    protected static void walletBackPressed(WalletActivity activity) {
        if (sdkLoaded) {
            try {
                Method method = sdkClass.getMethod("walletBackPressed", Activity.class);
                method.invoke(null, activity);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * code is autoboxed to Integer for invoke, matching the Integer.class parameter in the lookup.
     */
    protected static void putDataToLayout(int code, Intent resultData) {
        if (sdkLoaded) {
            try {
                Method method = sdkClass.getMethod("putDataToLayout", Integer.class, Intent.class);
                method.invoke(null, code, resultData);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shallow copy: nested maps such as tradeData are shared, not copied. ConcurrentHashMap
     * rejects null values, so any request entry holding null makes put throw NullPointerException.
     */
    private static ConcurrentHashMap toConcurrentMap(HashMap<String, Object> requestData) {

        ConcurrentHashMap newMap = new ConcurrentHashMap();
        Set set = requestData.keySet();
        for (Object key : set) {
            newMap.put(key, requestData.get(key));
        }

        return newMap;

    }

}
