/*
 * Show and dismiss listener whose error callback defaults to a no-op, so implementers may skip it.
 */
package app.playback;

public interface AdShowListener extends AdActionListener {

    default void onError(String message) {
    }

}
