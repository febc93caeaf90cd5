/*
 * An abstract class, so onAddress has an empty default that listeners override only if they need
 * it. The other callbacks report start and stop, permission and provider changes, and the outcome.
 */
package geo;

/**
 * Hears the steps of a location request of LocationHelper, registered through LocationUtil. The calls may come
 * from a worker thread.
 */
public abstract class LocationListener {
    /**
     * A place as text; this class keeps nothing of it.
     */
    public void onAddress(String address) {
    }

    /**
     * The address found for the device's location.
     */
    public abstract void onLocation(LocationResult locationResult);

    /**
     * No location, or no address for it, could be had.
     */
    public abstract void onLocationFailed();

    public abstract void onLocationStopped();

    public abstract void onPermissionChanged(boolean granted);

    public abstract void onLocationStarted();

    public abstract void onProviderChanged(boolean enabled);
}
