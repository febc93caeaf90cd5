package app.playback;

public interface AdActionListener2 extends AdLoadCallback {

    default void onReset() {
    }

    /**
     * Reports active unless an implementation overrides this.
     */
    default boolean isActive() {
        return true;
    }

}
