/*
 * Runs all ad display for the app process: it builds an ordered list of ad sources from the
 * application, and every request must first pass a consent or store check and then a display rule.
 * The chain methods each hold one ListIterator over the sources and pass it to a private callback
 * class, whose onError moves on to the next source, so a request tries sources in order and
 * reports an error only when the last one fails. The process lifecycle restores a launch counter
 * on ON_CREATE and, on each ON_START, may show an app-open ad over the activity the tracker last
 * recorded. Consent must be settled through requestConsentAndLoad or requestConsentAndNotify,
 * which end in initAdSources before ads load, and resetAdState clears the state. The constructor
 * is private, so instances come only through getInstance.
 */
package ads.appopen

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ProcessLifecycleOwner
import com.fenvaro.promotion.ads.helper.AppOpenAdsActivity
import com.fenvaro.promotion.ads.helper.R
import com.google.android.ump.ConsentInformation
import app.playback.AdActionListener
import app.playback.AdActionListener2
import app.playback.AdBannerListener
import app.playback.AdLoadCallback as AdChainListener
import app.playback.AdLoadCallback
import app.playback.AdShowListener
import app.playback.AdsApplication
import units.AppOpenAdUnit
import units.BannerAdUnit
import units.InterstitialAdUnit
import units.NativeAdUnit
import rule.DisplayRule
import rule.FixedDisplayRule
import app.util.DisplayUtils
import util.FeatureFlags
import statusbar.StatusBarHelper
import util.StoreUtils
import support.ActivityTracker
import support.AdStateHolder
import androidx.lifecycle.MutableLiveData as MutableAdState
import widget.AdView
import consent.ConsentCallback as ConsentListener
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import consent.ConsentFormLoader
import source.AdSource
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 应用开屏广告管理器。
 */
