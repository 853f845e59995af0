/*
 * String keys for the new-message broadcast action and the click-type extra.
 */
package com.belvalin.android.healthcity_wonders;

public class MessageConstants {
    // 接收消息
    public static final String NEW_MESSAGE_ACTION = "new_msg_receive";

    // 消息点击通知
    public static final String CLICK_TYPE_EXTRA = "msg_click_type";
}
