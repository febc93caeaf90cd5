/*
 * Two static rules. Gifts go to users who are not VIP, as AdHelper decides. Rating opens this
 * app's own store page through AppActions.openStore, so it also follows the leaving-app flag.
 */
package promotion;

import android.app.Activity;
import android.content.Context;

import app.util.AdHelper;

/**
 * Who sees the promotion, and where the user rates the app.
 */
public final class PromotionPolicy {
    private PromotionPolicy() {
    }

    /**
     * The gifts (the promoted apps) are for users who see ads.
     */
    public static boolean isGiftEnabled(Context context) {
        return !AdHelper.isVip(context);
    }

    public static void openRatePage(Activity activity) {
        AppActions.openStore(activity, activity.getPackageName(), "");
    }
}
