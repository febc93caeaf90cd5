package app.playback;

public interface AdActionListener {

    void onStart();

    void onStop();
}
