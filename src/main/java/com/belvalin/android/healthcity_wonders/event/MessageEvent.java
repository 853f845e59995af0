/*
 * Immutable payload posted on EventBus. It pairs a received push message with a type string so
 * that subscribers can tell events apart.
 */
package com.belvalin.android.healthcity_wonders.event;

import com.umeng.message.entity.UMessage;

/**
 * DESC：收到推送消息的事件
 */
public class MessageEvent {

    private final String type;
    private final UMessage message;

    public MessageEvent(String type, UMessage message) {
        this.type = type;
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public UMessage getMessage() {
        return message;
    }
}
