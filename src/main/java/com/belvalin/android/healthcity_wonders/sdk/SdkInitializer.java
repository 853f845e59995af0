/*
 * Sets up the Umeng analytics and push SDKs in two phases, preInit and then init, both using the
 * same app key and message secret. init also routes custom push messages to EventBus subscribers
 * as MessageEvents.
 */
package com.belvalin.android.healthcity_wonders.sdk;

import android.content.Context;

import com.belvalin.android.healthcity_wonders.AppBuildConfig;
import com.belvalin.android.healthcity_wonders.MessageConstants;
import com.belvalin.android.healthcity_wonders.event.MessageEvent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * DESC：第三方SDK初始化，隐私政策同意前只做预初始化
 */
public class SdkInitializer {

    private static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
    private static final String UMENG_MESSAGE_SECRET = "YOUR_UMENG_MESSAGE_SECRET";

    public static void preInit(Context context) {
        // The build flavor is passed as the channel name.
        UMConfigure.preInit(context, UMENG_APP_KEY, AppBuildConfig.FLAVOR);
        PushAgent.setup(context, UMENG_APP_KEY, UMENG_MESSAGE_SECRET);
    }

    /**
     * 同意隐私政策后调用，在子线程执行
     */
    public static void init(Context context) {
        UMConfigure.init(context, UMENG_APP_KEY, AppBuildConfig.FLAVOR, UMConfigure.DEVICE_TYPE_PHONE, UMENG_MESSAGE_SECRET);
        // Custom messages reach the app only through this handler, as MessageEvents tagged
        // NEW_MESSAGE_ACTION on the default EventBus.
        PushAgent.getInstance(context).setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(Context context, UMessage message) {
                EventBus.getDefault().post(new MessageEvent(MessageConstants.NEW_MESSAGE_ACTION, message));
            }
        });
    }
}
