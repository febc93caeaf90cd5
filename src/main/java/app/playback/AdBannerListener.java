package app.playback;

public interface AdBannerListener extends AdLoadCallback {

    void onPause();

    boolean isRunning();

    void onResume();
}
