/*
 * Runs the VIP library's billing flow under Robolectric against PlayBillingStandIn. startTheApp
 * empties the shared store lists, installs a WorkManager and then starts KuxunVipInitializer. Each
 * test then fills the lists it needs and opens KuxunVipActivity, reads KuxunVipApi's discount
 * flow, or attaches the sale banner. Work that finishes later is awaited with waitFor, which
 * drains the main looper in short steps. The price tests fix the clock with SystemClock and the
 * install time through the package manager shadow, so each expected deadline can be worked out by
 * hand.
 */
package fenvaro.iab.lib.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.android.billingclient.api.PlayBillingStandIn;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.util.AdHelper;
import fenvaro.iab.lib.vip.cos_view.KuxunVipSaleBannerView1;
import fenvaro.iab.lib.vip.utils.startup.KuxunVipInitializer;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.FlowKt;
import price.InAppProductPrice;
import state.DiscountPriceState;

/**
 * The VIP job: purchases restored at start decide VIP, the price schedule, the sale banner and buying on the VIP
 * page, against the billing stand-in (stubs/), which holds only what each test puts in.
 */
@RunWith(RobolectricTestRunner.class)
public class VipBillingTest {
    /**
     * Millisecond spans used to place install times and expected deadlines: HOUR is 3,600,000 and
     * DAY is 86,400,000, a fixed 24 hours with no daylight-saving shift.
     */
    private static final long HOUR = 3600_000L;
    private static final long DAY = 24 * HOUR;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startTheApp() {
        // These lists are static on PlayBillingStandIn, so without clearing them the products or
        // purchases added by one test would still be served in the next.
        PlayBillingStandIn.products.clear();
        PlayBillingStandIn.subsPurchases.clear();
        PlayBillingStandIn.inAppPurchases.clear();
        PlayBillingStandIn.launchedFlows.clear();
        // Runnable::run makes Workers run directly on the thread that starts them instead of on a
        // background pool.
        Configuration configuration = new Configuration.Builder().setExecutor(Runnable::run).build();
        // setDelegate replaces the process-wide instance, so WorkManager.getInstance(app) in
        // dailyRefreshes and inside the library reach this one; the final true selects
        // WorkManager's in-memory test database, so no queued work outlives the test.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
        // Created last, so whatever it sets up at start uses the WorkManager and the emptied lists
        // above.
        new KuxunVipInitializer().create(app);
    }

    @Test
    public void onlyARestoredVipPurchaseMakesTheUserVip() throws Exception {
        // setup() takes the page through create, start, resume and visible, as a real launch
        // would.
        ActivityController<KuxunVipActivity> page = Robolectric.buildActivity(KuxunVipActivity.class).setup();
        // Waiting for the single unique "KuxunVipWorker" entry makes sure the page's start-up has
        // run before VIP is read, so the false below is not just a check that came too early.
        waitFor(() -> dailyRefreshes() == 1);
        assertFalse(AdHelper.isVip(app));
        page.destroy();

        // The test later expects this same object to come out acknowledged; acknowledgePurchase in
        // BillingClient.kt does that by setting isAcknowledged on stored purchases whose token
        // matches.
        Purchase purchase = new Purchase(List.of(id(R.string.kuxun_iab_vip_product_id_lifetime_normal)), "token",
                "GPA.1", Purchase.PurchaseState.PURCHASED, false, null);
        PlayBillingStandIn.inAppPurchases.add(purchase);
        // A new page is opened only after the purchase is stored, so the restore the test expects
        // at start can find it.
        page = Robolectric.buildActivity(KuxunVipActivity.class).setup();
        List<Boolean> heard = new ArrayList<>();
        // heard collects every VIP value the observer reports; waiting for true, rather than
        // checking isVip at once, gives the restore time to finish.
        AdHelper.observeVipState(page.get(), heard::add);
        waitFor(() -> heard.contains(true));
        assertTrue(AdHelper.isVip(app));
        // A freshly built VipStore must also report VIP, so the state is expected to be stored and
        // not only held in memory.
        assertTrue(new VipStore(app).isVip());
        assertTrue(purchase.isAcknowledged());
        page.destroy();
    }

