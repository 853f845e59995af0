// Stand-in for the Umeng push SDK (com.umeng.message): receives the messages PushAgent delivers.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Abstract here; Umeng's handler is a concrete class with more callbacks.
 */
public abstract class UmengMessageHandler {

    /** Called on the main thread for each message PushAgent delivers. */
    public abstract void dealWithCustomMessage(Context context, UMessage message);
}
