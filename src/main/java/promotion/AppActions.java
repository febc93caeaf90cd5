/*
 * Static hub for the promotion, shared by the app's screens. Its state lives in static fields: the
 * apps parsed by initAppList, the gift list filled through updateAppList, and flags for the badge,
 * the pending exit and a store visit. initAppList must run before setAppListListener, or the
 * listener gets an empty list. The gift views then read getGiftList and getGiftCount. All ad work
 * goes to AppOpenAdsManager.
 */
package promotion;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Xml;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import net.fenvaro.android.xmlparser.gift.GiftWithGameActivity;
import net.fenvaro.android.xmlparser.widget.dialog.ExitBottomDialog;
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import ads.appopen.AppOpenAdsManager;
import app.playback.AdsApplication;
import app.util.AdHelper;
import consent.ConsentCallback;

/**
 * The promotion side of the screens: consent before ads, the exit dialog, the promoted apps (the gifts) and the
 * store pages.
 */
public final class AppActions {
    /**
     * The folder of the gift icons; set by initAppList.
     */
    public static String iconCachePath = "";
    /**
     * Set to this app's package name by initAppList. Nothing here appends it; callers read it
     * through getReferrerSuffix.
     */
    private static String referrerSuffix = "";
    private static final ArrayList<AdItem> appList = new ArrayList<>();
    /**
     * What the gift page and badge show. It is empty until updateAppList runs, and emptied again
     * when the user becomes VIP.
     */
    private static final ArrayList<AdItem> giftList = new ArrayList<>();
    /**
     * Starts false in each process and is never set back, so once the gift page has opened the
     * badge stays hidden for the rest of the process.
     */
    private static boolean giftBadgeHidden;
    /**
     * Used up by the next openStore, which clears it.
     */
    private static boolean leavingApp;
    private static boolean exitAdShown;

    private AppActions() {
    }

    public static boolean isVip(Context context) {
        return AdHelper.isVip(context);
    }

    /**
     * Ads are off where the Application turns them off (for a VIP user).
     */
    public static boolean isAdsDisabled(Context context) {
        // Works from the application context, so any Context of the app gives the same answer. An
        // Application that is not an AdsApplication means ads are on.
        Context app = context.getApplicationContext();
        return app instanceof AdsApplication && !((AdsApplication) app).isAdsEnabled();
    }

    /**
     * Asks for consent; once ads may load, the interstitial and the app-open ad start loading before the callback
     * hears the success.
     */
    public static void requestConsent(Activity activity, ConsentCallback callback) {
        Application application = activity.getApplication();
        AppOpenAdsManager manager = AppOpenAdsManager.getInstance(application);
        manager.requestConsentAndLoad(activity, new ConsentCallback() {
            @Override
            public void onConsentInfoUpdateSuccess() {
                manager.showInterstitialAd(application);
                manager.requestAdType500Default();
                callback.onConsentInfoUpdateSuccess();
            }

            @Override
            public void onConsentInfoUpdateFailure(String message) {
                callback.onConsentInfoUpdateFailure(message);
            }
        });
    }

    /**
     * A user who became VIP loses the gifts and the ads that are loaded.
     */
    public static void onVipStateChanged(Activity activity, boolean isVip) {
        // Only a change to VIP does anything. Leaving VIP keeps the gift list empty until
        // updateAppList fills it again.
        if (isVip) {
            giftList.clear();
            AppOpenAdsManager manager = AppOpenAdsManager.getInstance(activity.getApplication());
            manager.releaseOpenAd();
            manager.releaseBannerAd();
        }
    }

    public static void release(Application application) {
        AppOpenAdsManager.getInstance(application).resetAdState();
    }

