// Stand-in for the token part of google-api-client-android's GoogleAccountCredential, which asks Google Play
// services for it (Robolectric has none, README): the OAuth token comes from the device's AccountManager. The rest
// (adding it to each request, retrying after a 401) is the real credential's.
package signin

import android.accounts.AccountManager
import android.content.Context
import com.google.android.gms.auth.GoogleAuthException

class GoogleAccountCredential(context: Context, scope: String) :
    com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential(context, scope) {

    override fun getToken(): String = selectedAccount?.let {
        // Reads the token from AccountManager instead of Play services; with no selected account
        // it throws.
        AccountManager.get(context).blockingGetAuthToken(it, scope, true)
    } ?: throw GoogleAuthException("No token for $scope")

    companion object {
        fun usingOAuth2(context: Context, scopes: Collection<String>) =
            GoogleAccountCredential(context, "oauth2:" + scopes.joinToString(" "))
    }
}
