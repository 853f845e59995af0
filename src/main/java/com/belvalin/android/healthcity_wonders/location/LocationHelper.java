/*
 * Gets one location and a city name for a listener, reporting either success or one of two error
 * codes. startLocation checks permission and collects the enabled providers, GPS before network.
 * If any provider has a cached last-known location, it answers at once. Otherwise it registers for
 * updates on the main looper, with a 30 s timeout racing the first update. Both paths end in
 * deliver, which reverse-geocodes the point before calling back.
 */
package com.belvalin.android.healthcity_wonders.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One-shot device location from Android's LocationManager (GPS or network), with the city from the
 * Geocoder. Code 12: no location permission or location switched off; code 13: no fix within 30 s.
 */
public class LocationHelper {

    public static final int ERROR_NO_PERMISSION_OR_OFF = 12;
    public static final int ERROR_TIMEOUT = 13;
    private static final long TIMEOUT_MS = 30000;

    public interface LocationListener {
        void onLocationSuccess(double latitude, double longitude, String city);

        void onLocationError(int code, String info);
    }

    private final Context context;
    private final LocationManager locationManager;

    public LocationHelper(Context context) {
        // Keeps the application context so the helper never holds on to an Activity.
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public void startLocation(LocationListener listener) {
        // Either fine or coarse permission is enough; the error fires only when both are missing.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            listener.onLocationError(ERROR_NO_PERMISSION_OR_OFF, "缺少定位权限");
            return;
        }
        List<String> providers = new ArrayList<>();
        // GPS is checked first, so when both providers hold a cached location the GPS one is
        // delivered below.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                providers.add(provider);
            }
        }
        if (providers.isEmpty()) {
            listener.onLocationError(ERROR_NO_PERMISSION_OR_OFF, "定位服务未开启");
            return;
        }
        // A cached location may be old, but it returns without waiting; no updates or timeout are
        // registered on this path.
        for (String provider : providers) {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                deliver(last, listener);
                return;
            }
        }
        Handler handler = new Handler(Looper.getMainLooper());
        android.location.LocationListener updates = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // The first update from either provider wins. Unregistering drops both providers,
                // and clearing the handler cancels the pending timeout.
                locationManager.removeUpdates(this);
                handler.removeCallbacksAndMessages(null);
                deliver(location, listener);
            }

            // Called on Android versions before 11 only; a one-shot fix needs none of them.
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        for (String provider : providers) {
            // A zero minimum time and distance asks for the first update as soon as possible.
            // Callbacks run on the main looper, the same thread as the timeout, so the two cannot
            // interleave.
            locationManager.requestLocationUpdates(provider, 0, 0, updates, Looper.getMainLooper());
        }
        // After 30000 ms with no update, this stops the updates and reports code 13. An update
        // that arrived earlier has already removed this callback.
        handler.postDelayed(() -> {
            locationManager.removeUpdates(updates);
            listener.onLocationError(ERROR_TIMEOUT, "定位超时");
        }, TIMEOUT_MS);
    }

    private void deliver(Location location, LocationListener listener) {
        String city = "";
        try {
            // Locale.CHINA asks the Geocoder for Chinese place names; only the single nearest
            // address is requested.
            List<Address> addresses = new Geocoder(context, Locale.CHINA)
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                // The locality is used as the city; when it is empty, the admin area is used
                // instead.
                city = TextUtils.isEmpty(address.getLocality()) ? address.getAdminArea() : address.getLocality();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A geocoding failure or an empty address list still reports success, with city left as an
        // empty string.
        listener.onLocationSuccess(location.getLatitude(), location.getLongitude(), city);
    }
}