    /**
     * Instrumenting the library package lets Robolectric redirect its System.currentTimeMillis
     * calls to the clock set through SystemClock, so the schedule sees the pinned dates rather
     * than the real time.
     */
    @Test
    @Config(instrumentedPackages = "fenvaro.iab.lib.vip")
    public void pricesFollowTheSchedule() throws Exception {
        // All three lifetime products are served, so whichever one the schedule picks is found and
        // assertState can tell which it was.
        PlayBillingStandIn.products.add(lifetime(R.string.kuxun_iab_vip_product_id_lifetime_normal));
        PlayBillingStandIn.products.add(lifetime(R.string.kuxun_iab_vip_product_id_lifetime_new_user));
        PlayBillingStandIn.products.add(lifetime(R.string.kuxun_iab_vip_product_id_lifetime_old_user));
        // Noon on March 10 of the current year in the local time zone; every later deadline is
        // measured from this value.
        long now = at(Calendar.MARCH, 10, 12);
        SystemClock.setCurrentTimeMillis(now);

        // Installed one hour ago gives the new-user discount, ending a DAY after install: 11:00 on
        // March 10 plus 24 hours is 11:00 on March 11, 23 hours from now.
        installedAt(now - HOUR);
        assertState(R.string.kuxun_iab_DiscountForNewUser, now - HOUR + DAY,
                R.string.kuxun_iab_vip_product_id_lifetime_new_user);

        // Installed 30 days ago gives the old-user discount instead, ending at midnight that
        // starts March 11, twelve hours after now.
        installedAt(now - 30 * DAY);
        long endOfToday = at(Calendar.MARCH, 11, 0);
        assertState(R.string.kuxun_iab_DiscountForOldUser, endOfToday, R.string.kuxun_iab_vip_product_id_lifetime_old_user);
        // The stored end must equal that midnight, so the schedule is expected to save the
        // deadline it chose; 0 is only what the store returns when nothing is saved.
        assertEquals(endOfToday, VipStore.getInstance().getOldUserDiscountEnd(0));
        // An end already a day in the past leaves no discount: the normal lifetime offer shows
        // until March 17 at noon (now + 7 DAY), and the next old-user end is stored as March 18 at
        // noon (now + 8 DAY).
        VipStore.getInstance().setOldUserDiscountEnd(now - DAY);
        assertState(null, now + 7 * DAY, R.string.kuxun_iab_vip_product_id_lifetime_normal);
        assertEquals(now + 8 * DAY, VipStore.getInstance().getOldUserDiscountEnd(0));

        // Christmas at noon outranks the old-user rule and ends at midnight starting December 26,
        // still showing the old-user lifetime price.
        SystemClock.setCurrentTimeMillis(at(Calendar.DECEMBER, 25, 12));
        assertState(R.string.kuxun_iab_DiscountInChristmasSales, at(Calendar.DECEMBER, 26, 0),
                R.string.kuxun_iab_vip_product_id_lifetime_old_user);
        // The new-year sale ends two days after midnight on December 31, that is at midnight
        // starting January 2; it is written as an offset because at() keeps the current year, so
        // at(JANUARY, 2, 0) would fall in the wrong year.
        SystemClock.setCurrentTimeMillis(at(Calendar.DECEMBER, 31, 12));
        assertState(R.string.kuxun_iab_DiscountInNewYearSales, at(Calendar.DECEMBER, 31, 0) + 2 * DAY,
                R.string.kuxun_iab_vip_product_id_lifetime_old_user);
    }

