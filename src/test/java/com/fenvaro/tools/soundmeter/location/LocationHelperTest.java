/*
 * Runs the camera's location path end to end under Robolectric: LocationHelper asks for permission
 * through LocationPermissionDialog, the test grants it and enables the network provider, and a
 * simulated fix reaches LocationUtil's listeners with an address attached. Geocoding goes through
 * the PlaceShadow stub, so no network is involved. The address's locality then pre-fills
 * LocationDialog, and OK hands that name back unchanged.
 */
package com.fenvaro.tools.soundmeter.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import com.fenvaro.tools.soundmeter.R;
import com.fenvaro.tools.soundmeter.dialog.LocationDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import geo.LocationListener;
import geo.LocationResult;
import geo.LocationUtil;

/**
 * The camera's way to a place name: the permission asked through LocationPermissionDialog, one fix, its address,
 * and LocationDialog showing it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationHelperTest.PlaceShadow.class)
public class LocationHelperTest {
    /**
     * Geocoder's service: Lyon at any place, with the place's coordinates.
     */
    @Implements(Geocoder.class)
    public static class PlaceShadow {
        /**
         * Stands in for the geocoding service: one French address with the queried latitude and
         * locality Lyon; the longitude is not copied.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.FRANCE);
            address.setLatitude(latitude);
            address.setLocality("Lyon");
            return List.of(address);
        }
    }

    @Test
    public void locationDialogFillsTheAddressOfAGivenLocation() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WeakReference<Activity> ref = new WeakReference<>(activity);
        // A blocking queue lets the test wait with a timeout for a result the helper may deliver
        // from another thread.
        BlockingQueue<LocationResult> results = new LinkedBlockingQueue<>();
        LocationListener listener = new LocationListener() {
            public void onLocation(LocationResult result) { results.add(result); }
            public void onLocationFailed() { }
            public void onLocationStopped() { }
            public void onPermissionChanged(boolean granted) { }
            public void onLocationStarted() { }
            public void onProviderChanged(boolean enabled) { }
        };
        // The listener is registered before the request, so the first fix is not missed.
        LocationUtil.addListener(listener);

        // requestLocation shows the permission dialog; authorizing it asks the activity for
        // permissions with REQUEST_CODE.
        LocationHelper.getInstance().requestLocation(ref, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_location_permission_tv_authorize).performClick();
        assertEquals(LocationHelper.REQUEST_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Permissions are granted and the network provider turned on before the result is passed
        // to the helper, so both are in place when it goes on to locate.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = activity.getSystemService(LocationManager.class);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        LocationHelper.getInstance().onRequestPermissionsResult(ref, LocationHelper.REQUEST_CODE,
                new int[]{PackageManager.PERMISSION_GRANTED}, 1);

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(45.76);
        fix.setLongitude(4.83);
        // The simulated fix goes to the shadow LocationManager; idling the main looper runs the
        // callbacks that geocode it and notify listeners.
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // poll returns null after 5 seconds without a result, which makes getAddress fail the
        // test.
        Address address = results.poll(5, TimeUnit.SECONDS).getAddress();
        // The latitude matching the fix shows the fix's own coordinates reached the geocoder.
        assertEquals(45.76, address.getLatitude(), 1e-9);
        // LocationUtil keeps listeners in static state, so this one is removed before later tests
        // run.
        LocationUtil.removeListener(listener);

        List<String> confirmed = new ArrayList<>();
        LocationDialog dialog = new LocationDialog(activity, activity, 1, address.getLocality(),
                new LocationDialog.LocationCallback() {
                    public void onRelocate() { }
                    public void onConfirm(String name) { confirmed.add(name); }
                    public void onCancel() { }
                });
        dialog.show();
        assertEquals("Lyon", ((EditText) dialog.findViewById(R.id.dialog_location_et_name)).getText().toString());
        dialog.findViewById(R.id.dialog_location_tv_ok).performClick();
        assertEquals(List.of("Lyon"), confirmed);
    }
}
