package com.fenvaro.tools.soundmeter.app;

import android.app.Application;
import android.content.Context;

import com.fenvaro.tools.soundmeter.backup.repository.BackupRepository;

import analytics.AnalyticsTracker;

public class MyApplication extends Application {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        AnalyticsTracker.appContext = this;
        BackupRepository.getInstance(this);
    }
}
