/*
 * Two outcomes of a consent update; a failure carries its message.
 */
package consent;

/**
 * Hears how the consent request ends: ads may load after a success.
 */
public interface ConsentCallback {

    void onConsentInfoUpdateSuccess();

    void onConsentInfoUpdateFailure(String message);
}
