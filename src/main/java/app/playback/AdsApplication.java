/*
 * Ad configuration contract: readiness, enable flag, display rule, ad sources, keys looked up per
 * source, and activities excluded from app-open ads.
 */
package app.playback;

import java.util.List;

import source.AdSource;

public interface AdsApplication extends core.AdsComponent {

    boolean isReady();

    int displayRuleId();

    boolean isAdsEnabled();

    List<AdSource> adSources();

    String getAdsKey(int source, int key);

    /**
     * Non-repeating unless overridden.
     */
    default boolean isRepeating() {
        return false;
    }


    List<Class<?>> excludeAppOpenAdsActivities();
}
