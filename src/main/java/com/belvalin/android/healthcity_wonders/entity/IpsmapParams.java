/*
 * Carries the toIpsmap params and opens the indoor map screen, passing them on as the mapId and
 * targetId extras.
 */
package com.belvalin.android.healthcity_wonders.entity;

import android.content.Context;
import android.content.Intent;

import com.ipsmap.IpsmapActivity;

/**
 * nativePermission toIpsmap params: the indoor map and the place to show on it
 */
public class IpsmapParams {

    private String mapId;
    private String targetId;

    /**
     * The Context must be able to start activities: startActivity from a non-Activity context
     * without FLAG_ACTIVITY_NEW_TASK throws.
     */
    public void open(Context context) {
        Intent intent = new Intent(context, IpsmapActivity.class);
        intent.putExtra("mapId", mapId);
        intent.putExtra("targetId", targetId);
        context.startActivity(intent);
    }
}
