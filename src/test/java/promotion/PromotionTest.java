/*
 * Checks how AppActions and AdHelper join consent, gifts, the exit dialog and interstitials on a
 * plain AppCompatActivity, for a user who sees ads and for a VIP user. startTheApp clears the
 * stored in-app purchases, installs a WorkManager and starts KuxunVipInitializer, so a user is VIP
 * only through the purchase a test adds. Pages are opened through open, which records every
 * controller so closeThePages destroys them after each test. loadGifts and openExitDialog both use
 * the activity field, so each test assigns it first. Only the VIP test waits, since the restored
 * purchase is expected to arrive later.
 */
package promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.android.billingclient.api.PlayBillingStandIn;
import com.android.billingclient.api.Purchase;

import net.fenvaro.android.xmlparser.gift.GiftWithGameActivity;
import net.fenvaro.android.xmlparser.widget.dialog.ExitBottomDialog;
import net.fenvaro.android.xmlparser.widget.view.GiftBadgeActionView;
import net.fenvaro.promotionsdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ads.appopen.AppOpenAdsManager;
import app.util.AdHelper;
import consent.ConsentCallback;
import fenvaro.iab.lib.vip.utils.startup.KuxunVipInitializer;

/**
 * Ads and promotion as the main page joins them: consent, the exit dialog, the gifts of ToolAppList.xml and the
 * interstitial before a page, for users who see ads and for VIP users, against the ad and billing stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds callback values in the order they arrive; assertions compare the whole list, so both
     * the order and the count matter.
     */
    private final List<Object> heard = new ArrayList<>();
    /**
     * Every page a test opens is recorded here so closeThePages can destroy it, even when the test
     * stops early on a failed assertion.
     */
    private final List<ActivityController<?>> pages = new ArrayList<>();
    private AppCompatActivity activity;

    @Before
    public void startTheApp() {
        // Clears the purchase list the VIP test fills, so its lifetime purchase does not make the
        // next test VIP.
        PlayBillingStandIn.inAppPurchases.clear();
        Configuration configuration = new Configuration.Builder().setExecutor(Runnable::run).build();
        // Runnable::run runs Workers on the thread that starts them; the final true selects
        // WorkManager's in-memory test database, and setDelegate makes this the instance the
        // library gets.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
        new KuxunVipInitializer().create(app);
    }

    @After
    public void closeThePages() {
        pages.forEach(ActivityController::destroy);
    }

    @Test
    public void consentLetsAdsLoadAndAPageOpensWhenNoAdShows() {
        activity = open(AppCompatActivity.class);
        // The callback records "consent" on success, or the failure message otherwise, so the
        // assertion below also shows which path ran.
        AppActions.requestConsent(activity, new ConsentCallback() {
            public void onConsentInfoUpdateSuccess() { heard.add("consent"); }
            public void onConsentInfoUpdateFailure(String message) { heard.add(message); }
        });
        // The expected list is the consent success followed by false from showInterstitial, both
        // present with no waiting, so both callbacks must already have run.
        AdHelper.showInterstitial(activity, heard::add);
        assertEquals(List.of("consent", false), heard);
    }

    @Test
    public void theGiftsComeFromToolAppListWithTheirCountUntilTheGiftPageIsSeen() {
        activity = open(AppCompatActivity.class);
        loadGifts();
        // Three gifts are expected from the bundled list, and the third carries the list's default
        // description.
        assertEquals(3, AppActions.getGiftCount());
        assertEquals("Free on Google Play", AppActions.getGiftList().get(2).getDefaultDescription());
        GiftBadgeActionView badge = new GiftBadgeActionView(activity);
        // Child 1 of the badge is its count label; it shows the number of gifts while the gift
        // page has not been seen.
        assertEquals("3", ((TextView) badge.getChildAt(1)).getText().toString());
        assertEquals(View.VISIBLE, badge.getChildAt(1).getVisibility());

        badge.performClick();
        // getNextStartedActivity only returns the intent the click sent, so the test opens
        // GiftWithGameActivity itself on the next line.
        assertEquals(GiftWithGameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ViewGroup page = open(GiftWithGameActivity.class).findViewById(android.R.id.content);
        RecyclerView gifts = (RecyclerView) page.getChildAt(0);
        assertEquals(3, gifts.getAdapter().getItemCount());
        // QR Scanner has no description of its own: the page shows the list's default, as the exit dialog does
        gifts.layout(0, 0, 1000, 2000);
        assertEquals("Free on Google Play", ((TextView) gifts.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.tv_description)).getText().toString());
        // Opening the gift page is expected to count as seeing it, so refreshing the badge hides
        // the count.
        badge.updateBadge();
        assertEquals(View.GONE, badge.getChildAt(1).getVisibility());
    }

    @Test
    public void theExitDialogRatesOffersTheGiftsAndExits() {
        activity = open(AppCompatActivity.class);
        loadGifts();
        View dialog = openExitDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_gift).getVisibility());
        // For a user who sees ads the exit dialog shows a gift, and here the first one is expected
        // to be Flashlight.
        assertEquals("Flashlight", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(R.id.btn_install).performClick();
        // The referrer inside the store link is URL-encoded once (%3D for = and %26 for &),
        // carrying utm_source for the exit dialog and this app's package, then
        // utm_medium=click_download.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.tools.flashlight&referrer=utm_source"
                        + "%3Dvendor_exit_bottom_ad_com.fenvaro.tools.soundmeter%26utm_medium%3Dclick_download",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Three stars followed by rate shows the thanks toast, stores APP_RATE and shows the rated
        // layout with all three gifts, while the page stays open.
        dialog.findViewById(R.id.iv_3_star).performClick();
        dialog.findViewById(R.id.btn_rate).performClick();
        assertEquals("Thanks for your rating", ShadowToast.getTextOfLatestToast());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("APP_RATE", false));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_rated_gift).getVisibility());
        assertEquals(3, ((RecyclerView) dialog.findViewById(R.id.rv_gift)).getAdapter().getItemCount());
        assertFalse(activity.isFinishing());

        // Only the exit button closes the page after a three-star rating.
        dialog.findViewById(R.id.btn_exit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aVipUserSeesNoAdsAndNoGifts() throws Exception {
        // Stored before the page opens, so the purchase restore the test expects at start can find
        // it.
        PlayBillingStandIn.inAppPurchases.add(new Purchase(List.of(app.getString(
                fenvaro.iab.lib.vip.R.string.kuxun_iab_vip_product_id_lifetime_normal)), "token", "GPA.1",
                Purchase.PurchaseState.PURCHASED, true, null));
        activity = open(AppCompatActivity.class);
        // VIP arrives after the restore finishes, so the test waits rather than reading it
        // straight away.
        waitFor(() -> AdHelper.isVip(app));
        loadGifts();

        View dialog = openExitDialog();
        // For a VIP user the gift section is hidden and no app-open ad container exists.
        assertEquals(View.GONE, dialog.findViewById(R.id.layout_gift).getVisibility());
        assertNull(AppOpenAdsManager.getInstance(app).getOpenAdContainer());
        // With five stars the rate button closes the page at once, unlike the three-star path
        // above.
        dialog.findViewById(R.id.iv_5_star).performClick();
        dialog.findViewById(R.id.btn_rate).performClick();
        assertTrue(activity.isFinishing());

        AdHelper.showInterstitial(activity, heard::add);
        // A VIP user gets false from the interstitial callback and nothing else.
        assertEquals(List.of(false), heard);
        assertTrue(AppActions.isAdsDisabled(activity));
        // The VIP change is reported to AppActions directly here, after which gifts are expected
        // to be hidden.
        AppActions.onVipStateChanged(activity, true);
        assertTrue(AppActions.isGiftHidden());
    }

    private <T extends android.app.Activity> T open(Class<T> page) {
        // setup() takes the page through create, start, resume and visible, as a real launch
        // would.
        ActivityController<T> controller = Robolectric.buildActivity(page).setup();
        pages.add(controller);
        return controller.get();
    }

    private void loadGifts() {
        // The tests read the gifts right after this with no wait, so they expect the listener to
        // have passed the parsed list to updateAppList by then.
        AppActions.initAppList(activity, "/ToolAppList.xml");
        AppActions.setAppListListener(activity, apps -> {
            AppActions.updateAppList(apps);
            return true;
        });
    }

    private View openExitDialog() {
        // The back press is expected to show the exit dialog as a fragment tagged "exit"; idling
        // runs the pending fragment transaction so its view exists before requireView, which
        // throws otherwise.
        AppActions.handleBackPressed(activity);
        shadowOf(Looper.getMainLooper()).idle();
        return ((ExitBottomDialog) activity.getSupportFragmentManager().findFragmentByTag("exit")).requireView();
    }

    /**
     * Up to 500 rounds of about 10 ms, roughly 5 seconds, each running the main looper's posted
     * tasks; the last assert fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
