/*
 * Lists saved history entries from HistoryRepository in a RecyclerView, switching between the
 * list, a no-records state and a no-search-results state. The host MainActivity supplies the
 * search bar, the search text, menu visibility and page switching, and receives the results of the
 * detail and delete screens it starts. onCreateView keeps the root view, and onActivityCreated
 * then binds the children and loads data; the public refresh, search and setTheme methods assume
 * that has happened. mRecords is the shared list that the adapter is given, and mSearch remembers
 * the active filter so that reloads can re-apply it.
 */
package com.fenvaro.tools.soundmeter.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import database.HistoryRepository;

import com.fenvaro.tools.soundmeter.R;
import com.fenvaro.tools.soundmeter.activity.MainActivity;
import com.fenvaro.tools.soundmeter.activity.RecordDeleteActivity;
import com.fenvaro.tools.soundmeter.activity.RecordDetailActivity;
import com.fenvaro.tools.soundmeter.models.History;

import app.util.AdHelper;
import app.util.ThemeIcons;

import java.util.ArrayList;
import java.util.List;

import app.ui.mark.HistoryAdapter;

public class RecordFragment extends Fragment implements HistoryAdapter.OnItemClickListener {
    private LinearLayout mNoHistoryLayout;
    private LinearLayout mNoRecordingLayout;
    private RecyclerView mRecordList;