class AppOpenAdsManager private constructor(private val application: Application) :
    LifecycleEventObserver {

    // 广告数据源列表
    private val sources: MutableList<AdSource> = ArrayList()

    // 排除展示开屏的页面
    private val excludedActivities: MutableList<Class<*>> = ArrayList()
    /**
     * Checked by requestAdType500 and handleAppStart; when false, both return before any request
     * is made.
     */
    private var enabled = true

    // 是否跳过下一次展示
    private var skipNextShow = false

    // 记录App启动次数
    private var appOpenTime = 0

    // 广告展示规则
    var displayRule: DisplayRule
        private set
    /**
     * Comes from AdsApplication.displayRuleId(), or 4 for any other application. It is used to
     * build a FixedDisplayRule only when the application does not implement IAdsHelperConfig, both
     * in init and in resetAdState.
     */
    private var displayRuleId: Int

    // 回到前台时是否需要重新加载开屏广告
    private var pendingShow = false

    /**
     * Written by setSuppressResume and set back to false by resetAdState.
     */
    private var showOnResume = false

    // 记录应用进入前台时正在显示的页面
    private var currentActivity: WeakReference<Activity>? = null

    // 预加载的广告及其容器
    private var openAdView: AdView? = null
    /**
     * A fresh FrameLayout is made by each loadTopAd call to host the preloaded top ad. Callers can
     * read it, but only releaseOpenAd empties and clears it.
     */
    var openAdContainer: FrameLayout? = null
        private set

    // 记录Banner广告
    private var bannerView: AdView? = null
    /**
     * releaseBannerAd renders code 308 into this container, then destroys bannerView, then empties
     * and clears the container, in that order.
     */
    private var bannerContainer: FrameLayout? = null

    // WebView 是否初始化
    private var webViewReady = false
    /**
     * Filled in init from ConsentFormLoader. Its canRequestAds() is one of the three conditions
     * that let isAdsAllowed pass.
     */
    private val consentInformation: ConsentInformation
    /**
     * Makes requestConsentAndLoad issue its consent info update only once until resetAdState
     * clears the flag. requestConsentAndNotify sets it on success but does not read it.
     */
    private var requestConsent = false
    /**
     * Atomic, so getAndSet in notifyConsentSuccessOnce lets only the first of the two success
     * paths (the immediate check and the later form callback) reach the listener. resetAdState
     * clears it.
     */
    private val consentNotified = AtomicBoolean(false)
    /**
     * Holds only the "app_open_time" counter, which ON_CREATE reads and resetAdState writes.
     */
    private val prefs: SharedPreferences = application.getSharedPreferences("ads_helper_config", Context.MODE_PRIVATE)

    /**
     * Built with no replay and no buffer, so emit suspends until current collectors take the
     * value, and a value emitted with no collector is lost. It emits true when an app-open ad is
     * shown and false when it is dismissed.
     */
    private val loadingFlow = MutableSharedFlow<Boolean>()

    /**
     * Read-only view of loadingFlow; the same object, so collectors see the same emissions.
     */
    private val loadingFlowAlias: SharedFlow<Boolean> = loadingFlow

    /**
     * Set to true on show and false on dismiss in showAppOpenAdInGroup. Assigning value is
     * LiveData.setValue, which must run on the main thread, so those callbacks must arrive there.
     */
    private val adStateHolder: MutableLiveData<Boolean> = MutableAdState()

    /**
     * Read-only view of adStateHolder for observers.
     */
    private val adStateAlias: LiveData<Boolean> = adStateHolder

    /**
     * Fills sources, excludedActivities and displayRule before registering any callback.
     * addObserver is called last because a LifecycleRegistry may send the current state's events
     * to a new observer at once, and onStateChanged reads prefs and fields set above.
     */
    init {
        consentInformation = ConsentFormLoader.consentInformation(application)
        if (application is AdsApplication) {
            this.sources.clear()
            displayRuleId = application.displayRuleId()
            // When this flag is on, sources of type 4629 are moved to the front of the list.
            val hasSplashAd = FeatureFlags.isPriorityEnabled()
            val sources = application.adSources()
            excludedActivities.clear()
            // Always excluded, so handleAppStart never shows a foreground ad over this activity.
            excludedActivities.add(AppOpenAdsActivity::class.java)
            for (adSource in sources) {
                // 开启优先时该类型的来源排在首位
                if (adSource.type() == 4629 && hasSplashAd) {
                    // Inserting at index 0 reverses the order of several such sources. For
                    // example, with priority on, inputs A(type 1), B(4629) and C(4629) give [A],
                    // then [B, A], then [C, B, A], so C is tried first.
                    this.sources.add(0, adSource)
                } else {
                    this.sources.add(adSource)
                }
                // Each source adds its own excluded classes; duplicates are kept, and
                // handleAppStart only checks isInstance against each entry.
                excludedActivities.addAll(adSource.excludedClasses())
            }
            excludedActivities.addAll(application.excludeAppOpenAdsActivities())
        } else {
            // For an application that is not AdsApplication, sources and excludedActivities stay
            // empty. Every entry point that checks sources.isEmpty() then returns, and the loops
            // over sources do nothing.
            displayRuleId = 4
        }
        // An IAdsHelperConfig application supplies its own rule, and displayRuleId is ignored in
        // that case.
        displayRule =
            if (application is IAdsHelperConfig) (application as IAdsHelperConfig).adsDisplayRule() else FixedDisplayRule(
                displayRuleId
            )

        // Records each started activity as the target for the foreground ad, but only while no
        // native unit reports a loaded code 500 ad. Once one is loaded, the reference stays on the
        // activity recorded before.
        application.registerActivityLifecycleCallbacks(object : ActivityTracker() {
            override fun onActivityStarted(activity: Activity) {
                super.onActivityStarted(activity)
                if (!hasLoadedAd()) {
                    if (currentActivity != null) {
                        currentActivity!!.clear()
                    }
                    currentActivity = WeakReference(activity)
                }
            }
        })

        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    /**
     * True if the store type is 1, if StoreUtils marks the app as consent-exempt, or if UMP allows
     * ad requests. Every chain and request entry checks this first.
     */
    private fun isAdsAllowed(): Boolean {
        // 判断商店类型，决定是否需要UMP同意弹窗
        val storeType = application is AdsApplication && application.storeType() == 1
        return storeType || StoreUtils.isConsentExempt(application) || consentInformation.canRequestAds()
    }

    /**
     * The consent update runs asynchronously with empty callbacks, so the value returned reflects
     * the consent state already stored, not the result of this update.
     */
    fun requestConsentUpdate(activity: Activity): Boolean {
        val params = StoreUtils.consentParams(application)
        consentInformation.requestConsentInfoUpdate(activity, params, {}, {})
        return isAdsAllowed()
    }

    // 启动渠道在 Activity 中先拉 UMP，再加载应用开屏/插屏等广告。
    fun requestConsentAndLoad(activity: Activity, listener: ConsentListener) {
        // Both success paths go through notifyConsentSuccessOnce, so the listener hears success at
        // most once. For example, if consent was granted in an earlier session, the check at the
        // end notifies at once, and the later form callback finds consentNotified set and returns.
        val isMainlandStore = application is AdsApplication &&
            application.storeType() == 1
        // Later calls skip the update but still run the isAdsAllowed check below, so a call made
        // after consent was granted elsewhere still reports success.
        if (!requestConsent) {
            requestConsent = true
            val params = StoreUtils.consentParams(application)
            consentInformation.requestConsentInfoUpdate(activity, params, {
                if (!isMainlandStore && !StoreUtils.isConsentExempt(application)) {
                    // After the form, success is reported only if ads may now be requested;
                    // otherwise the listener gets neither success nor failure. Store type 1 and
                    // consent-exempt apps skip the form here and rely on the check below.
                    ConsentFormLoader.load(activity) { consentFormResult ->
                        if (consentFormResult != null) {
                            consentFormResult.message?.let { }
                        }
                        if (consentInformation.canRequestAds()) {
                            notifyConsentSuccessOnce(listener)
                        }
                    }
                }
            }, { error -> listener.onConsentInfoUpdateFailure(error.message) })
        }
        // Runs right after issuing the asynchronous update, so it uses the stored consent state
        // and may report success before the update completes.
        if (isAdsAllowed()) {
            notifyConsentSuccessOnce(listener)
        }
    }


    /**
     * Unlike requestConsentAndLoad, there is no once-guard and nothing is reported synchronously.
     * Each call issues a new update, and each success calls initAdSources, which returns early
     * once sources are ready, and then notifies the listener.
     */
    fun requestConsentAndNotify(activity: Activity, listener: ConsentListener) {
        val isMainlandStore = application is AdsApplication &&
            application.storeType() == 1
        val params = StoreUtils.consentParams(application)
        consentInformation.requestConsentInfoUpdate(activity, params, {
            requestConsent = true
            if (!isMainlandStore && !StoreUtils.isConsentExempt(application)) {
                ConsentFormLoader.load(activity) { consentFormResult ->
                    if (consentFormResult != null) {
                        consentFormResult.message?.let { }
                    }
                    if (consentInformation.canRequestAds()) {
                        initAdSources()
                        listener.onConsentInfoUpdateSuccess()
                    }
                }
            } else {
                initAdSources()
                listener.onConsentInfoUpdateSuccess()
            }
        }, { error -> listener.onConsentInfoUpdateFailure(error.message) })
    }


    fun showTopAd(context: Context, viewGroup: ViewGroup) {
        showTopAdScenario(context, viewGroup, "")
    }


    /**
     * Starts a fresh pass over all sources with code 200. A delay of -1 and tags of 0 are passed
     * through unchanged to each AppOpenAdUnit.
     */
    fun showTopAdScenario(
        context: Context,
        viewGroup: ViewGroup,
        scenario: String = "",
        delay: Int = -1,
        listener: AdActionListener2? = null
    ) {
        if (sources.isEmpty()) return
        tryShowAdChain(
            context, sources.listIterator(), viewGroup, 200, scenario,
            delay, 0, 0, listener
        )
    }


    fun showBottomAd(context: Context, viewGroup: ViewGroup) {
        showBottomAdScenario(context, viewGroup, "")
    }


    /**
     * Same chain as showTopAdScenario, but with code 205.
     */
    fun showBottomAdScenario(
        context: Context,
        viewGroup: ViewGroup,
        scenario: String = "",
        delay: Int = -1,
        listener: AdActionListener2? = null
    ) {
        if (sources.isEmpty()) return
        tryShowAdChain(
            context, sources.listIterator(), viewGroup, 205, scenario,
            delay, 0, 0, listener
        )
    }

    /**
     * 跳过本次展示
     */
    fun markSkipNextShow() {
        skipNextShow = true
    }

    fun setSuppressResume(value: Boolean) {
        showOnResume = value
    }

    /**
     * 展示开屏广告
     */
    fun showAppOpenAdFor(activity: Activity) {
        // Delegates with no listener.
        showAppOpenAdOnActivity(activity)
    }

    /**
     * 预加载广告
     */
    fun preloadAd(context: Context, scenario: String, delayMillis: Int) {
        // Preloads with loadTopAd and no listener, so the result is kept only in openAdView.
        loadTopAd(context, scenario, delayMillis, null)
    }

    /**
     * 展示开屏自动化广告
     */
    fun showAppOpenAdOnActivity(activity: Activity, listener: AdShowListener? = null) {
                // Stops at the first source whose native unit is ready for code 500. If that unit
                // is also loaded, showAppOpenAdInGroup runs with a new FrameLayout; otherwise
                // AppOpenAdsActivity is started and the listener is not passed on. If no source is
                // ready, nothing happens and the listener is never called.
                if (!isAdsAllowed()) return
        for (source in sources) {
            val nativeUnit = source.getUnit(4) as? NativeAdUnit
            if (nativeUnit != null && nativeUnit.isReady(activity, 500)) {
                if (nativeUnit.isLoaded(500)) {
                    val group = FrameLayout(activity)
                    showAppOpenAdInGroup(activity, group, listener)
                } else {
                    AppOpenAdsActivity.start(activity)
                }
                break
            }
        }
    }


    /**
     * 预加载广告
     */
    fun loadTopAd(
        context: Context,
        scenario: String = "",
        delay: Int = -1,
        listener: AdActionListener2? = null
    ) {
        // Releases the previous preload first, so at most one preloaded top ad and container
        // exist. It picks code 203 or 204 by comparing the free height with a 250 dp width. For
        // example, a 2000 px screen with an 80 px status bar and a 600 px dimen leaves 1320 px;
        // against a 750 px width, that gives 204. A 1080 px landscape height leaves 400 px and
        // gives 203.
        if (sources.isEmpty()) return
        releaseOpenAd()
        openAdContainer = FrameLayout(context)
        val resources = context.resources
        val width = dpToPx(context)
        val displayHeight = resources.displayMetrics.heightPixels
        val statusBarHeight = StatusBarHelper.height(context)
        val bottomPadding = resources.getDimensionPixelSize(
            R.dimen.promotion_ads_exit_rate_dialog_content_height
        )
        val contentHeight = displayHeight - statusBarHeight - bottomPadding
        val bannerType = if (contentHeight < width) {
            203
        } else {
            204
        }
        tryShowAdChain(
            context, sources.listIterator(), openAdContainer!!, bannerType, scenario,
            delay, 0, 0, object : AdActionListener2 {
                // Keeps the delivered view in openAdView so releaseOpenAd can destroy it later,
                // then passes it to the caller's listener.
                fun deliver(adView: AdView) {
                    openAdView = adView
                    listener?.onResult(adView)
                }

                override fun onResult(adView: Any) {
                    deliver(adView as AdView)
                }

                override fun onError(errorMsg: String) {
                    listener?.onError(errorMsg)
                }
            })
    }


    /**
     * 展示开屏广告
     *
     * @param activity 要展示的页面
     * @param container 展示容器
     * @param listener 回调
     */
    fun showAppOpenAdInGroup(
        activity: Activity,
        container: ViewGroup,
        listener: AdShowListener?
    ) {
        // Loads code 500 into the same container from each source's native unit in list order, and
        // stops after the first source of type 4631. For example, with [X, Y(4631), Z], X and Y
        // are asked and Z is not; with no 4631 source, every source is asked.
        for (source in sources) {
            val nativeUnit = source.getUnit(4) as? NativeAdUnit
            if (nativeUnit != null) {
                nativeUnit.loadInto(
                    activity,
                    500,
                    container,
                    object : AdShowListener {
                        override fun onError(errorMsg: String) {
                            super.onError(errorMsg)
                            // On error, another code 500 request starts before the caller is told,
                            // so a replacement ad is already loading.
                            requestAdType500()
                            listener?.onError(errorMsg)
                        }

                        override fun onShown() {
                            adStateHolder.value = true
                            // emit is a suspend call, so it is launched in GlobalScope; the
                            // emission may happen after onShown returns.
                            GlobalScope.launch {
                                loadingFlow.emit(true)
                            }
                            listener?.onShown()
                            // Runs after the caller's onShown so the display rule learns that an
                            // ad was shown.
                            displayRule.onAdShown()
                        }

                        override fun onDismissed() {
                            adStateHolder.value = false
                            GlobalScope.launch {
                                loadingFlow.emit(false)
                            }
                            // Dismissal starts loading the next code 500 ad before the caller's
                            // onDismissed runs.
                            requestAdType500()
                            listener?.onDismissed()
                        }
                    })
            }

            // 遇到该类型的来源后不再继续
            if (!isSkipAdType(source)) continue
            break
        }
    }


    /**
     * 按默认参数尝试展示广告
     */
    fun tryShowAppOpenAd(activity: Activity): Boolean = tryShowAdForScenario(activity)

    /**
     * 加载插屏广告
     */
    @JvmOverloads
    fun showInterstitialAd(context: Context, listener: AdLoadCallback? = null) {
        if (sources.isEmpty()) return
        // Starts a fresh interstitial chain with code 100 over all sources.
        tryShowInterstitialChain(context, sources.listIterator(), 100, listener)
    }

    /**
     * 按规则尝试展示广告（支持场景和自动刷新）
     */
    fun tryShowAdForScenario(
        activity: Activity,
        scenario: String = "",
        autoRefresh: Boolean = true,
        listener: AdActionListener? = null
    ): Boolean {
        // showAd500 holds the readiness of code 100 interstitials. The rule decides first whether
        // code 100 may show. If not, it checks code 102 against appOpenTime and the application's
        // flag. For example, with allowsAdType100 false, appOpenTime 3 and the flag true,
        // allowsAdType102(3, true) decides whether the application is asked to show code 102.
        val showAd500 = isAdType100Ready()
        val app = application
        val needsCheck = app is IAdsHelperConfig
        val ad102Ready = if (needsCheck) {
            (app as IAdsHelperConfig).hasAdType102Flag()
        } else {
            false
        }
        return if (displayRule.allowsAdType100(showAd500)) {
            tryShowInterstitialForScenario(activity, scenario, autoRefresh, listener)
        } else if (!displayRule.allowsAdType102(appOpenTime, ad102Ready)) {
            // 两者均不满足展示条件
            false
        } else {
            if (application is IAdsHelperConfig) {
                // Returns whatever the application's showAdType102 returns. ForwardingAdCallback
                // passes shown and dismissed on to the listener, which may be null.
                return (application as IAdsHelperConfig).showAdType102(
                    activity,
                    ForwardingAdCallback(listener)
                )
            }
            false
        }
    }


    fun tryShowInterstitialForScenario(
        activity: Activity,
        scenario: String,
        autoRefresh: Boolean,
        listener: AdActionListener?
    ): Boolean {
        // Returns false without trying anything if no source has a ready code 100 interstitial.
        if (!isAdType100Ready()) {
            return false
        }
        // A single RetryShowCallback is shared by every source tried. The loop returns true at the
        // first unit whose showForScenario accepts the request.
        val callback = RetryShowCallback(listener, autoRefresh, this, activity)
        for (source in sources) {
            val interstitialUnit = source.getUnit(1) as? InterstitialAdUnit
            if (interstitialUnit != null && interstitialUnit.showForScenario(
                    activity,
                    100,
                    scenario,
                    callback
                )
            ) return true
        }
        return false
    }


    /**
     * 尝试展示 Ad102 广告
     */
    fun tryShowAdType102(activity: Activity): Boolean = tryShowAdType102Scenario(activity)


    fun tryShowAdType102Scenario(
        activity: Activity,
        scenario: String = "",
        listener: AdActionListener? = null
    ): Boolean {
        // Same pattern as the code 100 path, with code 102 and the caller's listener passed
        // straight through, so there is no automatic refresh.
        if (!isAdType102Ready()) {
            return false
        }
        for (source in sources) {
            val interstitialUnit = source.getUnit(1) as? InterstitialAdUnit
            if (interstitialUnit != null && interstitialUnit.showForScenario(
                    activity,
                    102,
                    scenario,
                    listener
                )
            ) return true
        }
        return false
    }


    fun showBannerAd(context: Context, viewGroup: ViewGroup) {
        showBannerAdScenario(context, viewGroup)
    }


    fun showBannerAdScenario(
        context: Context,
        viewGroup: ViewGroup,
        scenario: String = "",
        delay: Int = 0,
        showClose: Boolean = false,
        listener: AdBannerListener? = null
    ) {
        if (sources.isEmpty()) return
        // A resource id of 0 tells the banner unit to draw no close icon.
        val closeIcon = if (showClose) R.drawable.promotion_ads_ic_banner_close else 0
        // Starts a fresh banner chain with code 302.
        tryShowBannerChain(
            context, sources.listIterator(), viewGroup, 302, scenario,
            delay, closeIcon, listener
        )
    }


    fun resetAdState() {
        // The launch counter rises here, not on ON_START, and apply() writes it asynchronously.
        // For example, if it was 4, then 5 is stored and the next process reads 5 on ON_CREATE.
        appOpenTime++
        pendingShow = false
        showOnResume = false
        prefs.edit().putInt("app_open_time", appOpenTime).apply()
        val app = application
        // The rule is rebuilt, so an IAdsHelperConfig application can supply a new one for the
        // next cycle.
        displayRule =
            if (app is IAdsHelperConfig) (app as IAdsHelperConfig).adsDisplayRule()
            else FixedDisplayRule(displayRuleId)
        // Clearing the consent flags lets the next requestConsentAndLoad issue a new update and
        // notify again. Clearing webViewReady lets initAdSources initialize the sources again.
        consentNotified.set(false)
        webViewReady = false
        requestConsent = false
        releaseOpenAd()
        releaseBannerAd()
        for (source in sources) {
            source.reset()
        }
    }


    fun renderTopAd(viewGroup: ViewGroup) {
        renderTopAds(200, viewGroup)
    }


    fun renderBottomAd(viewGroup: ViewGroup) {
        renderTopAds(205, viewGroup)
    }

    /**
     * Every source with an app-open unit renders into the same parent; the loop does not stop
     * after the first.
     */
    private fun renderTopAds(bannerTop: Int, parent: ViewGroup) {
        for (source in sources) {
            val appOpenUnit = source.getUnit(0) as? AppOpenAdUnit
            if (appOpenUnit != null) {
                appOpenUnit.render(bannerTop, parent)
            }
        }
    }

    /**
     * Destroys the view before emptying its container, and clears both references so the next
     * loadTopAd starts clean.
     */
    fun releaseOpenAd() {
        if (openAdView != null) {
            openAdView!!.destroy()
            openAdView = null
        }
        if (openAdContainer != null) {
            openAdContainer!!.removeAllViews()
            openAdContainer = null
        }
    }

    fun releaseBannerAd() {
        if (bannerContainer != null) {
            renderFrameBanner(bannerContainer!!)
        }
        if (bannerView != null) {
            bannerView!!.destroy()
            bannerView = null
        }
        if (bannerContainer != null) {
            bannerContainer!!.removeAllViews()
            bannerContainer = null
        }
    }

    /**
     * Every source with a banner unit renders into the same parent, in list order.
     */
    private fun renderBottomAds(bottom: Int, parent: ViewGroup) {
        for (source in sources) {
            val bannerUnit = source.getUnit(2) as? BannerAdUnit
            if (bannerUnit != null) {
                bannerUnit.render(bottom, parent)
            }
        }
    }

    private fun renderFrameBanner(container: ViewGroup) {
        renderBottomAds(308, container)
    }

    fun renderBannerAd(viewGroup: ViewGroup) {
        renderBottomAds(302, viewGroup)
    }

    /**
     * Always converts 250 dp with DisplayUtils; the result is the width that loadTopAd compares
     * against the free height.
     */
    fun dpToPx(context: Context): Int {
        return DisplayUtils.dpToPx(context, 250f)
    }

    /**
     * A WebView is built on the application context before any source is initialized. If that or
     * any initialize call throws, the trace is printed and webViewReady stays false, so the next
     * call repeats every source, including those already initialized.
     */
    fun initAdSources() {
        if (webViewReady) return
        try {
            WebView(application)
            for (source in sources) {
                source.initialize(application)
            }
            webViewReady = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * getAndSet returns the old value, so only the first caller gets past this check and runs
     * initAdSources and the success callback.
     */
    private fun notifyConsentSuccessOnce(listener: ConsentListener) {
        if (consentNotified.getAndSet(true)) {
            return
        }
        initAdSources()
        listener.onConsentInfoUpdateSuccess()
    }

    /**
     * 是否有开屏广告已加载完成
     */
    fun isNativeAdReady(context: Context): Boolean {
        // True if any source's native unit reports code 500 ready for this context.
        for (source in sources) {
            val nativeUnit = source.getUnit(4) as? NativeAdUnit
            if (nativeUnit != null && nativeUnit.isReady(context, 500)) {
                return true
            }
        }
        return false
    }

    /**
     * True if any source's native unit has a cached code 500 ad.
     */
    fun hasCachedAd(): Boolean {
        for (source in sources) {
            val nativeUnit = source.getUnit(4) as? NativeAdUnit
            if (nativeUnit != null && nativeUnit.hasCached(500)) {
                return true
            }
        }
        return false
    }


    /**
     * True if any source's native unit reports code 500 loaded. The activity tracker uses this to
     * stop updating currentActivity.
     */
    fun hasLoadedAd(): Boolean {
        for (source in sources) {
            val nativeUnit = source.getUnit(4) as? NativeAdUnit
            if (nativeUnit != null && nativeUnit.hasLoaded(500)) {
                return true
            }
        }
        return false
    }

    /**
     * Ad100广告是否加载完成
     */
    fun isAdType100Ready(): Boolean {
        return hasAdOfCode(100)
    }

    /**
     * Ad100 是否在缓存中
     */
    fun isAdType100Loaded(): Boolean {
        return hasLoadedAdOfCode(100)
    }

    /**
     * Shared by the code 100 and 102 readiness checks; true at the first interstitial unit that
     * reports the code ready.
     */
    private fun hasAdOfCode(adCode: Int): Boolean {
        for (source in sources) {
            val inter = source.getUnit(1) as? InterstitialAdUnit
            if (inter != null && inter.isReady(adCode)) {
                return true
            }
        }
        return false
    }

    /**
     * Like hasAdOfCode, but asks each unit hasLoaded instead of isReady.
     */
    private fun hasLoadedAdOfCode(adCode: Int): Boolean {
        for (source in sources) {
            val inter = source.getUnit(1) as? InterstitialAdUnit
            if (inter != null && inter.hasLoaded(adCode)) {
                return true
            }
        }
        return false
    }

    /**
     * Ad102 是否加载完成
     */
    fun isAdType102Ready(): Boolean {
        return hasAdOfCode(102)
    }

    private fun isSkipAdType(source: AdSource): Boolean {
        return source.type() == 4631
    }


    fun requestAdType500Default() {
        requestAdType500()
    }

    private fun tryShowNativeAd(
        activity: Context,
        iterator: ListIterator<AdSource>,
        adCode: Int,
        listener: AdChainListener?
    ) {
        // The rule is checked again on every step of the chain, so a step the rule refuses ends
        // the request with "Rule interception".
        if (!displayRule.allowsNative(appOpenTime)) {
            listener?.onError("Rule interception")
            return
        }
        if (iterator.hasNext()) {
            // The callback captures nextIndex() before next() advances the iterator, so its index
            // is the position of the source tried now. A source with no native unit triggers no
            // show and no callback.
            val callback = NextSourceNativeCallback(
                listener, iterator.nextIndex(),
                this, activity, iterator, adCode
            )
            val source = iterator.next()
            val unit = source.getUnit(4) as? NativeAdUnit
            unit?.show(activity, adCode, source.type(), callback)
        }
    }


    fun requestAdType500(listener: AdChainListener? = null) {
        if (!isAdsAllowed()) return
        if (!enabled) return
        // Sets pendingShow on every call; nothing shown here clears it except resetAdState, so
        // each later foreground start in handleAppStart requests again.
        pendingShow = true
        // Uses the application context because no activity is involved in loading.
        tryShowNativeAd(application, sources.listIterator(), 500, listener)
    }

    private fun handleAppStart() {
        if (!isAdsAllowed()) return
        if (!enabled) return
        // The refill runs before the skip check, so a skipped foreground show still starts a new
        // code 500 request.
        if (pendingShow) {
            requestAdType500()
        }
        if (skipNextShow) {
            skipNextShow = false
            return
        }
        // The weak reference may already be cleared if the recorded activity was collected; then
        // nothing is shown.
        val activity = if (currentActivity != null) currentActivity!!.get() else null
        if (activity == null) {
            return
        }

        // Matches subclasses too, because isInstance is used, not class equality.
        for (cls in excludedActivities) {
            if (cls.isInstance(activity)) {
                return
            }
        }

        // Both StoreUtils and the display rule must allow the activity before the ad is shown.
        if (StoreUtils.isActivityAllowed(activity, activity.javaClass) && displayRule.allowsResumeAd()) {
            showAppOpenAdOnActivity(activity)
        }
    }

    /**
     * 依次尝试各广告源
     */
    private fun tryShowAdChain(
        activity: Context,
        iterator: ListIterator<AdSource>,
        parent: ViewGroup,
        bannerType: Int,
        scene: String,
        delay: Int,
        loadTag: Int,
        showTag: Int,
        listener: AdActionListener2?
    ) {
        // Unlike a rule refusal, a failed consent check returns without telling the listener.
        if (!isAdsAllowed()) return
        if (!displayRule.allowsTopAd(appOpenTime)) {
            listener?.onError("Rule interception")
            return
        }
        if (iterator.hasNext()) {
            // For example, with 3 sources: the first call tries index 0; its onError sees 0 < 2
            // and calls back here with the same iterator, which tries index 1, then index 2. The
            // error at index 2 meets 2 >= 2 and goes to the listener.
            val iterPosition = iterator.nextIndex()
            val source = iterator.next()
            val callback = NextSourceCallback(
                listener, iterPosition,
                this, activity, iterator, parent, bannerType,
                scene, delay, loadTag, showTag
            )
            val unit = source.getUnit(0) as? AppOpenAdUnit
            unit?.showAd(
                activity, bannerType, source.type(), parent, scene,
                delay, loadTag, showTag, callback
            )
        }
    }

    private fun tryShowInterstitialChain(
        activity: Context,
        iterator: ListIterator<AdSource>,
        adCode: Int,
        listener: AdLoadCallback?
    ) {
        if (!isAdsAllowed()) return
        // Checked again on each step, as in the other chains.
        if (!displayRule.allowsInterstitial(appOpenTime)) {
            listener?.onError("Rule interception")
            return
        }
        if (iterator.hasNext()) {
            // Same index-before-next pattern as tryShowAdChain, applied to interstitial units.
            val iterPosition = iterator.nextIndex()
            val source = iterator.next()
            val callback = NextSourceResultCallback(
                listener, iterPosition, this,
                activity, iterator, adCode
            )
            val unit = source.getUnit(1) as? InterstitialAdUnit
            unit?.show(activity, adCode, source.type(), callback)
        }
    }

    private fun tryShowBannerChain(
        activity: Context,
        iterator: ListIterator<AdSource>,
        parent: ViewGroup,
        bannerType: Int,
        scene: String,
        delay: Int,
        closeIcon: Int,
        listener: AdBannerListener?
    ) {
        if (!isAdsAllowed()) return
        if (!displayRule.allowsBanner(appOpenTime)) {
            listener?.onError("Rule interception")
            return
        }
        if (iterator.hasNext()) {
            // Same index-before-next pattern, applied to banner units.
            val iterPosition = iterator.nextIndex()
            val source = iterator.next()
            val callback = NextSourceBannerCallback(
                listener, iterPosition, this, activity, iterator,
                parent, bannerType, scene, delay, closeIcon
            )
            val unit = source.getUnit(2) as? BannerAdUnit
            unit?.show(
                activity, bannerType, source.type(), parent, scene,
                delay, closeIcon, callback
            )
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_CREATE) {
            // ON_CREATE is dispatched once per process, so the counter is loaded before any
            // ON_START reads it through the rule checks.
            appOpenTime = prefs.getInt("app_open_time", 0)
            return
        }
        if (event == Lifecycle.Event.ON_START) {
            // handleAppStart runs 100 ms later on the main looper, not inside the lifecycle
            // dispatch.
            Handler(Looper.getMainLooper()).postDelayed(
                Runnable { handleAppStart() },
                100L
            )
        }
    }

    /**
     * Carries all arguments of one tryShowAdChain call plus the shared iterator, so onError can
     * resume the chain at the next source.
     */
    private class NextSourceCallback(
        private val listener: AdActionListener2?,
        private val index: Int,
        private val manager: AppOpenAdsManager,
        private val context: Context,
        private val iterator: ListIterator<AdSource>,
        private val parent: ViewGroup,
        private val bannerType: Int,
        private val scene: String,
        private val delay: Int,
        private val loadTag: Int,
        private val showTag: Int
    ) : AdActionListener2 {
        override fun onCancel() {
            listener?.onCancel()
        }

        override fun shouldContinue(): Boolean {
            // With no listener, the chain is told to continue.
            return listener?.shouldContinue() ?: true
        }

        override fun onResult(adView: Any) {
            deliverResult(adView as AdView)
        }

        fun deliverResult(adView: AdView) {
            listener?.onResult(adView)
        }

        override fun onError(errorMsg: String) {
            // Only the error from the last source reaches the listener; earlier errors are dropped
            // as the next source is tried.
            if (index >= manager.sources.size - 1) {
                listener?.onError(errorMsg)
                return
            }
            manager.tryShowAdChain(
                context, iterator, parent, bannerType,
                scene, delay, loadTag, showTag, listener
            )
        }
    }

    /**
     * Resumes tryShowInterstitialChain with the shared iterator until the last index; results are
     * passed on as Unit.
     */
    private class NextSourceResultCallback(
        private val listener: AdLoadCallback?,
        private val index: Int,
        private val manager: AppOpenAdsManager,
        private val context: Context,
        private val iterator: ListIterator<AdSource>,
        private val adCode: Int
    ) : AdLoadCallback {
        override fun onResult(result: Any) {
            deliver(result as Unit)
        }

        override fun onError(errorMsg: String) {
            if (index >= manager.sources.size - 1) {
                listener?.onError(errorMsg)
                return
            }
            manager.tryShowInterstitialChain(context, iterator, adCode, listener)
        }

        fun deliver(result: Unit) {
            listener?.onResult(result)
        }
    }

    private class NextSourceBannerCallback(
        private val listener: AdBannerListener?,
        private val index: Int,
        private val manager: AppOpenAdsManager,
        private val context: Context,
        private val iterator: ListIterator<AdSource>,
        private val parent: ViewGroup,
        private val bannerType: Int,
        private val scene: String,
        private val delay: Int,
        private val closeIcon: Int
    ) : AdBannerListener {
        override fun onAdLoaded() {
            listener?.onAdLoaded()
        }

        override fun shouldAttachView(): Boolean {
            // With no listener, the banner view is attached by default.
            return listener?.shouldAttachView() ?: true
        }

        override fun onCloseClicked() {
            listener?.onCloseClicked()
        }

        override fun onResult(adView: Any) {
            deliverResult(adView as AdView)
        }

        fun deliverResult(adView: AdView) {
            listener?.onResult(adView)
        }

        override fun onError(errorMsg: String) {
            if (index >= manager.sources.size - 1) {
                listener?.onError(errorMsg)
                return
            }
            manager.tryShowBannerChain(
                context, iterator, parent, bannerType, scene,
                delay, closeIcon, listener
            )
        }
    }

    /**
     * Resumes tryShowNativeAd with the shared iterator until the last index, and forwards the
     * result and the final error.
     */
    private class NextSourceNativeCallback(
        private val listener: AdChainListener?,
        private val index: Int,
        private val manager: AppOpenAdsManager,
        private val context: Context,
        private val iterator: ListIterator<AdSource>,
        private val adCode: Int
    ) : AdChainListener {
        override fun onResult(result: Any) {
            deliver(result as Unit)
        }

        override fun onError(errorMsg: String) {
            if (index >= manager.sources.size - 1) {
                listener?.onError(errorMsg)
                return
            }
            manager.tryShowNativeAd(context, iterator, adCode, listener)
        }

        fun deliver(result: Unit) {
            listener?.onResult(result)
        }
    }

    /**
     * Forwards shown and dismissed events and does nothing when the listener is null.
     */
    private class ForwardingAdCallback(private val listener: AdActionListener?) : AdActionListener {
        override fun onShown() {
            if (listener != null) {
                listener.onShown()
            }
        }

        override fun onDismissed() {
            if (listener != null) {
                listener.onDismissed()
            }
        }
    }


    /**
     * Holds a strong reference to the activity until the posted refresh has run.
     */
    private class RetryShowCallback(
        private val listener: AdActionListener?,
        private val autoRefresh: Boolean,
        private val manager: AppOpenAdsManager,
        private val activity: Activity
    ) : AdActionListener {
        override fun onShown() {
            if (listener != null) {
                listener.onShown()
            }
        }

        override fun onDismissed() {
            if (listener != null) {
                listener.onDismissed()
            }
            // One second after dismissal, showInterstitialAd starts a new code 100 chain for the
            // same activity with no listener.
            if (autoRefresh) {
                Handler(Looper.getMainLooper()).postDelayed(
                    Runnable { showAfterDelay(manager, activity) },
                    1000L
                )
            }
        }

        private fun showAfterDelay(manager: AppOpenAdsManager, activity: Activity) {
            manager.showInterstitialAd(activity)
        }
    }

    companion object {
        /**
         * The private constructor is passed by reference, so only this holder creates managers,
         * each from the given Application.
         */
        private val instanceHolder = AdStateHolder(::AppOpenAdsManager)

        /**
         * 获取实例
         */
        @JvmStatic
        fun getInstance(application: Application): AppOpenAdsManager {
            return instanceHolder.getInstance(application)
        }
    }
}
