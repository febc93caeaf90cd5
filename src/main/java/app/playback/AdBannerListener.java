/*
 * Extends load callbacks with banner loading, a view-attach decision and close clicks.
 */
package app.playback;

public interface AdBannerListener extends AdLoadCallback {

    void onAdLoaded();

    boolean shouldAttachView();

    void onCloseClicked();
}
