/*
 * Gives app pages their shared preferences, theme colours and an optional banner. setContentView
 * finds the fl_google_ad container, and a show call fills it with a new ad view for the top or the
 * bottom slot. onDestroy then passes that view to the matching render call, picked by
 * alternateBanner.
 */
package com.fenvaro.tools.soundmeter.base;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fenvaro.tools.soundmeter.R;

import ads.appopen.AppOpenAdsManager;
import app.util.AdHelper;
import lifecycle.LifecycleBinder;
import statusbar.StatusBarHelper;

/**
 * A page with the app's preferences, its theme's colours and a banner at the foot (fl_google_ad), which the
 * page fills with the top or the bottom ad slot; a VIP user gets none.
 */
public class BaseActivity extends AppCompatActivity {
    protected SharedPreferences preferences;
    protected FrameLayout bannerView;
    private LinearLayout adView;
    /**
     * Records which slot filled adView, so onDestroy calls the matching render method.
     */
    private boolean alternateBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so preferences is ready for anything that call runs.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Looked up again for each layout; it is null when the layout has no such container, which
        // turns the show calls into no-ops.
        bannerView = findViewById(R.id.fl_google_ad);
    }

    public void showBannerAd() {
        alternateBanner = false;
        if (addAdView()) {
            AppOpenAdsManager.getInstance(getApplication()).showTopAd(getApplicationContext(), adView);
        }
    }

    public void showAlternateBannerAd() {
        alternateBanner = true;
        if (addAdView()) {
            // Unlike the top slot, this one gets the activity itself and ties bannerView to the
            // page's lifecycle.
            AppOpenAdsManager.getInstance(getApplication()).showBottomAd(this, adView);
            LifecycleBinder.bind(getLifecycle(), bannerView);
        }
    }

    private boolean addAdView() {
        // VIP users and layouts without the container get no ad view, and adView keeps its earlier
        // value.
        if (AdHelper.isVip(this) || bannerView == null) {
            return false;
        }
        adView = new LinearLayout(getApplicationContext());
        adView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Each call adds another container to bannerView; adView keeps only the newest.
        bannerView.addView(adView);
        return true;
    }

    /**
     * Theme 2 is light with dark text; 1, 3 and any other value (4) are dark with white text.
     */
    public void applyTheme(int theme, LinearLayout rootLayout, Toolbar toolbar) {
        int background;
        int text;
        // e.g. theme 3 takes the else branch: theme_03_bg, white title text and setDarkStatusBar.
        if (theme == 2) {
            background = getResources().getColor(R.color.theme_02_bg);
            text = getResources().getColor(R.color.theme_02_default_text);
            StatusBarHelper.setLightStatusBar(this);
        } else {
            background = getResources().getColor(theme == 1 ? R.color.theme_01_bg
                    : theme == 3 ? R.color.theme_03_bg : R.color.theme_04_bg);
            text = getResources().getColor(R.color.white);
            StatusBarHelper.setDarkStatusBar(this);
        }
        // One colour covers the status bar, navigation bar, root and toolbar, so the page edges
        // match.
        getWindow().setStatusBarColor(background);
        getWindow().setNavigationBarColor(background);
        rootLayout.setBackgroundColor(background);
        // The toolbar is optional; without one only the window and root get the colour.
        if (toolbar != null) {
            toolbar.setBackgroundColor(background);
            toolbar.setTitleTextColor(text);
        }
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            if (alternateBanner) {
                AppOpenAdsManager.getInstance(getApplication()).renderBottomAd(adView);
            } else {
                AppOpenAdsManager.getInstance(getApplication()).renderTopAd(adView);
            }
            // Cleared after the hand-off, so the activity drops its reference.
            adView = null;
        }
        super.onDestroy();
    }
}
