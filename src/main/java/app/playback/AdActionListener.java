/*
 * Listener pair called when an ad is shown and when it is dismissed.
 */
package app.playback;

public interface AdActionListener {

    void onShown();

    void onDismissed();
}
