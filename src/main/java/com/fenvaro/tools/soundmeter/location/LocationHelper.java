/*
 * All state is static and shared: the one LocationManager request, the application context for
 * geocoding, and permissionRequested. requestLocation or startLocationUpdates registers UPDATES on
 * the main looper. The first fix ends the request, and a new thread turns that fix into an
 * address. Every LocationUtil listener hears each step in turn: started, stopped, provider and
 * permission changes, and then a place or a failure.
 */
package com.fenvaro.tools.soundmeter.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import com.fenvaro.tools.soundmeter.dialog.LocationPermissionDialog;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import geo.LocationListener;
import geo.LocationResult;
import geo.LocationUtil;

/**
 * Finds the place of the device for the camera's watermark: asks for the location permission and for location to
 * be on (LocationPermissionDialog), takes one fix from LocationManager, looks up its address with Geocoder on a
 * worker thread and tells the listeners of LocationUtil.
 */
public class LocationHelper {
    public static final int REQUEST_CODE = 104;
    private static final LocationHelper INSTANCE = new LocationHelper();

    /**
     * Set while the permission prompt or the location settings that this helper opened are out.
     */
    public static boolean permissionRequested;

    private static LocationManager locationManager;
    private static Context appContext;

    /**
     * A single listener object, so removeUpdates in stopUpdates detaches the same one that was
     * registered.
     */
    private static final android.location.LocationListener UPDATES = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Ending updates first keeps this to one fix per request.
            stopUpdates();
            // Geocoder's lookup blocks on I/O, so it runs on a new thread; listeners are then
            // called from that thread.
            new Thread(() -> findAddress(location)).start();
        }

        @Override
        public void onProviderEnabled(String provider) {
            for (LocationListener listener : LocationUtil.getListeners()) {
                listener.onProviderChanged(true);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            for (LocationListener listener : LocationUtil.getListeners()) {
                listener.onProviderChanged(false);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    public static LocationHelper getInstance() {
        return INSTANCE;
    }

    public boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Locates at once when it may; otherwise explains what is missing, the permission first.
     */
    public void requestLocation(WeakReference<Activity> activityRef, int theme) {
        Activity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        // Permission is checked before the location switch: dialog kind 1 covers the permission,
        // and kind 2 covers location being off.
        if (!hasLocationPermission(activity)) {
            new LocationPermissionDialog(activityRef, theme, 1).show();
        } else if (!isLocationEnabled(activity)) {
            new LocationPermissionDialog(activityRef, theme, 2).show();
        } else {
            startLocationUpdates(activity);
        }
    }

    public void onRequestPermissionsResult(WeakReference<Activity> activityRef, int requestCode, int[] grantResults,
                                           int theme) {
        // Skips results for other request codes and for prompts this helper did not raise itself.
        if (requestCode != REQUEST_CODE || !permissionRequested) {
            return;
        }
        permissionRequested = false;
        // Only the first result counts, which is the coarse permission in the order
        // requestLocationPermission asks.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        for (LocationListener listener : LocationUtil.getListeners()) {
            listener.onPermissionChanged(granted);
        }
        if (granted) {
            // A grant retries the whole check, so location being off still gets its dialog.
            requestLocation(activityRef, theme);
        }
    }

    public void release() {
        stopUpdates();
    }

    public static void requestLocationPermission(Context context) {
        // context must be an Activity; both coarse and fine are asked for, while
        // hasLocationPermission checks only coarse.
        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE);
    }

    /**
     * Asks the network provider, or GPS while it is off, for one fix; without the permission it asks for that.
     */
    public static void startLocationUpdates(Context context) {
        if (!INSTANCE.hasLocationPermission(context)) {
            permissionRequested = true;
            requestLocationPermission(context);
            return;
        }
        // Keeps the application context, not the activity, for findAddress on the worker thread.
        appContext = context.getApplicationContext();
        // Cancels any earlier request, so only one stays registered.
        stopUpdates();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The network provider when it is on, else GPS whether or not GPS is on.
        String provider = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        try {
            // Zero interval and distance ask for fixes as soon as they come; the first one ends
            // the request.
            manager.requestLocationUpdates(provider, 0, 0, UPDATES, Looper.getMainLooper());
            // Stored only after a successful registration, so stopUpdates acts only on live
            // requests.
            locationManager = manager;
            for (LocationListener listener : LocationUtil.getListeners()) {
                listener.onLocationStarted();
            }
        } catch (RuntimeException e) {
            for (LocationListener listener : LocationUtil.getListeners()) {
                listener.onLocationFailed();
            }
        }
    }

    public static boolean isLocationEnabled(Context context) {
        return LocationManagerCompat.isLocationEnabled(
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }

    public static void openLocationSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    private static void stopUpdates() {
        // Listeners hear onLocationStopped once per live request, since the field is cleared here.
        if (locationManager != null) {
            locationManager.removeUpdates(UPDATES);
            locationManager = null;
            for (LocationListener listener : LocationUtil.getListeners()) {
                listener.onLocationStopped();
            }
        }
    }

    private static void findAddress(Location location) {
        List<Address> addresses = null;
        try {
            // At most one address is asked for.
            addresses = new Geocoder(appContext, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (LocationListener listener : LocationUtil.getListeners()) {
            // Null and empty results both count as failure; otherwise each listener gets the same
            // first address.
            if (addresses == null || addresses.isEmpty()) {
                listener.onLocationFailed();
            } else {
                listener.onLocation(new LocationResult(addresses.get(0)));
            }
        }
    }
}
