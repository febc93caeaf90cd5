/*
 * Static helpers that read the VIP flag from VipStore and gate ads on it: isAdEnabled is its
 * inverse, observeVipState follows its LiveData, and showInterstitial skips the ad manager for
 * VIPs.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.core.util.Consumer;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import ads.appopen.AppOpenAdsManager;
import app.playback.AdActionListener;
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
        // LiveData delivery: the observer is removed automatically when the owner is destroyed.
        VipStore.getInstance().getVipState().observe(owner, observer);
    }

    public static void openVipPage(Context context) {
        context.startActivity(new Intent(context, KuxunVipActivity.class));
    }

    /**
     * An interstitial may show first, then next runs: with true once a shown ad is closed, with false at once when
     * none shows (never for a VIP user).
     */
    public static void showInterstitial(Activity activity, Consumer<Boolean> next) {
        // The || short-circuits, so tryShowAdForScenario runs only for a non-VIP user; when it
        // returns false, next runs at once with false.
        if (isVip(activity) || !AppOpenAdsManager.getInstance(activity.getApplication())
                .tryShowAdForScenario(activity, "", true, new AdActionListener() {
                    @Override
                    public void onShown() {
                    }

                    @Override
                    public void onDismissed() {
                        // Runs once the ad closes, which is the only path to true.
                        next.accept(true);
                    }
                })) {
            next.accept(false);
        }
    }
}
