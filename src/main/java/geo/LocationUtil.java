/*
 * A process-wide CopyOnWriteArrayList, so notifiers may iterate while listeners come and go.
 * addListener skips a listener equal to one already present, and getListeners returns the live
 * list.
 */
package geo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners that LocationHelper tells about its location requests.
 */
public abstract class LocationUtil {
    private static final List<LocationListener> LISTENERS = new CopyOnWriteArrayList<>();

    public static void addListener(LocationListener listener) {
        if (!LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    public static void removeListener(LocationListener listener) {
        LISTENERS.remove(listener);
    }

    public static List<LocationListener> getListeners() {
        return LISTENERS;
    }
}