    @Test
    @Config(instrumentedPackages = "fenvaro.iab.lib.vip")
    public void theSaleBannerShowsTheDiscountAndItsCountdown() throws Exception {
        // Only the normal product is served; the banner's discount and countdown come from the
        // schedule state, not from which products exist.
        PlayBillingStandIn.products.add(lifetime(R.string.kuxun_iab_vip_product_id_lifetime_normal));
        long now = at(Calendar.MARCH, 10, 12);
        SystemClock.setCurrentTimeMillis(now);
        // An install one hour before now gives the new-user discount with 23 hours left, which the
        // countdown pattern below expects.
        installedAt(now - HOUR);
        ActivityController<KuxunVipActivity> page = Robolectric.buildActivity(KuxunVipActivity.class).setup();
        KuxunVipSaleBannerView1 banner = new KuxunVipSaleBannerView1(page.get());
        // addContentView attaches the banner to the page's window, so it has a live view tree
        // whose text can be read.
        page.get().addContentView(banner, new ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        TextView discount = banner.findViewById(R.id._kuxun_iab_vip_sale_icon_tv_discount);
        TextView countdown = banner.findViewById(R.id._kuxun_iab_vip_sale_icon_tv_countdown);
        // The countdown stays empty until its first update, so its text is the signal that the
        // banner has drawn.
        waitFor(() -> countdown.getText().length() > 0);
        assertEquals(id(R.string.kuxun_iab_DiscountForNewUser), discount.getText().toString());
        // Accepts 23 : 00 or 22 : 59 in the first two fields, so a reading just under the full 23
        // hours still passes; the last field is left free.
        assertTrue(countdown.getText().toString().matches("(23 : 00|22 : 59) : \\d\\d"));
        page.destroy();
    }

    @Test
    public void theVipPageBuysItsOffersThroughBilling() throws Exception {
        // A subscription with one offer and one monthly pricing phase (P1M); 1,990,000 is the
        // price in micros, which is $1.99.
        PlayBillingStandIn.products.add(new ProductDetails(id(R.string.kuxun_iab_vip_product_id_subs), "subs", null,
                List.of(new ProductDetails.SubscriptionOfferDetails("monthly", null, "offer-token", List.of("normal"),
                        new ProductDetails.PricingPhases(List.of(
                                new ProductDetails.PricingPhase("$1.99", 1_990_000, "USD", "P1M", 0)))))));
        PlayBillingStandIn.products.add(lifetime(R.string.kuxun_iab_vip_product_id_lifetime_normal));
        ActivityController<KuxunVipActivity> page = Robolectric.buildActivity(KuxunVipActivity.class).setup();
        LinearLayout offers = page.get().findViewById(R.id._kuxun_iab_vip_ll_offers);
        // Two buttons are expected, the subscription first and the lifetime offer second, so the
        // indices below depend on that order.
        waitFor(() -> offers.getChildCount() == 2);
        assertEquals("$1.99 per month", ((Button) offers.getChildAt(0)).getText().toString());
        assertEquals("$9.99 for life", ((Button) offers.getChildAt(1)).getText().toString());

        // Clicking the subscription button must reach launchBillingFlow, which records the params
        // in launchedFlows and answers USER_CANCELED.
        offers.getChildAt(0).performClick();
        waitFor(() -> PlayBillingStandIn.launchedFlows.size() == 1);
        assertEquals(id(R.string.kuxun_iab_vip_product_id_subs), PlayBillingStandIn.launchedFlows.get(0)
                .getProductDetailsParamsList().get(0).getProductDetails().getProductId());
        // After the cancelled flow the user stays non-VIP, and exactly one refresh is expected to
        // be queued.
        waitFor(() -> dailyRefreshes() == 1);
        assertFalse(AdHelper.isVip(app));
        page.destroy();
    }

    /**
     * Product ids are read from the library's string resources, so the test uses the same ids the
     * library asks the store for.
     */
    private String id(int res) {
        return app.getString(res);
    }

    /**
     * A one-time offer of $9.99 (9,990,000 micros) with type "inapp", which queryProductDetails
     * must match together with the id.
     */
    private ProductDetails lifetime(int productId) {
        return new ProductDetails(id(productId), "inapp",
                new ProductDetails.OneTimePurchaseOfferDetails("$9.99", 9_990_000, "USD"), null);
    }

    private void installedAt(long time) {
        // Writes into the PackageInfo that the shadow package manager hands out, so later lookups
        // report this firstInstallTime; it has to be set before the schedule is read.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = time;
    }

    /**
     * Local time in the current year with minutes and seconds set to zero; the calendar is
     * lenient, so an out-of-range day rolls into the next month.
     */
    private static long at(int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(calendar.get(Calendar.YEAR), month, day, hour, 0, 0);
        // set(year, month, day, hour, minute, second) leaves the milliseconds of getInstance() in
        // place, so without this line the result would drift by up to 999 ms.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** The first state the schedule gives now: its discount title, deadline and the lifetime offer shown. */
    private void assertState(Integer titleRes, long deadline, int lifetimeId) throws Exception {
        // runBlocking waits for the first value of the discount flow; the suspend call is passed
        // from Java as a two-argument lambda that hands on the continuation.
        DiscountPriceState state = (DiscountPriceState) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> FlowKt.first(KuxunVipApi.Companion.getInstance().getDiscountsChangedFlow(), continuation));
        assertEquals(titleRes, state.getTitleRes());
        assertEquals(Long.valueOf(deadline), state.getDeadline());
        assertEquals(id(lifetimeId), ((InAppProductPrice) state.getShown().get(0)).getProductId());
    }

    /**
     * Counts the queued work under the unique name "KuxunVipWorker"; get() blocks until the query
     * finishes.
     */
    private int dailyRefreshes() {
        try {
            return WorkManager.getInstance(app).getWorkInfosForUniqueWork("KuxunVipWorker").get().size();
        } catch (Exception e) {
            // Checked exceptions are rethrown unchecked so the method can be used inside
            // BooleanSupplier lambdas, which cannot throw them.
            throw new AssertionError(e);
        }
    }

    /**
     * Tries up to 500 rounds of about 10 ms, roughly 5 seconds: idle() runs the tasks posted to
     * the main looper, and the sleep gives other threads time. The final assert checks once more,
     * so running out of time fails the test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
