package app.util;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import fenvaro.iab.lib.vip.KuxunVipActivity;
import fenvaro.iab.lib.vip.VipStore;

/**
 * The VIP state for the screens: a VIP user sees no ads or gift items.
 */
public final class AdHelper {
    private AdHelper() {
    }

    public static boolean isVip(Context context) {
        return VipStore.getInstance().isVip();
    }

    public static boolean isAdEnabled(Context context) {
        return !isVip(context);
    }

    /**
     * The observer hears the VIP state now and at each restore while the owner is started.
     */
    public static void observeVipState(LifecycleOwner owner, Observer<Boolean> observer) {
        VipStore.getInstance().getVipState().observe(owner, observer);
    }

    public static void openVipPage(Context context) {
        context.startActivity(new Intent(context, KuxunVipActivity.class));
    }
}
