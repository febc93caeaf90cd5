/*
 * Binds History records into themed rows with checkboxes for a multi-select delete list. Checked
 * state lives in a SparseBooleanArray keyed by position, which the caller supplies and keeps, so
 * selections survive holder recycling. A row click does not toggle anything itself: it passes the
 * position and holder to the OnItemCheckListener, which can reach the holder's public checkBox.
 * setCheckState arms a one-shot flag that is read on the next bind of the matching position. Theme
 * colours and the checkbox background come from one of four resource sets in applyTheme.
 */
package app.ui.mark;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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

public class HistoryDeleteAdapter extends RecyclerView.Adapter {

    private final Context context;
    private List items;
    /**
     * Shared with the caller: this adapter reads it in bindCheckState and writes it only in
     * selectAll. Positions missing from the array read as false.
     */
    private SparseBooleanArray checkedStates;
    /**
     * Set together with isCheck by setCheckState and consumed by the next bind of this position,
     * which clears isCheck.
     */
    private int checkedPosition;
    private boolean isCheck;
    private int theme;
    private OnItemCheckListener checkListener;

    public HistoryDeleteAdapter(Context context, List items, int theme, SparseBooleanArray checkedStates) {
        this.context = context;
        this.items = items;
        this.theme = theme;
        this.checkedStates = checkedStates;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_record_delete_layout, parent, false);
        return new DeleteViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DeleteViewHolder) {
            DeleteViewHolder deleteViewHolder = (DeleteViewHolder) holder;
            History history = (History) items.get(position);

            // Only the last row's margins are set here (16dp sides, 8dp top, 10dp bottom); other
            // rows keep the layout's own margins. Because each position has its own view type, a
            // holder is only rebound at the position it was made for.
            if ((position + 1) == items.size()) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) deleteViewHolder.itemView.getLayoutParams();
                layoutParams.setMargins(
                        DisplayUtils.dpToPx(context, 16.0F),
                        DisplayUtils.dpToPx(context, 8.0F),
                        DisplayUtils.dpToPx(context, 16.0F),
                        DisplayUtils.dpToPx(context, 10.0F)
                );
            }

            applyTheme(deleteViewHolder, theme);
            deleteViewHolder.getTitleView().setText(history.getTitle());
            String timeStr = TimeFormatter.formatDuration(Integer.valueOf(history.getDuration()));
            deleteViewHolder.getDurationView().setText(timeStr);
            // Decibel values are cast to int, so a fractional reading such as 45.9 shows as "45".
            deleteViewHolder.getMinView().setText(String.valueOf((int) history.getMinValue()));
            deleteViewHolder.getAvgView().setText(String.valueOf((int) history.getAvgValue()));
            deleteViewHolder.getMaxView().setText(String.valueOf((int) history.getMaxValue()));
            bindCheckState(deleteViewHolder, position, checkedPosition);
            deleteViewHolder.itemView.setOnClickListener(v -> onItemClick(position, deleteViewHolder, v));
        }
    }

    /**
     * The flag check runs first and clears isCheck once it fires, but the checkedStates lookup
     * after it sets the box in both branches, so the final checked state is the array's value for
     * this position.
     */
    private void bindCheckState(DeleteViewHolder deleteViewHolder, int position, int checkedPosition) {
        if (isCheck && position == checkedPosition) {
            deleteViewHolder.checkBox.setChecked(true);
            isCheck = false;
        }
        if (checkedStates.get(position)) {
            deleteViewHolder.checkBox.setChecked(true);
        } else {
            deleteViewHolder.checkBox.setChecked(false);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void selectAll(boolean isSelect) {
        // selectAll(false) clears every entry, and selectAll(true) marks indices 0 through size -
        // 1. Both redraw all rows, so each checkbox is re-read from the array.
        if (!isSelect) {
            checkedStates.clear();
        } else {
            for (int i = 0, itemCount = items.size(); i < itemCount; i++) {
                checkedStates.put(i, true);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Only records the request; nothing is redrawn here, and the flag takes effect on the first
     * later bind of that position.
     */
    public void setCheckState(int position, boolean isCheck) {
        this.checkedPosition = position;
        this.isCheck = isCheck;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position as the view type gives each row its own type, so holders are
        // never shared between positions.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions and shift when earlier items are removed.
        return position;
    }

    public class DeleteViewHolder extends RecyclerView.ViewHolder {
        /**
         * Public, unlike the other views, so code holding the DeleteViewHolder given to the
         * listener can read or set the box directly.
         */
        public CheckBox checkBox;
        private ImageView durationIcon;
        private TextView titleView;
        private TextView durationView;
        private TextView minDescView;
        private TextView minView;
        private TextView avgDescView;
        private TextView avgView;
        private TextView maxDescView;
        private TextView maxView;

        DeleteViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.item_record_delete_tv_title);
            durationView = view.findViewById(R.id.item_record_delete_tv_duration);
            minDescView = view.findViewById(R.id.item_record_delete_tv_min_des);
            minView = view.findViewById(R.id.item_record_delete_tv_min);
            avgDescView = view.findViewById(R.id.item_record_delete_tv_avg_des);
            avgView = view.findViewById(R.id.item_record_delete_tv_avg);
            maxDescView = view.findViewById(R.id.item_record_delete_tv_max_des);
            maxView = view.findViewById(R.id.item_record_delete_tv_max);
            durationIcon = view.findViewById(R.id.item_record_delete_iv_duration);
            checkBox = view.findViewById(R.id.item_record_delete_cb);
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
    }

    public interface OnItemCheckListener {
        void onItemCheck(int position, HistoryDeleteAdapter.DeleteViewHolder viewHolder);
    }

    public void setOnItemCheckListener(OnItemCheckListener listener) {
        this.checkListener = listener;
    }

    /**
     * Hands over the holder as well as the position, giving the listener direct access to that
     * row's checkbox.
     */
    private void onItemClick(int position, DeleteViewHolder deleteViewHolder, View v) {
        checkListener.onItemCheck(position, deleteViewHolder);
    }

    /**
     * Works like HistoryAdapter's applyColors, but tints only the duration icon and also replaces
     * the checkbox background with the theme's drawable.
     */
    private void applyColors(DeleteViewHolder holder, int bgRes, int title, int desc, Drawable checkboxBg) {
        holder.itemView.setBackgroundResource(bgRes);
        holder.getTitleView().setTextColor(title);
        holder.getDurationView().setTextColor(title);
        holder.getMinDescView().setTextColor(desc);
        holder.getMinView().setTextColor(title);
        holder.getAvgDescView().setTextColor(desc);
        holder.getAvgView().setTextColor(title);
        holder.getMaxDescView().setTextColor(desc);
        holder.getMaxView().setTextColor(title);
        ThemeIcons.setTintedIcon(context, R.drawable.ic_record_time, holder.getDurationIcon(), desc);
        holder.checkBox.setBackground(checkboxBg);
    }

    /**
     * Themes 1, 2 and 3 map to their own resources and any other value to theme 4's; the drawable
     * and colours are fetched from resources on every call.
     */
    public void applyTheme(DeleteViewHolder holder, int theme) {
        if (theme == 1) {
            applyColors(holder,
                    R.drawable.theme_01_item_ripple_effect_border,
                    context.getResources().getColor(R.color.theme_01_default_text),
                    context.getResources().getColor(R.color.theme_01_describe_text),
                    context.getResources().getDrawable(R.drawable.theme_01_checkbox_selector));
        } else if (theme == 2) {
            applyColors(holder,
                    R.drawable.theme_02_item_ripple_effect_border,
                    context.getResources().getColor(R.color.theme_02_default_text),
                    context.getResources().getColor(R.color.theme_02_describe_text),
                    context.getResources().getDrawable(R.drawable.theme_02_checkbox_selector));
        } else if (theme == 3) {
            applyColors(holder,
                    R.drawable.theme_03_item_ripple_effect_border,
                    context.getResources().getColor(R.color.theme_03_default_text),
                    context.getResources().getColor(R.color.theme_03_describe_text),
                    context.getResources().getDrawable(R.drawable.theme_03_checkbox_selector));
        } else {
            applyColors(holder,
                    R.drawable.theme_04_item_ripple_effect_border,
                    context.getResources().getColor(R.color.theme_04_default_text),
                    context.getResources().getColor(R.color.theme_04_describe_text),
                    context.getResources().getDrawable(R.drawable.theme_04_checkbox_selector));
        }
    }
}
