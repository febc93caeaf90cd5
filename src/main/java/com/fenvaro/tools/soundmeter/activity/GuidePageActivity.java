/*
 * Walks the user through four image pages in a ViewPager, each with a title, a row of four
 * indicator images and a next button, then hands off to MainActivity. onCreate styles the window,
 * then bindViews looks up the views and setupContent fills the adapter, primes the first indicator
 * and registers a page listener. That listener keeps the indicators, the title, the button text
 * and the ad container's visibility in step with the current page. The next button and the back
 * key move one page at a time, and leaving the guide starts MainActivity and finishes this
 * activity. For non-VIP users an ad is shown at start, and its container is released in onDestroy.
 */
package com.fenvaro.tools.soundmeter.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.ViewPager;

import com.fenvaro.tools.soundmeter.R;

import ads.appopen.AppOpenAdsManager;
import app.ui.mark.GuidePagerAdapter;
import statusbar.StatusBarHelper;
import app.util.AdHelper;
import app.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class GuidePageActivity extends AppCompatActivity {

    /**
     * Assigned only when the user is not VIP, so it stays null for VIP users; onDestroy and the
     * page listener both guard on that before touching it.
     */
    private FrameLayout adContainer;
    private ViewPager viewPager;
    private TextView pageTitle;
    private ImageView indicatorOne;
    private ImageView indicatorTwo;
    private ImageView indicatorThree;
    private ImageView indicatorFour;
    private TextView nextButton;
    /**
     * Raw list of drawable resource ids handed to the adapter; its four entries line up with the
     * four indicators and the four branches of the page listener.
     */
    private List imageIds = new ArrayList<>();
    private GuidePagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On API level 26 the requested orientation is left unchanged; every other level is forced
        // to portrait, before super.onCreate runs.
        if (android.os.Build.VERSION.SDK_INT != 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, including the one in
        // bindViews.
        setContentView(R.layout.activity_guide_page);
        StatusBarHelper.setTranslucent(this, 0, null);
        StatusBarHelper.setDarkStatusBar(this);
        Window window = getWindow();
        if (window != null) {
            window.setNavigationBarColor(getColor(R.color.guide_bg_end));
        }
        final View root = findViewById(R.id.guide_page_root);
        // The listener pads the root by margins rather than padding, and leaves the top out so
        // content can sit under the translucent status bar.
        ViewCompat.setOnApplyWindowInsetsListener(root, GuidePageActivity::applyWindowInsets);
        // Order matters: setupContent reads viewPager, the indicators and nextButton, which are
        // null until bindViews has run.
        bindViews();
        setupContent();
    }

    private void setupContent() {
        if (!AdHelper.isVip(this)) {
            adContainer = findViewById(R.id.fl_google_ad);
            // 加载广告 直接显示广告
            AppOpenAdsManager.getInstance(getApplication()).showBottomAd(GuidePageActivity.this, adContainer);
        }

        imageIds.add(R.drawable.start_img01);
        imageIds.add(R.drawable.start_img02);
        imageIds.add(R.drawable.start_img03);
        imageIds.add(R.drawable.start_img04);
        pagerAdapter = new GuidePagerAdapter(imageIds, this);
        viewPager.setAdapter(pagerAdapter);
        // The listener is attached only after this call, so onPageSelected never fires for page 0
        // at start; the lines below set the first indicator's wide, selected state by hand
        // instead.
        viewPager.setCurrentItem(0);
        // The cast requires each indicator to be a direct child of a LinearLayout in the layout;
        // any other parent throws ClassCastException here and in the listener.
        LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) indicatorOne.getLayoutParams();
        mParams.width = DisplayUtils.dpToPx(this, 12.0F);
        indicatorOne.setLayoutParams(mParams);
        indicatorOne.setSelected(true);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) indicatorOne.getLayoutParams();
                    mParams.width = DisplayUtils.dpToPx(GuidePageActivity.this, 12.0F);
                    indicatorOne.setLayoutParams(mParams);
                    indicatorOne.setSelected(true);
                    if (indicatorTwo.isSelected()) {
                        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) indicatorTwo.getLayoutParams();
                        params1.width = DisplayUtils.dpToPx(GuidePageActivity.this, 6.0F);
                        indicatorTwo.setLayoutParams(params1);
                        indicatorTwo.setSelected(false);
                    }
                    pageTitle.setText(R.string.guide_pager_one);
                    nextButton.setText(R.string.next);
                    // The ad container is visible on pages 0 and 3 and gone on pages 1 and 2; the
                    // VIP check avoids the null container VIP users have.
                    if (!AdHelper.isVip(GuidePageActivity.this)) {
                        adContainer.setVisibility(View.VISIBLE);
                    }
                } else if (position == 1) {
                    LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) indicatorTwo.getLayoutParams();
                    mParams.width = DisplayUtils.dpToPx(GuidePageActivity.this, 12.0F);
                    indicatorTwo.setLayoutParams(mParams);
                    indicatorTwo.setSelected(true);
                    if (indicatorOne.isSelected()) {
                        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) indicatorOne.getLayoutParams();
                        params1.width = DisplayUtils.dpToPx(GuidePageActivity.this, 6.0F);
                        indicatorOne.setLayoutParams(params1);
                        indicatorOne.setSelected(false);
                    } else if (indicatorThree.isSelected()) {
                        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) indicatorThree.getLayoutParams();
                        params1.width = DisplayUtils.dpToPx(GuidePageActivity.this, 6.0F);
                        indicatorThree.setLayoutParams(params1);
                        indicatorThree.setSelected(false);
                    }
                    pageTitle.setText(R.string.guide_pager_two);
                    nextButton.setText(R.string.next);
                    if (!AdHelper.isVip(GuidePageActivity.this)) {
                        adContainer.setVisibility(View.GONE);
                    }
                } else if (position == 2) {
                    LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) indicatorThree.getLayoutParams();
                    mParams.width = DisplayUtils.dpToPx(GuidePageActivity.this, 12.0F);
                    indicatorThree.setLayoutParams(mParams);
                    indicatorThree.setSelected(true);
                    if (indicatorTwo.isSelected()) {
                        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) indicatorTwo.getLayoutParams();
                        params1.width = DisplayUtils.dpToPx(GuidePageActivity.this, 6.0F);
                        indicatorTwo.setLayoutParams(params1);
                        indicatorTwo.setSelected(false);
                    } else if (indicatorFour.isSelected()) {
                        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) indicatorFour.getLayoutParams();
                        params1.width = DisplayUtils.dpToPx(GuidePageActivity.this, 6.0F);
                        indicatorFour.setLayoutParams(params1);
                        indicatorFour.setSelected(false);
                    }
                    pageTitle.setText(R.string.guide_pager_three);
                    nextButton.setText(R.string.next);
                    if (!AdHelper.isVip(GuidePageActivity.this)) {
                        adContainer.setVisibility(View.GONE);
                    }
                } else if (position == 3) {
                    LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) indicatorFour.getLayoutParams();
                    mParams.width = DisplayUtils.dpToPx(GuidePageActivity.this, 12.0F);
                    indicatorFour.setLayoutParams(mParams);
                    indicatorFour.setSelected(true);
                    if (indicatorTwo.isSelected()) {
                        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) indicatorTwo.getLayoutParams();
                        params1.width = DisplayUtils.dpToPx(GuidePageActivity.this, 6.0F);
                        indicatorTwo.setLayoutParams(params1);
                        indicatorTwo.setSelected(false);
                    } else if (indicatorThree.isSelected()) {
                        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) indicatorThree.getLayoutParams();
                        params1.width = DisplayUtils.dpToPx(GuidePageActivity.this, 6.0F);
                        indicatorThree.setLayoutParams(params1);
                        indicatorThree.setSelected(false);
                    }
                    pageTitle.setText(R.string.guide_pager_four);
                    // Only the last page swaps the button label, matching onNextClicked, which
                    // launches the main screen from page 3.
                    nextButton.setText(R.string.guide_pager_start);
                    if (!AdHelper.isVip(GuidePageActivity.this)) {
                        adContainer.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float offset, int pixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        nextButton.setOnClickListener(this::onNextClicked);
    }

    private void bindViews() {
        viewPager = findViewById(R.id.guide_page_vp);
        pageTitle = findViewById(R.id.guide_page_tv);
        indicatorOne = findViewById(R.id.guide_page_iv_one);
        indicatorTwo = findViewById(R.id.guide_page_iv_two);
        indicatorThree = findViewById(R.id.guide_page_iv_three);
        indicatorFour = findViewById(R.id.guide_page_iv_four);
        nextButton = findViewById(R.id.guide_page_tv_next);
    }

    /**
     * Advances exactly one page. On page 3 it starts MainActivity with NEW_TASK and CLEAR_TOP and
     * finishes, so the guide is not left on the back stack.
     */
    private void onNextClicked(View view) {
        if (viewPager.getCurrentItem() == 0) {
            viewPager.setCurrentItem(1);
        } else if (viewPager.getCurrentItem() == 1) {
            viewPager.setCurrentItem(2);
        } else if (viewPager.getCurrentItem() == 2) {
            viewPager.setCurrentItem(3);
        } else if (viewPager.getCurrentItem() == 3) {
            Intent intent = new Intent(GuidePageActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Copies the system bar insets into the left, bottom and right margins of the root. Returning
     * CONSUMED stops children from receiving the insets again. The cast needs the root's layout
     * params to support margins.
     */
    private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        final Insets padding = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        final ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        mlp.leftMargin = padding.left;
        mlp.bottomMargin = padding.bottom;
        mlp.rightMargin = padding.right;
        v.setLayoutParams(mlp);
        return WindowInsetsCompat.CONSUMED;
    }

    @Override
    public void onBackPressed() {
        // Back on the first or last page leaves the guide: super.onBackPressed runs first, then
        // MainActivity is still started with the same flags as the next button. On pages 1 and 2
        // back steps one page toward the start instead, so the indicator logic still sees
        // single-page moves.
        if (viewPager.getCurrentItem() == 0 || viewPager.getCurrentItem() == 3) {
            super.onBackPressed();
            Intent intent = new Intent(GuidePageActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (viewPager.getCurrentItem() == 1) {
            viewPager.setCurrentItem(0);
        } else if (viewPager.getCurrentItem() == 2) {
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers VIP users, for whom no container was ever looked up. After
        // renderBottomAd the container's children are removed and the field cleared, so the
        // activity drops its references to them.
        if (adContainer != null) {
            AppOpenAdsManager.getInstance(getApplication()).renderBottomAd(adContainer);
            adContainer.removeAllViews();
            adContainer = null;
        }
    }
}
