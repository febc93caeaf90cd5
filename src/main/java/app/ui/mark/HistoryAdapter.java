/*
 * Binds a list of History records into themed cards for a RecyclerView and, when a search keyword
 * is set, highlights the first case-insensitive match in the title and shows a short highlighted
 * excerpt of the remark. Callers build it with a context, list and theme number, register an
 * OnItemClickListener, and push new search results through setData, which swaps both the list and
 * the keyword and redraws every row. Each bind sets margins, title and remark text, theme colours
 * through applyTheme and applyColors, duration and decibel texts, and fresh click handlers that
 * forward the row position to the listener.
 */
package app.ui.mark;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.tools.soundmeter.R;
import com.fenvaro.tools.soundmeter.models.History;

import app.util.DisplayUtils;
import app.util.ThemeIcons;
import app.util.TimeFormatter;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Raw list whose elements are cast to History on bind; setData replaces it wholesale, and its
     * size drives getItemCount and the last-row margin test.
     */
    private List items;
    /**
     * Search term from setData; null or empty turns off all highlighting and hides the remark
     * line.
     */
    private String keyword;
    /**
     * Read by both onBindViewHolder and applyTheme: 1, 2 and 3 pick their own colour sets and
     * every other value uses the fourth; setTheme alone does not redraw rows already bound.
     */
    private int theme;
    private OnItemClickListener listener;

    /**
     * Both callbacks receive the adapter position captured when the row was bound; a long click is
     * consumed after the callback runs.
     */
    public interface OnItemClickListener {
        void onItemLongClick(int position);

        void onItemClick(int position);
    }

    public HistoryAdapter(Context context, List items, int theme) {
        this.context = context;
        this.items = items;
        this.theme = theme;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_record_layout, parent, false);
        return new HistoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HistoryViewHolder) {
            HistoryViewHolder historyViewHolder = (HistoryViewHolder) holder;
            History history = (History) items.get(position);

            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) historyViewHolder.itemView.getLayoutParams();
            // Every row gets 16dp sides and an 8dp top, and the last row's bottom margin is 70dp
            // instead of 8dp, leaving room below the final card; both branches set all four
            // margins because a recycled holder keeps whatever it last received.
            if ((position + 1) != items.size()) {
                layoutParams.setMargins(
                        DisplayUtils.dpToPx(context, 16.0F),
                        DisplayUtils.dpToPx(context, 8.0F),
                        DisplayUtils.dpToPx(context, 16.0F),
                        DisplayUtils.dpToPx(context, 8.0F)
                );
            } else {
                layoutParams.setMargins(
                        DisplayUtils.dpToPx(context, 16.0F),
                        DisplayUtils.dpToPx(context, 8.0F),
                        DisplayUtils.dpToPx(context, 16.0F),
                        DisplayUtils.dpToPx(context, 70.0F)
                );
            }

            String title = history.getTitle();
            // With no keyword the plain title is shown and the remark view is made INVISIBLE,
            // which keeps its layout space; the visibility test only avoids a redundant set.
            if (TextUtils.isEmpty(keyword)) {
                historyViewHolder.getTitleView().setText(title);
                if (historyViewHolder.getRemarkView().getVisibility() == View.VISIBLE) {
                    historyViewHolder.getRemarkView().setVisibility(View.INVISIBLE);
                }
            } else {
                String colorString;
                // The highlight colour follows the same theme numbering as applyTheme: 1, 2 and 3
                // each have their own value and anything else takes the last one.
                if (theme == 1) {
                    colorString = "#08CC9B";
                } else if (theme == 2) {
                    colorString = "#07B88C";
                } else if (theme == 3) {
                    colorString = "#37D7E4";
                } else {
                    colorString = "#1DCC74";
                }
                // Both strings are lowercased for the search, and the index found is then applied
                // to the original title, so only the first occurrence is wrapped. Example: title
                // "Night Walk" with keyword "walk" gives index 6 and length 4, producing "Night "
                // followed by the tagged "Walk".
                if (title.toLowerCase().contains(keyword.toLowerCase())) {
                    int index = title.toLowerCase().indexOf(keyword.toLowerCase());
                    int matchLength = keyword.length();
                    String tag = "<strong><font color=" + colorString + ">";
                    String tagEnd = "</font></strong>";
                    Spanned spanned = Html.fromHtml(title.substring(0, index)
                            + tag + title.substring(index, index + matchLength) + tagEnd
                            + title.substring(index + matchLength));
                    historyViewHolder.getTitleView().setText(spanned);
                } else {
                    historyViewHolder.getTitleView().setText(title);
                }

                Spanned remarkExcerpt;
                String remark = history.getRemark();
                // An empty remark, or one that does not contain the keyword, leaves the remark
                // line hidden instead of showing unrelated text.
                if (TextUtils.isEmpty(remark)) {
                    if (historyViewHolder.getRemarkView().getVisibility() == View.VISIBLE) {
                        historyViewHolder.getRemarkView().setVisibility(View.INVISIBLE);
                    }
                } else {
                    // When the remark contains the keyword, the line is made visible and filled
                    // with a window of about five characters starting at the match, built by the
                    // branches below.
                    if (remark.toLowerCase().contains(keyword.toLowerCase())) {
                        if (historyViewHolder.getRemarkView().getVisibility() == View.INVISIBLE) {
                            historyViewHolder.getRemarkView().setVisibility(View.VISIBLE);
                        }
                        // Show a short excerpt of the remark with the match highlighted
                        int index = remark.toLowerCase().indexOf(keyword.toLowerCase());
                        int matchLength = keyword.length();
                        int remarkLength = remark.length();
                        String tag = "<strong><font color=" + colorString + ">";
                        String tagEnd = "</font></strong>";
                        // A match past index 0 gets a leading ellipsis; a match at index 0 is
                        // handled in the else branch without one.
                        if (index != 0) {
                            // A keyword longer than five characters is cut to the first five
                            // characters of the match, all highlighted and wrapped in ellipses;
                            // e.g. keyword "quietly" at index 4 shows "...quiet..." with "quiet"
                            // highlighted.
                            if (matchLength > 5) {
                                remarkExcerpt = Html.fromHtml("..." + tag
                                        + remark.substring(index, index + 5) + tagEnd
                                        + "...");
                            } else {
                                // When characters remain beyond index + 5, the window is the match
                                // plus the plain text after it up to index + 5. Example: remark
                                // length 20, match at 10 of length 2: 10..12 highlighted, 12..15
                                // plain, then "...".
                                if (remarkLength > index + 5) {
                                    remarkExcerpt = Html.fromHtml("..." + tag
                                            + remark.substring(index, index + matchLength) + tagEnd
                                            + remark.substring(index + matchLength, index + 5)
                                            + "...");
                                } else {
                                    // Near the end of the remark, the window shifts back to the
                                    // last five characters. Example: length 13, match at 10 of
                                    // length 2: 10 - 5 + 2 = 7 > 0, so after "..." come 8..10
                                    // plain, 10..12 highlighted and 12..13 plain.
                                    if (index - 5 + matchLength > 0) {
                                        remarkExcerpt = Html.fromHtml("..."
                                                + remark.substring(remarkLength - 5, index)
                                                + tag + remark.substring(index, index + matchLength) + tagEnd
                                                + remark.substring(index + matchLength));
                                    } else {
                                        // When that test fails, e.g. a match at 2 of length 3 in a
                                        // 6-character remark (2 - 5 + 3 = 0), the whole remark is
                                        // shown with the match highlighted and no ellipsis.
                                        remarkExcerpt = Html.fromHtml(remark.substring(0, index)
                                                + tag + remark.substring(index, index + matchLength) + tagEnd
                                                + remark.substring(index + matchLength));
                                    }
                                }
                            }
                        } else {
                            // A match at index 0 follows the same rules without a leading
                            // ellipsis; a keyword over five characters again shows only the first
                            // five characters of the match, highlighted.
                            if (matchLength > 5) {
                                remarkExcerpt = Html.fromHtml(tag
                                        + remark.substring(index, index + 5) + tagEnd
                                        + "...");
                            } else {
                                // Example: remark "abcdefgh" with keyword "ab": 8 > 5, so the
                                // highlighted "ab" is followed by "cde" and "...".
                                if (remarkLength > index + 5) {
                                    remarkExcerpt = Html.fromHtml(tag
                                            + remark.substring(index, index + matchLength) + tagEnd
                                            + remark.substring(index + matchLength, index + 5)
                                            + "...");
                                } else {
                                    // A remark of at most five characters is shown whole, with the
                                    // leading match highlighted.
                                    remarkExcerpt = Html.fromHtml(tag
                                            + remark.substring(index, index + matchLength) + tagEnd
                                            + remark.substring(index + matchLength));
                                }
                            }
                        }
                        historyViewHolder.getRemarkView().setText(remarkExcerpt);
                    } else {
                        if (historyViewHolder.getRemarkView().getVisibility() == View.VISIBLE) {
                            historyViewHolder.getRemarkView().setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }

            // Colours are reapplied on every bind, so a holder picks up the current theme field
            // even if setTheme changed it after the holder was first bound.
            applyTheme(historyViewHolder, theme);

            // The duration is boxed through Integer.valueOf before formatting, while the three
            // decibel values go to formatDecibel directly.
            String timeStr = TimeFormatter.formatDuration(Integer.valueOf(history.getDuration()));
            historyViewHolder.getDurationView().setText(timeStr);
            historyViewHolder.getMinView().setText(TimeFormatter.formatDecibel(history.getMinValue()));
            historyViewHolder.getAvgView().setText(TimeFormatter.formatDecibel(history.getAvgValue()));
            historyViewHolder.getMaxView().setText(TimeFormatter.formatDecibel(history.getMaxValue()));
            // The lambdas capture the bind-time position, so a click reports the index the row
            // had when it was last bound. The listener must also be set first, or the click fails.
            holder.itemView.setOnClickListener(v -> onItemClick(position, v));
            holder.itemView.setOnLongClickListener(v -> onItemLongClick(position, v));
        }
    }

    /**
     * Sets the list and the keyword together before one full refresh, so every row's highlighting
     * is recomputed against the new results.
     */
    public void setData(List data, String keyword) {
        this.items = data;
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    private void onItemClick(int position, View v) {
        listener.onItemClick(position);
    }

    /**
     * Returning true marks the long press as handled, so Android does not also deliver an ordinary
     * click for it.
     */
    private boolean onItemLongClick(int position, View v) {
        listener.onItemLongClick(position);
        return true;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position as the view type gives every row its own type, so RecyclerView
        // only reuses a holder at the position it was created for and inflates a separate holder
        // per position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever items before it are inserted or
        // removed.
        return position;
    }

    /**
     * Looks up every view of item_record_layout once in the constructor; the private getters serve
     * the outer adapter's binding and theming code.
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        private ImageView nextIcon;
        private ImageView durationIcon;
        private TextView titleView;
        private TextView durationView;
        private TextView minDescView;
        private TextView minView;
        private TextView avgDescView;
        private TextView avgView;
        private TextView maxDescView;
        private TextView maxView;
        private TextView remarkView;

        HistoryViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.item_record_tv_title);
            durationView = view.findViewById(R.id.item_record_tv_duration);
            minDescView = view.findViewById(R.id.item_record_tv_min_des);
            minView = view.findViewById(R.id.item_record_tv_min);
            avgDescView = view.findViewById(R.id.item_record_tv_avg_des);
            avgView = view.findViewById(R.id.item_record_tv_avg);
            maxDescView = view.findViewById(R.id.item_record_tv_max_des);
            maxView = view.findViewById(R.id.item_record_tv_max);
            remarkView = view.findViewById(R.id.item_record_tv_remark);
            durationIcon = view.findViewById(R.id.item_record_iv_duration);
            nextIcon = view.findViewById(R.id.item_record_iv_next);
        }

        private ImageView getNextIcon() {
            return nextIcon;
        }

        private ImageView getDurationIcon() {
            return durationIcon;
        }

        private TextView getAvgDescView() {
            return avgDescView;
        }

        private TextView getAvgView() {
            return avgView;
        }

        private TextView getDurationView() {
            return durationView;
        }

        private TextView getTitleView() {
            return titleView;
        }

        private TextView getMaxDescView() {
            return maxDescView;
        }

        private TextView getMaxView() {
            return maxView;
        }

        private TextView getMinDescView() {
            return minDescView;
        }

        private TextView getMinView() {
            return minView;
        }

        private TextView getRemarkView() {
            return remarkView;
        }
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the row background, applies the title colour to the title, duration, values and remark,
     * applies the description colour to the three labels, and uses the description colour to tint
     * the duration and next icons.
     */
    private void applyColors(HistoryViewHolder holder, int bgRes, int title, int desc) {
        holder.itemView.setBackgroundResource(bgRes);
        holder.getTitleView().setTextColor(title);
        holder.getDurationView().setTextColor(title);
        holder.getMinDescView().setTextColor(desc);
        holder.getMinView().setTextColor(title);
        holder.getAvgDescView().setTextColor(desc);
        holder.getAvgView().setTextColor(title);
        holder.getMaxDescView().setTextColor(desc);
        holder.getMaxView().setTextColor(title);
        holder.getRemarkView().setTextColor(title);
        ThemeIcons.setTintedIcon(context, R.drawable.ic_record_time, holder.getDurationIcon(), desc);
        ThemeIcons.setTintedIcon(context, R.drawable.ic_record_next, holder.getNextIcon(), desc);
    }

    /**
     * Maps themes 1, 2 and 3 to their own drawable and colour resources and any other value to
     * theme 4's; the colours are read from resources on each call.
     */
    public void applyTheme(HistoryViewHolder holder, int theme) {
        if (theme == 1) {
            applyColors(holder,
                    R.drawable.theme_01_item_ripple_effect_border,
                    context.getResources().getColor(R.color.theme_01_default_text),
                    context.getResources().getColor(R.color.theme_01_describe_text));
        } else if (theme == 2) {
            applyColors(holder,
                    R.drawable.theme_02_item_ripple_effect_border,
                    context.getResources().getColor(R.color.theme_02_default_text),
                    context.getResources().getColor(R.color.theme_02_describe_text));
        } else if (theme == 3) {
            applyColors(holder,
                    R.drawable.theme_03_item_ripple_effect_border,
                    context.getResources().getColor(R.color.theme_03_default_text),
                    context.getResources().getColor(R.color.theme_03_describe_text));
        } else {
            applyColors(holder,
                    R.drawable.theme_04_item_ripple_effect_border,
                    context.getResources().getColor(R.color.theme_04_default_text),
                    context.getResources().getColor(R.color.theme_04_describe_text));
        }
    }
}
