/*
 * An immutable wrapper; the Address is returned as stored, not copied.
 */
package geo;

import android.location.Address;

/**
 * The address that Geocoder gave for a location.
 */
public class LocationResult {
    private final Address address;

    public LocationResult(Address address) {
        this.address = address;
    }

    public Address getAddress() {
        return address;
    }
}
