/*
 * Receives an ad load outcome: a raw response object or an error message.
 */
package app.playback;

public interface AdLoadCallback {

    void onResult(Object response);

    void onError(String error);

}
