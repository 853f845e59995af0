/*
 * Application entry point that sets up app-wide libraries when the process starts and keeps a few
 * values shared by the whole app. onCreate first stores the static instance and context, then
 * initializes preferences, leak watching, fragment stacks, the module layer and push, and runs a
 * pre-init step. Crash reporting and the background SDK setup wait for the privacy-policy flag.
 * Activity-resume and screen-off callbacks toggle needResume, and screen-off also clears the
 * stored cookie.
 */
package com.belvalin.android.healthcity_wonders;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import com.tencent.bugly.Bugly;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.belvalin.android.healthcity_wonders.sdk.SdkInitializer;
import com.belvalin.android.module.ModuleManager;
import com.belvalin.android.module.entity.ConfigOption;
import com.belvalin.android.module.entity.RefreshPage;
import com.belvalin.android.module.utils.SpHelper;
import com.belvalin.android.module.utils.LogUtil;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.yokeyword.fragmentation.Fragmentation;

public class AppApplication extends MultiDexApplication {

    private static final String TAG = "AppApplication";
    private static final String SYNC_LOCK = "SYNC_LOCK";

    private static AppApplication instance;
    private static Context appContext;
    private RefWatcher refWatcher;
    private String userName;
    private List<RefreshPage> refreshPages = new ArrayList<>();
    private boolean needResume = true;

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Returns the object stored by onCreate; only while that field is still null does it build a
     * new one, checking again inside the lock so two threads cannot both create it.
     */
    public static AppApplication getInstance() {
        if (instance == null) {
            synchronized (SYNC_LOCK) {
                if (instance == null) {
                    instance = new AppApplication();
                }
            }
        }
        return instance;
    }

    private void initConfig() {
        ConfigOption option = new ConfigOption()
                .setDebug(AppBuildConfig.DEBUG)
                .setBaseUrl(UrlConfig.BASE_URL);
        ModuleManager.getInstance().init(this, option);
    }

    private void initFragmentation() {
        Fragmentation.builder()
                .stackViewMode(2)
                .debug(false)
                .install();
    }

    private void initLeakCanary() {
        // In LeakCanary's analyzer process the install is skipped and refWatcher stays null.
        if (LeakCanary.isInAnalyzerProcess(this)) return;
        refWatcher = LeakCanary.install(this);
    }

    private void initBackgroundServices() {
        // Runs SdkInitializer.init off the main thread; each call starts a new thread, so calling
        // initOnPrivacyAgreed twice initializes twice.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SdkInitializer.init(getAppContext());
            }
        }).start();
    }

    /**
     * 在隐私政策同意后再初始化bugly
     */
    private void initBugly() {
        // Bugly starts only when the stored flag is the string "1"; any other value, including the
        // default "0", skips it.
        String isAgree = (String) SpHelper.get(getAppContext(), "sp_agree_privacy_policy", "0");
        if ("1".equals(isAgree)) {
            Bugly.init(getAppContext(), AppBuildConfig.BUGLY_APP_ID, false);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The static references are set first because the init steps below read getAppContext(),
        // and SpHelper must be initialized before initOnPrivacyAgreed reads the consent flag.
        instance = this;
        appContext = this;
        SpHelper.init(this);
        initLeakCanary();
        initFragmentation();
        initConfig();

        // 友盟推送
        PushAgent pushAgent = PushAgent.getInstance(this);
        pushAgent.setResourcePackageName("com.belvalin.android.healthcity_wonders");
        UMConfigure.setLogEnabled(false);
        // Pre-init runs on every start, while the full SDK init waits for consent.
        SdkInitializer.preInit(this);

        initOnPrivacyAgreed();
        registerActivityCallbacks();
        registerScreenOffReceiver();
    }

    private void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Only the first resume after start, or the first after a screen-off, reaches
                // onFirstResume; later resumes see false and do nothing.
                if (needResume) {
                    //app 从后台唤醒，进入前台
                    needResume = false;
                    onFirstResume();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    private void registerScreenOffReceiver() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Marks the next resumed activity as a return to the foreground.
                needResume = true;
                notifyBackground();
            }
        }, intentFilter);
    }

    private void notifyBackground() {
        LogUtil.error(TAG, "notifyBackground");
        // Overwrites the "cookie" preference, so whatever was stored under it is gone after the
        // screen turns off.
        SpHelper.put(this, "cookie", "");
    }

    public boolean getNeedResume() {
        return needResume;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.error(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        LogUtil.error(TAG, "onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        LogUtil.error(TAG, "onTerminate");
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        LogUtil.error(TAG, "onTrimMemory");
        super.onTrimMemory(level);
    }

    public String getUserName() {
        // Reads the saved "userName" preference only on first use; later calls return the cached
        // value, and setUserName changes only this cache, not the preference.
        if (userName == null) {
            this.userName = (String) SpHelper.get(getAppContext(), "userName", "");
        }
        return this.userName;
    }

    /**
     * 检查进程名
     */
    private String getProcessName(int pid) {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        this.getPackageManager();

        Iterator<ActivityManager.RunningAppProcessInfo> runningAppIterator = runningApps.iterator();
        while (runningAppIterator.hasNext() ) {
            ActivityManager.RunningAppProcessInfo r = runningAppIterator.next();
            try {
                if (r.pid == pid) {
                    return r.processName;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Public, so callers can run it again after consent is stored; it rechecks the flag and does
     * nothing unless it reads "1".
     */
    public void initOnPrivacyAgreed() {
        String isAgree = (String) SpHelper.get(getAppContext(), "sp_agree_privacy_policy", "0");
        if ("1".equals(isAgree)) {
            initBugly();
            initBackgroundServices();
        }
    }

    public static RefWatcher getRefWatcher(Context context) {
        // Casts the application context, so any component's context works; the result is null in
        // the analyzer process or before onCreate has run.
        return ((AppApplication) context.getApplicationContext()).refWatcher;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Returns the live list rather than a copy, so all callers share and mutate the same list;
     * setRefreshPages swaps in a different list.
     */
    public List<RefreshPage> getRefreshPages() {
        return refreshPages;
    }

    public void setRefreshPages(List<RefreshPage> refreshPages) {
        this.refreshPages = refreshPages;
    }

    /**
     * Empty hook, reached from onActivityResumed while needResume is true.
     */
    private void onFirstResume() {
    }

}
