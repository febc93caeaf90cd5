/*
 * Shows a bottom exit dialog that combines a five-star rating prompt, a featured gift app, a grid
 * of more gift apps and, for users who are not VIP and have ads enabled, an app-open ad placed
 * above the rating area. onCreate reads the rated and ad flags from the arguments. onViewCreated
 * binds the views, attaches or loads the ad, fills in the gift content and routes every clickable
 * view to onClick. onClick branches on the view id. A star tap stores its index as the rate
 * button's tag, and the rate button reads that tag back. The exit button may show a type-102 ad
 * before it finishes the activity. A broadcast with the package-specific DISMISS_RATE action
 * closes the dialog, and onDestroy unregisters that receiver and empties the exit layout.
 */
package net.fenvaro.android.xmlparser.widget.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvaro.promotion.ads.widget.view.MarqueeButton;

import app.playback.AdActionListener2;

import ads.appopen.AppOpenAdsManager;

import promotion.AdItem;
import promotion.AdImageLoader;
import promotion.AppActions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import app.util.DisplayUtils;
import promotion.PromotionPolicy;

import widget.AdView;

import adapter.GiftAdapter;

import net.fenvaro.android.xmlparser.application.AbstractApplication;
import net.fenvaro.android.xmlparser.gift.GiftConfig;
import net.fenvaro.promotionsdk.R;

public class ExitBottomDialog extends DialogFragment implements View.OnClickListener {

    private ImageSwitcher starSwitcher;
    /**
     * Holds the five star views in order from one star to five, so a star's list index matches its
     * key in starImageResIds; it is filled only when the dialog opens in the unrated state.
     */
    private List starViews;
    private SparseIntArray starImageResIds;
    private LottieAnimationView animationView;
    private ConstraintLayout giftLayout;
    private MarqueeButton rateButton;
    private ConstraintLayout ratedGiftLayout;
    private BroadcastReceiver dismissReceiver;
    private SharedPreferences preferences;
    /**
     * Comes from the "is_rated" argument and is set true after a rating; once true, the rate
     * button only dismisses the dialog.
     */
    private boolean isRated = false;
    private ArrayList giftList;
    /**
     * The first entry of giftList, opened by taps on the gift layout and the install button; it
     * stays null when the list is empty or the dialog opens already rated.
     */
    private AdItem giftItem;
    /**
     * Orientation recorded in onViewCreated and compared in onConfigurationChanged.
     */
    private int orientation;
    /**
     * Comes from the "show" argument and is required before the exit button tries the type-102 ad.
     */
    private boolean showAd = false;
    private ConstraintLayout exitLayout;
    private Group rateGroup;

    /**
     * Callback for an icon that finishes loading later; a null bitmap leaves the current image
     * unchanged.
     */
    private static void setLoadedIcon(AppCompatImageView imageView, String imagePath, Bitmap img) {
        if (img != null) {
            imageView.setImageBitmap(img);
        }

    }

    /**
     * Runs when a gift-grid item is tapped; the app is marked as leaving before the store page
     * opens, with a referrer that names the exit bottom ad as the source.
     */
    private void openAdDownload(AdItem item) {
        AppActions.setLeavingApp(true);
        AppActions.openStore(this.requireActivity(), item.getPackageName(), "&referrer=utm_source%3Dvendor_exit_bottom_ad_" + AppActions.getReferrerSuffix() + "%26utm_medium%3Dclick_download");
    }

