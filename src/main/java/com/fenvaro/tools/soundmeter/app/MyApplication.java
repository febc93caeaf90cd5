/*
 * Application that publishes itself as a static context, creates the ad and backup singletons at
 * start-up, and turns ads off for VIP users.
 */
package com.fenvaro.tools.soundmeter.app;

import android.content.Context;

import com.fenvaro.tools.soundmeter.backup.repository.BackupRepository;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

import ads.appopen.AppOpenAdsManager;
import analytics.AnalyticsTracker;
import app.util.AdHelper;

public class MyApplication extends AbstractApplication {
    /**
     * Set in onCreate, and null before the application has been created.
     */
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        AnalyticsTracker.appContext = this;
        AppOpenAdsManager.getInstance(this);
        BackupRepository.getInstance(this);
    }

    /**
     * A VIP user sees no ads.
     */
    @Override
    public boolean isAdsEnabled() {
        return !AdHelper.isVip(this);
    }
}