    /**
     * Back on the main page opens the exit dialog: rated users see the gifts at once, and the exit ad is tried for
     * users who see ads.
     */
    public static void handleBackPressed(Activity activity) {
        Bundle arguments = new Bundle();
        // A user who has never rated reads false.
        arguments.putBoolean("is_rated", PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("APP_RATE", false));
        arguments.putBoolean("show", !isVip(activity));
        ExitBottomDialog dialog = new ExitBottomDialog();
        dialog.setArguments(arguments);
        // The activity must be a FragmentActivity, since the dialog goes through its support
        // fragment manager.
        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "exit");
    }

    /**
     * The next store page opened leaves the app, so no app-open ad shows on the way back.
     */
    public static void setLeavingApp(boolean leaving) {
        leavingApp = leaving;
    }

    /**
     * An exit ad that showed leaves the exit to be done when the user is back.
     */
    public static void setExitAdShown(boolean shown) {
        exitAdShown = shown;
    }

    public static boolean hasPendingAction() {
        // True from setExitAdShown(true) until runPendingAction clears it.
        return exitAdShown;
    }

    public static void runPendingAction(Activity activity) {
        // Cleared before finish, so the exit runs once even if the check is made again.
        exitAdShown = false;
        activity.finish();
    }

    /**
     * Nothing of the promotion is started for a result: the store pages open with startActivity.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode) {
    }

    /**
     * Reads the promoted apps from the class-path resource at path: {@code <apps defaultDescription="...">} holding
     * {@code <app package="..." title="..." description="..." icon="..."/>}.
     */
    public static void initAppList(Activity activity, String path) {
        // The icon folder and the referrer are set even when reading the list file then fails.
        iconCachePath = new File(activity.getCacheDir(), "gift_icons").getPath();
        referrerSuffix = activity.getPackageName();
        appList.clear();
        try (InputStream in = AppActions.class.getResourceAsStream(path)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            String defaultDescription = "";
            // Walks every start tag in the document. Each app element takes the defaultDescription
            // of the last apps element seen before it: empty when none came first, null when that
            // element lacks the attribute. Other elements are ignored.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("apps".equals(parser.getName())) {
                    defaultDescription = parser.getAttributeValue(null, "defaultDescription");
                } else if ("app".equals(parser.getName())) {
                    appList.add(new AdItem(parser.getAttributeValue(null, "package"), parser.getAttributeValue(null, "title"),
                            parser.getAttributeValue(null, "description"), defaultDescription, parser.getAttributeValue(null, "icon")));
                }
            }
        } catch (IOException | XmlPullParserException e) {
            // A parse error keeps the apps read before it.
            e.printStackTrace();
        }
    }

    /**
     * The listener hears the apps read so far; it hands them back through updateAppList for users who get gifts.
     */
    public static void setAppListListener(Activity activity, AppListListener listener) {
        // The listener gets a copy, so changes it makes do not touch appList. Its boolean result
        // is ignored.
        listener.onAppListLoaded(new ArrayList<>(appList));
    }

    public static void updateAppList(ArrayList<AdItem> apps) {
        // Replaces the whole gift list; an empty list makes isGiftHidden true.
        giftList.clear();
        giftList.addAll(apps);
    }

    public static ArrayList<AdItem> getGiftList() {
        // Returns the live list, not a copy.
        return giftList;
    }

    public static int getGiftCount() {
        return giftList.size();
    }

    public static boolean isGiftHidden() {
        return giftList.isEmpty();
    }

    /**
     * The gift count badge goes once the gift page has been seen.
     */
    public static boolean isGiftBadgeHidden() {
        return giftBadgeHidden;
    }

    public static void hideGiftBadge() {
        giftBadgeHidden = true;
    }

    public static void setupGiftMenuItem(Activity activity, MenuItem item, GiftSwitchView view) {
        item.setActionView(view);
        bindGiftSwitchView(activity, view);
    }

    public static void bindGiftSwitchView(Activity activity, GiftSwitchView view) {
        view.setOnClickListener(v -> activity.startActivity(new Intent(activity, GiftWithGameActivity.class)));
    }

    public static void checkUpdate(Activity activity) {
        setLeavingApp(true);
        openStore(activity, activity.getPackageName(), "");
    }

    public static void rateApp(Activity activity) {
        setLeavingApp(true);
        PromotionPolicy.openRatePage(activity);
    }

    /**
     * Opens the app's store page; referrer is appended to the address as given.
     */
    public static void openStore(Activity activity, String packageName, String referrer) {
        // Example: rateApp sets the flag, and this call clears it and tells the manager to skip
        // its next show, so coming back from the store shows no app-open ad. A gift tap with the
        // flag unset skips nothing.
        if (leavingApp) {
            leavingApp = false;
            AppOpenAdsManager.getInstance(activity.getApplication()).markSkipNextShow();
        }
        // packageName and referrer are joined with nothing between them, so a referrer that is not
        // empty must bring its own separator. Every caller here passes an empty one.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName + referrer)));
    }

    public static String getReferrerSuffix() {
        return referrerSuffix;
    }
}
