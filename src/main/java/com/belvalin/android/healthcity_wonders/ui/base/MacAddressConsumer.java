/*
 * Permission-result callback that answers a page's bridge request. It reads the Wi-Fi MAC address
 * and sends it as JSON under the key macAddress to the page's named callback.
 */
package com.belvalin.android.healthcity_wonders.ui.base;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.github.lzyzsd.jsbridge.BridgeHelper;
import com.google.gson.Gson;
import com.belvalin.android.module.entity.Maps;

import java.util.HashMap;

import io.reactivex.functions.Consumer;

/**
 * answers the page's macAddress request with the Wi-Fi MAC address
 */
public class MacAddressConsumer implements Consumer<Boolean> {

    private final BaseWebviewFragment fragment;
    private final String callBack;

    public MacAddressConsumer(BaseWebviewFragment fragment, String callBack) {
        this.fragment = fragment;
        this.callBack = callBack;
    }

    @Override
    public void accept(Boolean granted) {
        // Requires the fragment to still be attached, since getContext() returns null otherwise.
        // The application context is used to get WifiManager.
        WifiManager wifiManager = (WifiManager) fragment.getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        HashMap<String, String> result = Maps.newHashMapWithExpectedSize(1);
        result.put("macAddress", wifiManager.getConnectionInfo().getMacAddress());
        // callBack names the page handler that receives the JSON.
        BridgeHelper.callHandler(fragment.webView, callBack, new Gson().toJson(result));
    }
}
