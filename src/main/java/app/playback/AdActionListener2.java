package app.playback;

public interface AdActionListener2 extends AdLoadCallback {

    default void onCancel() {
    }

    /**
     * Continues unless an implementation overrides this.
     */
    default boolean shouldContinue() {
        return true;
    }

}
