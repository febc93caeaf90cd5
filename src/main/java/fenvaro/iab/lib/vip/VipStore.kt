/*
 * Two SharedPreferences entries behind a singleton. isVip reads the stored flag directly, while
 * vipState starts from the stored flag and follows each set.
 */
package fenvaro.iab.lib.vip

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * The VIP flag and the old-user discount deadline, kept in preferences across restarts. Only a purchase
 * restore (KuxunVipApi) sets the flag; vipState tells observers each time it is set.
 */
class VipStore(context: Context) {
    private val prefs = context.getSharedPreferences("kuxun_iab_vip", Context.MODE_PRIVATE)
    private val state = MutableLiveData(prefs.getBoolean(KEY_VIP, false))

    val vipState: LiveData<Boolean>
        get() = state

    var isVip: Boolean
        get() = prefs.getBoolean(KEY_VIP, false)
        set(value) {
            // apply writes to disk in the background, and postValue lets the setter run on any
            // thread while delivering on the main thread.
            prefs.edit().putBoolean(KEY_VIP, value).apply()
            state.postValue(value)
        }

    /**
     * default is returned as long as no deadline has been stored.
     */
    fun getOldUserDiscountEnd(default: Long): Long = prefs.getLong(KEY_OLD_USER_DISCOUNT_END, default)

    fun setOldUserDiscountEnd(end: Long) {
        prefs.edit().putLong(KEY_OLD_USER_DISCOUNT_END, end).apply()
    }

    companion object {
        private const val KEY_VIP = "is_vip"
        private const val KEY_OLD_USER_DISCOUNT_END = "old_user_discount_end"

        // Set by VipSetup.init at start.
        @JvmStatic
        lateinit var instance: VipStore
            /**
             * Reading instance before VipSetup.init throws UninitializedPropertyAccessException;
             * only this module can set it.
             */
            internal set
    }
}
