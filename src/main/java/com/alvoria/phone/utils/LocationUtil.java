/*
 * Asks the system for location fixes and turns a fix into an address line. requestLocation checks
 * permission, picks a provider and registers a listener that forwards each fix to the caller's
 * callback. The manager and listener are kept in static fields so that stopLocationUpdates, or the
 * next request, can unregister them. getAddressFromLocation shares no state with them and does a
 * synchronous geocoder lookup.
 */
package com.alvoria.phone.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.mideto.base.log.LogUtil;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * One location request at a time for the whole process: requestLocation replaces an earlier
 * request, and stopLocationUpdates ends it.
 */
public class LocationUtil {
    private static final String TAG = "LocationUtil";

    /**
     * Shared by every caller. Both are set together just before registration and cleared together
     * by stopLocationUpdates.
     */
    private static LocationManager locationManager;
    private static LocationListener locationListener;

    /**
     * onPermissionDenied is called synchronously on the caller's thread from inside
     * requestLocation. onLocationChanged runs on the main thread, because the listener is
     * registered with the main looper.
     */
    public interface LocationCallback {
        void onLocationChanged(@NonNull Location location);

        void onPermissionDenied();
    }

    /**
     * Reports each fix from the network provider, or from GPS when the network provider is off.
     * Without a location permission, or with no provider on, no fix can come, so the callback is
     * told as for a refusal.
     */
    public static void requestLocation(Context context, final LocationCallback callback) {
        // The request goes ahead if either fine or coarse permission is granted. This early return
        // happens before any earlier request is stopped, so that request keeps delivering fixes.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionDenied();
            return;
        }
        // The previous listener is unregistered before anything else, so its callback gets no more
        // fixes even if this request then fails.
        stopLocationUpdates();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = null;
        if (manager != null) {
            // The network provider is tried before GPS.
            if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            } else if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            }
        }
        if (provider == null) {
            LogUtil.warn(TAG, "没有可用的定位服务");
            callback.onPermissionDenied();
            return;
        }
        // The fields are set before registering, so the catch below can unregister and clear them
        // through stopLocationUpdates.
        locationManager = manager;
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(@NonNull Location location) {
                callback.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(@NonNull String provider) {
            }

            @Override
            public void onProviderDisabled(@NonNull String provider) {
            }
        };
        try {
            // A 1000 ms minimum interval and a 0 m minimum distance, so fixes can come about once
            // a second even while standing still.
            locationManager.requestLocationUpdates(provider, 1000, 0, locationListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            LogUtil.error(TAG, e.getMessage());
            stopLocationUpdates();
            callback.onPermissionDenied();
        }
    }

    /**
     * The first address line of the place, e.g. a street and city, or "" when the geocoder has
     * none or fails.
     */
    public static String getAddressFromLocation(Context context, Location location) {
        if (location == null || !Geocoder.isPresent()) {
            return "";
        }
        try {
            // At most one result is asked for. The default locale is used, which
            // LocaleUtils.wrapContext sets to the app's language, so the address text follows that
            // language.
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (IOException | IllegalArgumentException e) {
            LogUtil.error(TAG, "解析地址失败：" + e.getMessage());
        }
        return "";
    }

    /**
     * Can be called with nothing registered; then it only resets the fields.
     */
    public static void stopLocationUpdates() {
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationManager = null;
        locationListener = null;
    }
}