    private LinearLayoutManager mLayoutManager;
    private HistoryAdapter mAdapter;
    /**
     * Usually replaced by a fresh list from the repository rather than edited. search instead
     * clears it and refills it with the matches; either way, it is what the adapter was last
     * handed through setData or its constructor.
     */
    private List<History> mRecords = new ArrayList<>();
    private SharedPreferences mPreferences;
    /**
     * Read from the "theme" preference, defaulting to 1. emptyAdapter colours themes 1 and 2 one
     * way and every other value another way.
     */
    private int mTheme;
    private Context mContext;
    /**
     * Set in initData by casting getActivity() to MainActivity, so this fragment can only be
     * hosted by MainActivity.
     */
    public MainActivity mActivity;
    private ImageView mIvNoHistory;
    private ImageView mIvSave;
    private TextView mTvDataEmpty;
    private TextView mTvClickHome;
    private TextView mTvSaveData;
    private TextView mTvSearchEmpty;
    /**
     * Null or empty means no filter. refreshRecords resets it to null when the search bar is
     * hidden, and search overwrites it on every call.
     */
    private String mSearch;
    private TextView mTvTryNow;
    /**
     * The root kept from onCreateView, because initViews looks up every child in it.
     */
    private View mView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are bound before initData runs, because initData's updaterList changes their
        // visibility.
        super.onActivityCreated(savedInstanceState);
        initViews();
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_record, container, false);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * When the history is empty this shows the empty state and hands the empty list to an existing
     * adapter. It shows the list and creates the adapter once there are records.
     */
    public void refreshList() {
        mRecords.clear();
        // Replaces the list rather than reusing it, so the adapter only sees the new records
        // through the setData calls below.
        mRecords = HistoryRepository.getInstance(mContext).getAll();
        if (!mRecords.isEmpty()) {
            if (mNoHistoryLayout.getVisibility() == View.VISIBLE) {
                mNoHistoryLayout.setVisibility(View.GONE);
            }
            if (mRecordList.getVisibility() == View.GONE) {
                mRecordList.setVisibility(View.VISIBLE);
            }
            // An existing adapter just gets the new list; otherwise the layout manager and adapter
            // are built here, once.
            if (mAdapter != null) {
                mAdapter.setData(mRecords, null);
            } else {
                mLayoutManager = new LinearLayoutManager(mContext);
                mLayoutManager.setOrientation(RecyclerView.VERTICAL);
                mRecordList.setLayoutManager(mLayoutManager);
                mAdapter = new HistoryAdapter(mContext, mRecords, mTheme);
                mRecordList.setAdapter(mAdapter);
                mAdapter.setOnItemClickListener(this);
            }
        } else {
            if (mAdapter != null) {
                mAdapter.setData(mRecords, null);
            }
            // With an empty list, updaterList shows the no-records state, hides the history menu
            // and recolours the empty-state views.
            updaterList();
        }
    }

    /**
     * With no adapter yet, this reloads and lets updaterList choose between the list and the empty
     * state. With an adapter, the search bar decides. If the bar is hidden, the filter is dropped
     * and the full list is shown. If the bar is visible with a term, the search is re-run. If the
     * bar is visible with an empty term, nothing happens.
     */
    public void refreshRecords() {
        if (mAdapter != null) {
            if (mActivity.searchLayout.getVisibility() == View.GONE) {
                mSearch = null;
                mRecords.clear();
                mRecords = HistoryRepository.getInstance(mContext).getAll();
                if (!mRecords.isEmpty()) {
                    if (mNoHistoryLayout.getVisibility() == View.VISIBLE) {
                        mNoHistoryLayout.setVisibility(View.GONE);
                    }
                    if (mRecordList.getVisibility() == View.GONE) {
                        mRecordList.setVisibility(View.VISIBLE);
                    }
                    mActivity.setHistoryMenuVisible(true);
                } else {
                    if (mRecordList.getVisibility() == View.VISIBLE) {
                        mRecordList.setVisibility(View.GONE);
                    }
                    if (mNoHistoryLayout.getVisibility() == View.GONE) {
                        mNoHistoryLayout.setVisibility(View.VISIBLE);
                    }
                    if (mTvSearchEmpty.getVisibility() == View.VISIBLE) {
                        mTvSearchEmpty.setVisibility(View.GONE);
                    }
                    if (mNoRecordingLayout.getVisibility() == View.GONE) {
                        mNoRecordingLayout.setVisibility(View.VISIBLE);
                    }
                    mActivity.setHistoryMenuVisible(false);
                    // The list is empty at this point, so emptyAdapter goes on to recolour the
                    // no-records views.
                    emptyAdapter();
                }
                // Both branches hand the adapter the new list with a null search term, since the
                // filter was just cleared.
                mAdapter.setData(mRecords, null);
            } else if (!TextUtils.isEmpty(mSearch)) {
                search(mSearch);
            }
        } else {
            mRecords.clear();
            mRecords = HistoryRepository.getInstance(mContext).getAll();
            updaterList();
        }
    }

    /**
     * Unlike refreshRecords, this decides on the stored term rather than the search bar's
     * visibility. With a term it re-filters; with none it reloads everything.
     */
    public void reloadRecords() {
        if (TextUtils.isEmpty(mSearch)) {
            mRecords.clear();
            mRecords = HistoryRepository.getInstance(mContext).getAll();
            if (!mRecords.isEmpty()) {
                if (mAdapter != null) {
                    if (mNoHistoryLayout.getVisibility() == View.VISIBLE) {
                        mNoHistoryLayout.setVisibility(View.GONE);
                    }
                    if (mRecordList.getVisibility() == View.GONE) {
                        mRecordList.setVisibility(View.VISIBLE);
                    }
                    mActivity.setHistoryMenuVisible(true);
                    mAdapter.setData(mRecords, mSearch);
                } else {
                    // No adapter exists yet, so updaterList builds one around the non-empty list.
                    updaterList();
                }
            } else {
                if (mRecordList.getVisibility() == View.VISIBLE) {
                    mRecordList.setVisibility(View.GONE);
                }
                if (mNoHistoryLayout.getVisibility() == View.GONE) {
                    mNoHistoryLayout.setVisibility(View.VISIBLE);
                }
                if (mTvSearchEmpty.getVisibility() == View.VISIBLE) {
                    mTvSearchEmpty.setVisibility(View.GONE);
                }
                if (mNoRecordingLayout.getVisibility() == View.GONE) {
                    mNoRecordingLayout.setVisibility(View.VISIBLE);
                }
                mActivity.setHistoryMenuVisible(false);
                emptyAdapter();
            }
        } else {
            search(mSearch);
        }
    }

    /**
     * Matching is case-insensitive: titles and remarks are lowercased here, and the caller passes
     * the search text already lowercased. A null remark counts as no
     * match. This path calls mAdapter without a null check, so the adapter must already exist.
     */
    public void search(String search) {
        // The term is stored before the emptiness check, so an empty call also clears the
        // remembered filter.
        mSearch = search;
        if (!TextUtils.isEmpty(search)) {
            // Filtering always starts from the full repository list, so a narrower term never
            // depends on an earlier search. For example, "park" matches the title "Park Run" or
            // the remark "near the park".
            mRecords = HistoryRepository.getInstance(mContext).getAll();
            List<History> histories = new ArrayList<>();
            int listSize = mRecords.size();
            for (int i = 0; i < listSize; i++) {
                History history = mRecords.get(i);
                String title = history.getTitle();
                String remark = history.getRemark();
                boolean nameMatches = title.toLowerCase().contains(search);
                boolean remarkMatches = remark != null && remark.toLowerCase().contains(search);
                if (nameMatches || remarkMatches) {
                    histories.add(history);
                }
            }
            if (!histories.isEmpty()) {
                searchUpdater(false);
                mRecords.clear();
                // The matches are copied into mRecords because the adapter is given mRecords. The
                // temporary list is then cleared, since nothing else refers to it.
                mRecords.addAll(histories);
                mAdapter.setData(mRecords, search);
                histories.clear();
            } else {
                // No matches: the list is emptied and the search-empty message is shown in place
                // of the records, in the theme's colours.
                searchUpdater(true);
                mRecords.clear();
                emptyAdapter();
            }
        } else if (mAdapter != null) {
            searchUpdater(false);
            mRecords.clear();
            mRecords = HistoryRepository.getInstance(mContext).getAll();
            mAdapter.setData(mRecords, mSearch);
        }
    }

    /**
     * Stores the theme and recolours the empty-state views, which has no effect while there are
     * records because emptyAdapter returns early. An existing adapter then gets the theme and
     * rebinds every row.
     */
    public void setTheme(int theme) {
        mTheme = theme;
        emptyAdapter();
        if (mAdapter != null) {
            mAdapter.setTheme(mTheme);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(int position) {
        // The detail screen opens from AdHelper's callback, so it waits for the interstitial flow
        // to call back.
        AdHelper.showInterstitial(mActivity, isAdClose -> openDetail(position, isAdClose));

    }

    @Override
    public void onItemLongClick(int position) {
        // A long press goes through the same interstitial flow, but opens the delete screen.
        AdHelper.showInterstitial(mActivity, isAdClose -> openDeleteActivity(position, isAdClose));
    }

    /**
     * true shows the empty-search state and hides the no-records text and the no-recording hint
     * inside it; false shows the list.
     */
    private void searchUpdater(boolean visible) {
        // visible == true hides the no-records text inside the empty layout, so only the
        // search-empty message shows there.
        mTvDataEmpty.setVisibility(visible ? View.GONE : View.VISIBLE);
        if (visible) {
            if (mRecordList.getVisibility() == View.VISIBLE) {
                mRecordList.setVisibility(View.GONE);
            }
            if (mNoRecordingLayout.getVisibility() == View.VISIBLE) {
                mNoRecordingLayout.setVisibility(View.GONE);
            }
            if (mNoHistoryLayout.getVisibility() == View.GONE) {
                mNoHistoryLayout.setVisibility(View.VISIBLE);
            }
            if (mTvSearchEmpty.getVisibility() == View.GONE) {
                mTvSearchEmpty.setVisibility(View.VISIBLE);
            }
        } else {
            if (mNoHistoryLayout.getVisibility() == View.VISIBLE) {
                mNoHistoryLayout.setVisibility(View.GONE);
            }
            if (mRecordList.getVisibility() == View.GONE) {
                mRecordList.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadTheme() {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // "theme" must match the key written by whatever stores the theme choice; when it is
        // absent, the value is 1.
        mTheme = mPreferences.getInt("theme", 1);
    }

    private void initViews() {
        mNoHistoryLayout = mView.findViewById(R.id.record_ll_no_history);
        mNoRecordingLayout = mView.findViewById(R.id.record_ll_no_recording_history);
        mIvNoHistory = mView.findViewById(R.id.record_iv_no_history);
        mIvSave = mView.findViewById(R.id.record_iv_save);
        mTvDataEmpty = mView.findViewById(R.id.record_tv_data_empty);
        mTvClickHome = mView.findViewById(R.id.record_tv_click_home);
        mTvSaveData = mView.findViewById(R.id.record_tv_save_data);
        mTvSearchEmpty = mView.findViewById(R.id.record_tv_search_empty);
        mTvTryNow = mView.findViewById(R.id.tv_try_now);
        mRecordList = mView.findViewById(R.id.record_recycler_view);
    }

    /**
     * If either the context or the activity is null, nothing is loaded or wired, and the views
     * stay as inflated.
     */
    private void initData() {
        mContext = getContext();
        mActivity = (MainActivity) getActivity();
        if (mContext != null && mActivity != null) {
            loadTheme();
            loadData();
            updaterList();
            // The try-now button asks the host to switch to page 1001 with false as its second
            // argument.
            mTvTryNow.setOnClickListener(this::onTryNowClick);
        }
    }

    private void onTryNowClick(View v) {
        mActivity.switchPage(1001, false);
    }

    /**
     * Sends a scroll snapshot {first fully visible position, its top pixel}, the tapped adapter
     * position under "id", a selection flag and the trimmed search-bar text, so the delete screen
     * can show the same view. The result returns to MainActivity under request code 41.
     */
    private void openDeleteActivity(int position, boolean isAdClose) {
        int[] scrollPosition = getScrollPosition(mLayoutManager);
        Intent intent = new Intent(mActivity, RecordDeleteActivity.class);
        intent.putExtra("jump_to_selected_item_position", scrollPosition);
        intent.putExtra("id", position);
        intent.putExtra("has_selected_id", true);
        intent.putExtra("search_keyword", mActivity.searchEditText.getText().toString().trim());
        mActivity.startActivityForResult(intent, 41);
    }

    /**
     * Unlike the delete path, "id" here is the record's own id, looked up in mRecords, so mRecords
     * must match the rows the adapter shows. The result returns under request code 42.
     */
    private void openDetail(int position, boolean isAdClose) {
        Intent intent = new Intent(mActivity, RecordDetailActivity.class);
        intent.putExtra("id", mRecords.get(position).getId());
        mActivity.startActivityForResult(intent, 42);
    }

    /**
     * Recolours only the empty-state views, and only when the list is empty. Themes 1 and 2 share
     * one tint and the other themes use another. The no-records text is white except on theme 2,
     * and the try-now button uses the white-background selector only on theme 2.
     */
    private void emptyAdapter() {
        if (!mRecords.isEmpty()) {
            return;
        }
        if (mTheme == 1 || mTheme == 2) {
            ThemeIcons.setTintedIcon(mContext, R.drawable.ic_record_empty, mIvNoHistory, getResources().getColor(R.color.record_theme_01_no_record_text));
            ThemeIcons.setTintedIcon(mContext, R.drawable.ic_record_save, mIvSave, getResources().getColor(R.color.record_theme_01_no_record_text));
            mTvClickHome.setTextColor(getResources().getColor(R.color.record_theme_01_no_record_text));
            mTvSaveData.setTextColor(getResources().getColor(R.color.record_theme_01_no_record_text));
            mTvSearchEmpty.setTextColor(getResources().getColor(R.color.record_theme_01_no_record_text));
            if (mTheme == 1) {
                mTvDataEmpty.setTextColor(getResources().getColor(R.color.white));
            } else {
                mTvDataEmpty.setTextColor(getResources().getColor(R.color.record_theme_01_no_record_text));
            }
        } else {
            ThemeIcons.setTintedIcon(mContext, R.drawable.ic_record_empty, mIvNoHistory, getResources().getColor(R.color.record_theme_03_no_record_text));
            ThemeIcons.setTintedIcon(mContext, R.drawable.ic_record_save, mIvSave, getResources().getColor(R.color.record_theme_03_no_record_text));
            mTvClickHome.setTextColor(getResources().getColor(R.color.record_theme_03_no_record_text));
            mTvSaveData.setTextColor(getResources().getColor(R.color.record_theme_03_no_record_text));
            mTvSearchEmpty.setTextColor(getResources().getColor(R.color.record_theme_03_no_record_text));
            mTvDataEmpty.setTextColor(getResources().getColor(R.color.white));
        }
        if (mTheme == 2) {
            mTvTryNow.setTextColor(getResources().getColor(R.color.theme_02_default_text));
            mTvTryNow.setBackgroundResource(R.drawable.click_try_now_white_bg_selector);
        } else {
            mTvTryNow.setTextColor(getResources().getColor(R.color.theme_01_default_text));
            mTvTryNow.setBackgroundResource(R.drawable.click_try_now_black_bg_selector);
        }
    }

    /**
     * Empty: shows the no-records state, hides the history menu and recolours the empty-state
     * views. Non-empty: shows the list and always builds a new layout manager and adapter,
     * replacing any existing ones.
     */
    private void updaterList() {
        if (mRecords.isEmpty()) {
            if (mRecordList.getVisibility() == View.VISIBLE) {
                mRecordList.setVisibility(View.GONE);
            }
            if (mNoHistoryLayout.getVisibility() == View.GONE) {
                mNoHistoryLayout.setVisibility(View.VISIBLE);
            }
            if (mTvSearchEmpty.getVisibility() == View.VISIBLE) {
                mTvSearchEmpty.setVisibility(View.GONE);
            }
            if (mNoRecordingLayout.getVisibility() == View.GONE) {
                mNoRecordingLayout.setVisibility(View.VISIBLE);
            }
            mActivity.setHistoryMenuVisible(false);
            emptyAdapter();
        } else {
            if (mNoHistoryLayout.getVisibility() == View.VISIBLE) {
                mNoHistoryLayout.setVisibility(View.GONE);
            }
            if (mRecordList.getVisibility() == View.GONE) {
                mRecordList.setVisibility(View.VISIBLE);
            }
            mActivity.setHistoryMenuVisible(true);
            mLayoutManager = new LinearLayoutManager(mContext);
            mLayoutManager.setOrientation(RecyclerView.VERTICAL);
            mRecordList.setLayoutManager(mLayoutManager);
            mAdapter = new HistoryAdapter(mContext, mRecords, mTheme);
            mRecordList.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(this);
        }
    }

    /**
     * Returns {adapter position of the first fully visible item, top pixel of the first attached
     * child that lies fully inside the padded area}; the second value stays 0 if no child
     * qualifies. For example, with a padded area of 0–1800, a child spanning -50–150 is skipped
     * and a child spanning 150–350 gives 150.
     */
    private int[] getScrollPosition(LinearLayoutManager linearLayoutManager) {
        // First completely visible element position
        int index = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
        // First completely visible element top vertical distance
        int top;
        int[] position = new int[2];
        position[0] = index;

        OrientationHelper orientationHelper = OrientationHelper.createOrientationHelper(linearLayoutManager,
                RecyclerView.VERTICAL);
        int itemCount = mRecords.size();
        int totalSpace = orientationHelper.getStartAfterPadding();
        int containerEnd = orientationHelper.getEndAfterPadding();
        int start, end;
        // When itemCount is 0, the loop below never runs, because i starts at 0, which already
        // equals itemCount.
        int diff = itemCount > 0 ? 1 : -1;

        for (int i = 0; i != itemCount; i += diff) {
            View child = mRecordList.getChildAt(i);
            start = orientationHelper.getDecoratedStart(child);
            end = orientationHelper.getDecoratedEnd(child);
            if (start < containerEnd && end > totalSpace) {
                // The outer test accepts any child that overlaps the padded area; this inner test
                // keeps only a child that lies completely inside it.
                if (start >= totalSpace && end <= containerEnd) {
                    top = start;
                    position[1] = top;
                    break;
                }
            }
		}

        return position;
	}

    /**
     * Only replaces the list. The caller, initData, follows it with updaterList to update the
     * views.
     */
    private void loadData() {
        mRecords = HistoryRepository.getInstance(mContext).getAll();
    }
}