    /**
     * Swaps the rating prompt for the gift grid and restyles the rate button as an enabled Cancel
     * button with secondary text color.
     */
    private void showRatedState() {
        this.giftLayout.setVisibility(View.INVISIBLE);
        this.rateGroup.setVisibility(View.INVISIBLE);
        this.ratedGiftLayout.setVisibility(View.VISIBLE);
        this.rateButton.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.drawable_bg_exit_activity_exit_btn));
        this.rateButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.promotion_exit_dialog_text_color_secondary));
        this.rateButton.setText(android.R.string.cancel);
        this.rateButton.setContentDescription(getString(android.R.string.cancel));
        this.rateButton.setEnabled(true);
    }

    /**
     * Moves the shared app-open ad container into the exit layout. It does nothing if the fragment
     * is detached or the container is missing or has no children.
     */
    private void attachAdLayout(Application context) {
        if (this.getContext() != null) {
            FrameLayout openAdContainer = AppOpenAdsManager.getInstance(context).getOpenAdContainer();
            if (openAdContainer == null) {
                return;
            }

            if (openAdContainer.getChildCount() == 0) {
                return;
            }

            // A view can have only one parent, so the container is removed from wherever it was
            // last shown before addView.
            if (openAdContainer.getParent() != null) {
                ((ViewGroup) openAdContainer.getParent()).removeView(openAdContainer);
            }

            // A width of 0 means match constraints, so the ad spans the parent from start to end
            // and sits directly above the rating layout.
            ConstraintLayout.LayoutParams lp_2 = new ConstraintLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp_2.bottomToTop = R.id.layout_rate;
            lp_2.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            lp_2.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            exitLayout.addView(openAdContainer, lp_2);
            exitLayout.setBackgroundColor(ContextCompat.
                    getColor(getContext(), R.color.promotion_exit_dialog_background_color));
        }
    }

    /**
     * View factory for the star ImageSwitcher; each created image fills the whole switcher so the
     * switch animations overlap exactly.
     */
    private View createStarImage() {
        AppCompatImageView imageView = new AppCompatImageView(requireContext());
        imageView.setLayoutParams(new

                android.widget.FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_1_star || id == R.id.iv_2_star || id == R.id.iv_3_star
                || id == R.id.iv_4_star || id == R.id.iv_5_star) {
            // Any star tap enables the rate button and stops the intro animation if it is still
            // running.
            this.rateButton.setEnabled(true);
            if (this.animationView.isAnimating()) {
                this.animationView.setVisibility(View.INVISIBLE);
                this.animationView.cancelAnimation();
            }

            // The view is one of the five star views, so starIndex is 0 to 4. Every star up to and
            // including the tapped one is selected: tapping the third star gives starIndex = 2 and selects
            // indices 0, 1 and 2.
            int starIndex = this.starViews.indexOf(view);

            for (int j = 0; j < this.starViews.size(); ++j) {
                ((View) this.starViews.get(j)).setSelected(j <= starIndex);
            }

            // Shows the matching star artwork: index 2 maps to ic_rating_3_star.
            this.starSwitcher.setImageResource(this.starImageResIds.get(starIndex));
            // The tag carries the chosen index to the btn_rate branch; until a star is tapped it
            // stays null.
            this.rateButton.setTag(starIndex);
        } else if (id == R.id.layout_gift || id == R.id.btn_install) {
            // giftItem is null when there were no gifts, so the tap is ignored.
            if (this.giftItem != null) {
                AppActions.setLeavingApp(true);
                AppActions.openStore(requireActivity(), this.giftItem.getPackageName(), "&referrer=utm_source%3Dvendor_exit_bottom_ad_" + AppActions.getReferrerSuffix() + "%26utm_medium%3Dclick_download");
            }
        } else if (id == R.id.btn_rate) {
            if (!this.isRated) {
                if (this.rateButton.getTag() != null) {
                    int starIndex = (Integer) this.rateButton.getTag();
                    // Indices 0 to 3 (one to four stars) only save the rating and show a toast,
                    // while index 4 (five stars) also opens the rate page; in both cases APP_RATE
                    // is stored as true.
                    if (starIndex < this.starViews.size() - 1) {
                        this.isRated = true;
                        Toast.makeText(requireContext(), R.string.rate_submitted, Toast.LENGTH_SHORT).show();
                        this.preferences.edit().putBoolean("APP_RATE", true).apply();
                    } else if (starIndex == this.starViews.size() - 1) {
                        AppActions.setLeavingApp(true);
                        this.isRated = true;
                        PromotionPolicy.openRatePage(requireActivity());
                        Toast.makeText(requireContext(), R.string.fenvaro_rate_feedback_message, Toast.LENGTH_SHORT).show();
                        this.preferences.edit().putBoolean("APP_RATE", true).apply();
                    }
                }

                // With gifts to show and a non-VIP user, the dialog stays open in the rated state;
                // otherwise it closes and finishes the activity. This runs even when no star was
                // chosen.
                if (this.giftList != null && !this.giftList.isEmpty() && !AppActions.isVip(this.requireContext())) {
                    this.showRatedState();
                } else {
                    this.dismissAllowingStateLoss();
                    this.requireActivity().finish();
                }
            } else {
                // Already rated, so the button reads Cancel and only the dialog closes while the
                // activity stays open.
                this.dismissAllowingStateLoss();
            }
        } else if (id == R.id.layout_content) {
            dismissAllowingStateLoss();
        } else if (id == R.id.btn_exit) {
            // The dialog is dismissed before any ad is tried, so it never stays over the ad.
            this.dismissAllowingStateLoss();
            AppOpenAdsManager manager = AppOpenAdsManager.getInstance(requireActivity().getApplication());
            // The activity stays open while the exit ad is shown
            if (this.showAd && manager.isAdType102Ready()) {
                boolean result = manager.tryShowAdType102(requireActivity());
                // The result is recorded whether or not the ad showed; the activity is finished
                // only when it did not.
                AppActions.setExitAdShown(result);
                if (result) {
                    return;
                }
            }

            this.requireActivity().finish();
        }

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation closes the dialog instead of laying it out again for the new orientation.
        if (newConfig.orientation != this.orientation) {
            dismissAllowingStateLoss();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the fragment is restored from saved state it dismisses itself, so the arguments and
        // style are applied only on first creation.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        } else {
            Bundle bundle = getArguments();
            // Without arguments, isRated and showAd both stay false.
            if (bundle != null) {
                isRated = bundle.getBoolean("is_rated");
                showAd = bundle.getBoolean("show");
            }
            setStyle(STYLE_NORMAL, R.style.Promotion_Dialog_Bottom_Exit);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null) {
            // Touching outside the dialog window cancels it.
            getDialog().setCanceledOnTouchOutside(true);
        }
        return inflater.inflate(R.layout.layout_dialog_bottom_exit_rate, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FrameLayout contentLayout = view.findViewById(R.id.layout_content);
        exitLayout = view.findViewById(R.id.layout_exit);
        rateGroup = view.findViewById(R.id.group_rate);
        Group starGroup = view.findViewById(R.id.group_star);
        starSwitcher = view.findViewById(R.id.is_star);
        AppCompatImageView starImageView1 = view.findViewById(R.id.iv_1_star);
        AppCompatImageView starImageView2 = view.findViewById(R.id.iv_2_star);
        AppCompatImageView starImageView3 = view.findViewById(R.id.iv_3_star);
        AppCompatImageView starImageView4 = view.findViewById(R.id.iv_4_star);
        AppCompatImageView starImageView5 = view.findViewById(R.id.iv_5_star);
        animationView = view.findViewById(R.id.animation_view);
        giftLayout = view.findViewById(R.id.layout_gift);
        AppCompatTextView titleTextView = view.findViewById(R.id.tv_title);
        AppCompatTextView descTextView = view.findViewById(R.id.tv_description);
        AppCompatImageView iconImageView = view.findViewById(R.id.iv_icon);
        MarqueeButton installButton = view.findViewById(R.id.btn_install);
        rateButton = view.findViewById(R.id.btn_rate);
        MarqueeButton exitButton = view.findViewById(R.id.btn_exit);
        ratedGiftLayout = view.findViewById(R.id.layout_rated_gift);
        RecyclerView giftRecyclerView = view.findViewById(R.id.rv_gift);
        // Recorded here for onConfigurationChanged to compare against.
        orientation = getResources().getConfiguration().orientation;
        boolean isVip = AppActions.isVip(this.requireContext());
        Application application = this.requireActivity().getApplication();
        if (!AppActions.isAdsDisabled(this.requireContext()) && !isVip) {
            AppOpenAdsManager adsManager = AppOpenAdsManager.getInstance(application);
            // An ad container that already exists is reused; otherwise a new top ad is requested
            // and attached when it loads.
            if (adsManager.getOpenAdContainer() != null) {
                attachAdLayout(application);
            } else {
                // The ad tag stays empty when the application is not an AbstractApplication.
                String tag = "";
                if (application instanceof AbstractApplication) {
                    tag = ((AbstractApplication) application).getAdTag();
                }

                AppOpenAdsManager.getInstance(application)
                        .loadTopAd(this.requireActivity(), tag, -1, new AdActionListener2() {
                            @Override
                            public void onResult(Object response) {
                                this.handleAdView((AdView) response);
                            }

                            @Override
                            public void onError(String error) {
                                // A failed load releases the open ad held by the manager.
                                AppOpenAdsManager.getInstance(application).releaseOpenAd();
                            }

                            // Posting to the main looper makes sure the view changes in
                            // attachAdLayout run on the UI thread, whatever thread delivers the
                            // result.
                            private void handleAdView(AdView adView) {
                                (new Handler(Looper.getMainLooper()))
                                        .post(() -> attachIfReady(application));
                            }

                            private void attachIfReady(Application app) {
                                // The container is checked again because it may have been released
                                // by the time the posted task runs.
                                if (AppOpenAdsManager.getInstance(app).getOpenAdContainer() != null) {
                                    attachAdLayout(app);
                                }

                            }
                        });
            }
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        giftList = AppActions.getGiftList();
        starSwitcher.setFactory(this::createStarImage);
        // Starts on the five-star image before any star is tapped.
        starSwitcher.setImageResource(R.drawable.ic_rating_5_star);
        starSwitcher.setInAnimation(requireContext(), R.anim.anim_exit_dialog_enter_switch_image);
        starSwitcher.setOutAnimation(requireContext(), R.anim.anim_exit_dialog_exit_switch_image);
        // In the rated state the star list, gift header and their listeners are never set up, so
        // star and gift taps cannot reach onClick.
        if (isRated) {
            showRatedState();
        } else {
            rateGroup.setVisibility(View.VISIBLE);
            ratedGiftLayout.setVisibility(View.GONE);
            // Mirrors the intro animation in right-to-left layouts so it points the same way as
            // the stars.
            if (DisplayUtils.isRtlLayout(requireContext())) {
                animationView.setScaleX(-1);
            }

            // The featured gift shows only for non-VIP users with at least one gift.
            giftLayout.setVisibility(!isVip && giftList != null && !giftList.isEmpty() ? View.VISIBLE : View.GONE);
            starViews = new ArrayList<>(Arrays.asList(starImageView1, starImageView2,
                    starImageView3, starImageView4, starImageView5));
            starImageResIds = new SparseIntArray();
            starImageResIds.put(0, R.drawable.ic_rating_1_star);
            starImageResIds.put(1, R.drawable.ic_rating_2_star);
            starImageResIds.put(2, R.drawable.ic_rating_3_star);
            starImageResIds.put(3, R.drawable.ic_rating_4_star);
            starImageResIds.put(4, R.drawable.ic_rating_5_star);
            if (giftList != null && !giftList.isEmpty()) {
                giftItem = (AdItem) giftList.get(0);
                String title = giftItem.getTitle();
                GiftConfig.setTitle(titleTextView, GiftConfig.getTitleConfig(this.requireContext()), title, title);
                GiftConfig.setDescription(descTextView, GiftConfig.getDescriptionConfig(this.requireContext()), giftItem.getDescription(), giftItem.getDefaultDescription());
                AdImageLoader imageLoader = new AdImageLoader();
                // loadIcon may return a bitmap at once, which is set immediately; otherwise the
                // callback sets it once loading finishes.
                Bitmap img = imageLoader.loadIcon(AppActions.iconCachePath, this.giftItem,
                        (path, bitmap) -> setLoadedIcon(iconImageView, path, bitmap));
                if (img != null) {
                    iconImageView.setImageBitmap(img);
                }
            }

            // When the intro animation ends, the stars are revealed in its place.
            animationView.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    animationView.setVisibility(View.INVISIBLE);
                    starGroup.setVisibility(View.VISIBLE);
                }
            });
            Iterator iterator = starViews.iterator();

            while (iterator.hasNext()) {
                ((View) iterator.next()).setOnClickListener(this);
            }

            giftLayout.setOnClickListener(this);
            installButton.setOnClickListener(this);
        }

        giftRecyclerView.setHasFixedSize(true);
        // Four columns with vertical scrolling turned off, so the grid never scrolls inside the
        // dialog.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this.requireContext(), 4, RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        giftRecyclerView.setLayoutManager(gridLayoutManager);
        GiftAdapter adapter = new GiftAdapter(this.requireContext(), giftList, R.layout.item_exit_fullscreen_gift, 8, false);
        giftRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((data) -> this.openAdDownload(data));
        contentLayout.setOnClickListener(this);
        exitLayout.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        // The action is prefixed with the package name so it belongs to this app only.
        String dismissAction = requireContext().getPackageName() + ".DISMISS_RATE";
        dismissReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TextUtils.equals(intent.getAction(), dismissAction)) {
                    dismissAllowingStateLoss();
                }

            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(dismissAction);
        // RECEIVER_NOT_EXPORTED keeps other apps from sending broadcasts to this receiver.
        ContextCompat.registerReceiver(requireContext(), dismissReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is set to null after unregistering, so a later onDestroy does not
        // unregister it a second time.
        if (dismissReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(dismissReceiver);
            dismissReceiver = null;
        }

        if (exitLayout != null) {
            // Removing all children detaches the shared ad container, so it has no parent when it
            // is attached again later.
            exitLayout.removeAllViews();
        }

    }
}
