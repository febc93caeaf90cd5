package app.playback;

import java.util.List;

public interface AdsApplication extends core.AdsComponent {

    boolean isReady();

    int getIndex();

    boolean isPlaying();

    List getQueue();

    String formatRange(int skip, int duration);

    /**
     * Repeating stays off unless an implementation overrides this.
     */
    default boolean isRepeating() {
        return false;
    }


    List getHistory();
}
