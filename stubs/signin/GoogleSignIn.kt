// Stand-in for Google sign-in as Google Play services carry it out: play-services-auth's GoogleSignIn needs Play
// services, which Robolectric, the app's host, does not have (README). The signed-in Google account is kept in the
// app's preferences; the sign-in screen's part is answer(), what the screen gives back when the user picks one of
// the device's Google accounts. The options, the account objects and the reading of the screen's answer are
// play-services-auth's own.
package signin

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object GoogleSignIn {
    private const val ACCOUNT = "google_sign_in_account"

    fun getClient(context: Context, options: GoogleSignInOptions) = Client(context.applicationContext, options)

    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> =
        com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(data)

    fun getLastSignedInAccount(context: Context): GoogleSignInAccount? =
        preferences(context).getString(ACCOUNT, null)?.let { GoogleSignInAccount.fromAccount(Account(it, "com.google")) }

    /** The sign-in screen's answer when the user picks account: signed in if it is a Google account of the device. */
    fun answer(context: Context, account: Account): Intent {
        if (account !in AccountManager.get(context).getAccountsByType("com.google")) return Intent()
        preferences(context).edit().putString(ACCOUNT, account.name).apply()
        return Intent().putExtra("googleSignInAccount", GoogleSignInAccount.fromAccount(account))
    }

    private fun preferences(context: Context) = context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE)

    class Client(private val context: Context, private val options: GoogleSignInOptions) {
        val signInIntent: Intent
            get() = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(context, options).signInIntent

        fun silentSignIn(): Task<GoogleSignInAccount> = getLastSignedInAccount(context)?.let { Tasks.forResult(it) }
            ?: Tasks.forException(ApiException(Status(GoogleSignInStatusCodes.SIGN_IN_REQUIRED)))

        fun signOut(): Task<Void?> {
            // Only clears the stored name and resolves at once, with no call to Play services.
            preferences(context).edit().remove(ACCOUNT).apply()
            return Tasks.forResult(null)
        }
    }
}
