/*
 * Binds MarkModel entries to rows of item_mark_layout in a RecyclerView. A display position maps
 * to list index size-1-position unless ascending is set. Each bind applies the theme colors,
 * recolors max or min marks, fills in the dB value and its status, and collapses the notes panel.
 * Row and edit-icon clicks call MarkListener with the model at the mapped index, and the notes
 * icon toggles the panel. setMarks and setTheme rebind every row, while updateMarkAt rebinds only
 * one.
 */
package app.ui.mark;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.tools.soundmeter.R;
import com.fenvaro.tools.soundmeter.models.MarkModel;

import app.util.TimeFormatter;
import app.util.ThemeIcons;

import java.util.List;

public class MarkListAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * Called directly on every row or edit click without a null check, so it must be set whenever
     * rows can be clicked.
     */
    private final MarkListener listener;
    private List marks;
    private int theme;
    /**
     * When false, the list shows newest first: with 5 marks, display position 0 shows index 4 and
     * position 4 shows index 0.
     */
    private boolean ascending;

    public MarkListAdapter(Context context, List marks, int theme, boolean ascending, MarkListener listener) {
        this.context = context;
        this.marks = marks;
        this.theme = theme;
        this.ascending = ascending;
        this.listener = listener;
    }

    private void notifyEditRequested(int position, View view) {
        // Passes the model at the mapped index but the raw display position, so the listener gets
        // the adapter position, not the list index.
        listener.onEditClick((MarkModel) marks.get(ascending ? position : marks.size() - 1 - position), position);
    }

    /**
     * Flips the notes panel between VISIBLE and GONE and swaps the more icon to match, using
     * ic_record_more2 when expanded.
     */
    private void toggleNotes(MarkViewHolder holder, View view) {
        if (MarkViewHolder.getNotesLayout(holder).getVisibility() == View.VISIBLE) {
            MarkViewHolder.getNotesLayout(holder).setVisibility(View.GONE);
            updateMoreIcon(holder, false);
        } else {
            MarkViewHolder.getNotesLayout(holder).setVisibility(View.VISIBLE);
            updateMoreIcon(holder, true);
        }
    }

    private void notifyItemSelected(int position, View view) {
        listener.onItemClick((MarkModel) marks.get(ascending ? position : marks.size() - 1 - position));
    }

    @Override
    public int getItemCount() {
        return marks.size();
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * View type equals position, so every row has its own type and RecyclerView only reuses a
     * holder for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public void setMarks(List marks) {
        this.marks = marks;
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole list but refreshes only this display position, so the caller must leave
     * every other position unchanged.
     */
    public void updateMarkAt(List marks, int position) {
        this.marks = marks;
        notifyItemChanged(position);
    }

    /**
     * Colors are applied during binding, so a full rebind is needed for existing rows to pick up
     * the new theme.
     */
    public void setTheme(int theme) {
        this.theme = theme;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MarkViewHolder) {
            MarkViewHolder markHolder = (MarkViewHolder) holder;
            // The list is shown in reverse order unless ascending
            MarkModel model = (MarkModel) marks.get(ascending ? position : marks.size() - 1 - position);

            // Theme colors are applied first so that the max/min colors set below override the
            // time and dB colors. Rebinding a row that is no longer an extreme resets its colors.
            applyTheme(markHolder);

            // The last display row hides its divider. Other rows restore it, because a holder may
            // have been hidden by an earlier bind.
            if (position == marks.size() - 1) {
                MarkViewHolder.getDivider(markHolder).setVisibility(View.GONE);
            } else if (MarkViewHolder.getDivider(markHolder).getVisibility() == View.GONE) {
                MarkViewHolder.getDivider(markHolder).setVisibility(View.VISIBLE);
            }

            // The stored mark time is divided by 10 before it is passed to
            // TimeFormatter.formatDuration.
            MarkViewHolder.getTime(markHolder).setText(TimeFormatter.formatDuration(model.getMarkTime() / 10));

            // A flag of 2 marks the maximum and 1 the minimum. Any other value keeps the theme
            // colors set by applyTheme.
            if (model.getMarkDbMaxOrMin() == 2) {
                applyExtremeColors(markHolder, true);
            } else if (model.getMarkDbMaxOrMin() == 1) {
                applyExtremeColors(markHolder, false);
            }

            // Formats the dB as a whole number followed by the R.string.db suffix, e.g. 65 becomes
            // "65" plus the suffix. String.format uses the default locale for digits.
            String db = String.format("%d", model.getMarkDb()) + context.getResources().getString(R.string.db);
            MarkViewHolder.getDb(markHolder).setText(db);
            // The status text is tinted by dB level through TimeFormatter, then the status icon is
            // tinted with the current theme's color.
            TimeFormatter.applyDbTint(context, MarkViewHolder.getDbStatus(markHolder), model.getMarkDb());
            tintStatusIcon(markHolder, model.getMarkDb());

            // TextUtils.isEmpty treats null and "" alike. Clearing the text keeps a reused holder
            // from showing notes from an earlier bind.
            if (!TextUtils.isEmpty(model.getMarkNotes())) {
                MarkViewHolder.getNotes(markHolder).setText(model.getMarkNotes());
            } else {
                MarkViewHolder.getNotes(markHolder).setText("");
            }

            // Every bind starts with the notes collapsed, and the more icon is reset to its
            // collapsed form to match.
            if (MarkViewHolder.getNotesLayout(markHolder).getVisibility() == View.VISIBLE) {
                MarkViewHolder.getNotesLayout(markHolder).setVisibility(View.GONE);
                updateMoreIcon(markHolder, false);
            }

            // Listeners are reset on each bind and capture the position passed to this bind.
            MarkListAdapter adapter = this;
            MarkViewHolder.getEditIcon(markHolder).setOnClickListener(view -> adapter.notifyEditRequested(position, view));
            MarkViewHolder.getShowNotesIcon(markHolder).setOnClickListener(view -> adapter.toggleNotes(markHolder, view));
            markHolder.itemView.setOnClickListener(view -> adapter.notifyItemSelected(position, view));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, because RecyclerView
        // adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mark_layout, parent, false);
        return new MarkViewHolder(view);
    }

    /**
     * Themes 1, 2 and 3 have their own colors. Any other value, including 0, falls back to the
     * theme_04 set.
     */
    private void applyTheme(MarkViewHolder holder) {
        if (theme == 1) {
            applyColors(holder,
                    context.getResources().getColor(R.color.theme_01_default_text),
                    context.getResources().getColor(R.color.theme_01_describe_text),
                    context.getResources().getColor(R.color.mark_list_divider_theme_01));
        } else if (theme == 2) {
            applyColors(holder,
                    context.getResources().getColor(R.color.theme_02_default_text),
                    context.getResources().getColor(R.color.theme_02_describe_text),
                    context.getResources().getColor(R.color.mark_list_divider_theme_02));
        } else if (theme == 3) {
            applyColors(holder,
                    context.getResources().getColor(R.color.theme_03_default_text),
                    context.getResources().getColor(R.color.theme_03_describe_text),
                    context.getResources().getColor(R.color.mark_list_divider_theme_03));
        } else {
            applyColors(holder,
                    context.getResources().getColor(R.color.theme_04_default_text),
                    context.getResources().getColor(R.color.theme_04_describe_text),
                    context.getResources().getColor(R.color.mark_list_divider_theme_04));
        }
    }

    /**
     * Uses the same colors under every theme. Only the dB and time text change.
     */
    private void applyExtremeColors(MarkViewHolder holder, boolean isMax) {
        if (isMax) {
            MarkViewHolder.getDb(holder).setTextColor(context.getResources().getColor(R.color.mark_max_color));
            MarkViewHolder.getTime(holder).setTextColor(context.getResources().getColor(R.color.mark_max_color));
        } else {
            MarkViewHolder.getDb(holder).setTextColor(context.getResources().getColor(R.color.mark_min_color));
            MarkViewHolder.getTime(holder).setTextColor(context.getResources().getColor(R.color.mark_min_color));
        }
    }

    /**
     * Picks the status icon by dB through ThemeIcons and tints it with the theme's dialog OK-text
     * color. Values other than 1 to 3 use theme 4.
     */
    private void tintStatusIcon(MarkViewHolder holder, int db) {
        if (theme == 1) {
            ThemeIcons.applyMarkIntroIcon(context, db, MarkViewHolder.getDbStatusIcon(holder), context.getResources().getColor(R.color.dialog_theme_01_ok_text));
        } else if (theme == 2) {
            ThemeIcons.applyMarkIntroIcon(context, db, MarkViewHolder.getDbStatusIcon(holder), context.getResources().getColor(R.color.dialog_theme_02_ok_text));
        } else if (theme == 3) {
            ThemeIcons.applyMarkIntroIcon(context, db, MarkViewHolder.getDbStatusIcon(holder), context.getResources().getColor(R.color.dialog_theme_03_ok_text));
        } else {
            ThemeIcons.applyMarkIntroIcon(context, db, MarkViewHolder.getDbStatusIcon(holder), context.getResources().getColor(R.color.dialog_theme_04_ok_text));
        }
    }

    /**
     * The drawable depends on expanded, and the tint is the theme's default text color, falling
     * back to theme 4 for unknown values.
     */
    private void updateMoreIcon(MarkViewHolder holder, boolean expanded) {
        if (theme == 1) {
            ThemeIcons.setTintedIcon(context,
                    expanded ? R.drawable.ic_record_more2 : R.drawable.ic_record_more,
                    MarkViewHolder.getShowNotesIcon(holder),
                    context.getResources().getColor(R.color.theme_01_default_text));
        } else if (theme == 2) {
            ThemeIcons.setTintedIcon(context,
                    expanded ? R.drawable.ic_record_more2 : R.drawable.ic_record_more,
                    MarkViewHolder.getShowNotesIcon(holder),
                    context.getResources().getColor(R.color.theme_02_default_text));
        } else if (theme == 3) {
            ThemeIcons.setTintedIcon(context,
                    expanded ? R.drawable.ic_record_more2 : R.drawable.ic_record_more,
                    MarkViewHolder.getShowNotesIcon(holder),
                    context.getResources().getColor(R.color.theme_03_default_text));
        } else {
            ThemeIcons.setTintedIcon(context,
                    expanded ? R.drawable.ic_record_more2 : R.drawable.ic_record_more,
                    MarkViewHolder.getShowNotesIcon(holder),
                    context.getResources().getColor(R.color.theme_04_default_text));
        }
    }

    /**
     * Primary colors the time, dB, status and notes text plus the edit icon, and secondary colors
     * the notes caption. The more icon is redrawn from the panel's current visibility so its shape
     * stays correct after a theme change.
     */
    private void applyColors(MarkViewHolder holder, int primary, int secondary, int divider) {
        MarkViewHolder.getTime(holder).setTextColor(primary);
        MarkViewHolder.getDb(holder).setTextColor(primary);
        MarkViewHolder.getDbStatus(holder).setTextColor(primary);
        MarkViewHolder.getNotesDesc(holder).setTextColor(secondary);
        MarkViewHolder.getNotes(holder).setTextColor(primary);
        ThemeIcons.setTintedIcon(context, R.drawable.ic_record_rename, MarkViewHolder.getEditIcon(holder), primary);
        updateMoreIcon(holder, MarkViewHolder.getNotesLayout(holder).getVisibility() == View.VISIBLE);
        MarkViewHolder.getDivider(holder).setBackgroundColor(divider);
    }

    /**
     * Receives clicks with the model already mapped through the ascending order.
     */
    public interface MarkListener {
        void onItemClick(MarkModel model);

        void onEditClick(MarkModel model, int position);
    }

    /**
     * Looks up every child view once when the holder is created. The static accessors read these
     * fields for a given holder.
     */
    public class MarkViewHolder extends RecyclerView.ViewHolder {
        private final TextView time;
        private final TextView db;
        private final TextView dbStatus;
        private final LinearLayout notesLayout;
        private final TextView notesDesc;
        private final TextView notes;
        private final ImageView dbStatusIcon;
        private final ImageView editIcon;
        private final ImageView showNotesIcon;
        private final View divider;

        MarkViewHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.item_mark_tv_time);
            db = itemView.findViewById(R.id.item_mark_tv_db);
            dbStatus = itemView.findViewById(R.id.item_mark_tv_db_status);
            notesLayout = itemView.findViewById(R.id.item_mark_ll_notes);
            notesDesc = itemView.findViewById(R.id.item_mark_tv_notes_des);
            notes = itemView.findViewById(R.id.item_mark_tv_notes);
            dbStatusIcon = itemView.findViewById(R.id.item_mark_iv_db_status);
            editIcon = itemView.findViewById(R.id.item_mark_iv_edit);
            showNotesIcon = itemView.findViewById(R.id.item_mark_iv_show_notes);
            divider = itemView.findViewById(R.id.item_mark_v_divider);
        }

        static ImageView getEditIcon(MarkViewHolder h) {
            return h.editIcon;
        }

        static ImageView getShowNotesIcon(MarkViewHolder h) {
            return h.showNotesIcon;
        }

        static ImageView getDbStatusIcon(MarkViewHolder h) {
            return h.dbStatusIcon;
        }

        static LinearLayout getNotesLayout(MarkViewHolder h) {
            return h.notesLayout;
        }

        static TextView getDb(MarkViewHolder h) {
            return h.db;
        }

        static TextView getNotes(MarkViewHolder h) {
            return h.notes;
        }

        static TextView getDbStatus(MarkViewHolder h) {
            return h.dbStatus;
        }

        static TextView getTime(MarkViewHolder h) {
            return h.time;
        }

        static TextView getNotesDesc(MarkViewHolder h) {
            return h.notesDesc;
        }

        static View getDivider(MarkViewHolder h) {
            return h.divider;
        }
    }
}
