/*
 * Base Application that supplies the fixed ad settings the ad code reads through AdsApplication.
 * Subclasses override only what differs, such as getAdTag.
 */
package net.fenvaro.android.xmlparser.application;

import android.app.Application;

import java.util.Collections;
import java.util.List;

import ads.AdmobSource;
import app.playback.AdsApplication;
import source.AdSource;

/**
 * The Application of an app with the promotion: its ads come from AdMob under display rule 4, over every page.
 * Its ad unit ids are the string resources ads_<source>_<key> of res/values/ads.xml (getAdsKey); it registers no
 * test device (isReady) and asks for consent (storeType 0).
 */
public abstract class AbstractApplication extends Application implements AdsApplication {

    /**
     * The scenario of the exit dialog's ad; none by default.
     */
    public String getAdTag() {
        return "";
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public int displayRuleId() {
        return 4;
    }

    @Override
    public List<AdSource> adSources() {
        return Collections.singletonList(new AdmobSource());
    }

    @Override
    public String getAdsKey(int source, int key) {
        // Looks up a string resource by a built name; for source 1 and key 2 the name is ads_1_2.
        // A missing resource gives id 0 and so an empty string, which loadAdForContainer treats as
        // no ad unit id and skips to the next level.
        int id = getResources().getIdentifier("ads_" + source + "_" + key, "string", getPackageName());
        return id == 0 ? "" : getString(id);
    }

    @Override
    public List<Class<?>> excludeAppOpenAdsActivities() {
        return Collections.emptyList();
    }

    @Override
    public int storeType() {
        return 0;
    }

    @Override
    public boolean isAdsBlocked() {
        return false;
    }
}
