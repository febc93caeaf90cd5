/*
 * Renders marks read-only into item_mark_share_layout rows, in plain list order and with no click
 * handling. The theme is fixed at construction. Each bind applies the theme colors, then max/min
 * colors, then the dB text, and shows the notes view only when the mark has notes.
 */
package app.ui.mark;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.tools.soundmeter.R;
import com.fenvaro.tools.soundmeter.models.MarkModel;

import app.util.TimeFormatter;

import java.util.List;

public class MarkShareAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * The list reference is kept as given and cannot be replaced, so any change to its contents
     * must be followed by a notify call from whoever owns it.
     */
    private final List marks;
    private final int theme;

    public MarkShareAdapter(Context context, List marks, int theme) {
        this.context = context;
        this.marks = marks;
        this.theme = theme;
    }

    @Override
    public int getItemCount() {
        return marks.size();
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so a holder is only reused for the same position.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ShareViewHolder) {
            ShareViewHolder shareHolder = (ShareViewHolder) holder;
            // Unlike the mark list, there is no reversal: position i shows list index i.
            MarkModel model = (MarkModel) marks.get(position);

            // Theme colors come first so the max/min colors applied below can override them. A
            // value of 2 means max, 1 means min, and anything else keeps the theme colors.
            applyTheme(shareHolder);
            ShareViewHolder.getTime(shareHolder).setText(TimeFormatter.formatDuration(model.getMarkTime() / 10));

            if (model.getMarkDbMaxOrMin() == 2) {
                applyExtremeColors(shareHolder, true);
            } else if (model.getMarkDbMaxOrMin() == 1) {
                applyExtremeColors(shareHolder, false);
            }

            // Formats the dB as a whole number with the R.string.db suffix, e.g. 72 becomes "72"
            // plus the suffix.
            String db = String.format("%d", model.getMarkDb()) + context.getResources().getString(R.string.db);
            ShareViewHolder.getDb(shareHolder).setText(db);

            // Notes are shown only when non-empty and are hidden otherwise. The old text is not
            // cleared, but a hidden view does not display it.
            if (!TextUtils.isEmpty(model.getMarkNotes())) {
                ShareViewHolder.getNotes(shareHolder).setText(model.getMarkNotes());
                if (ShareViewHolder.getNotes(shareHolder).getVisibility() == View.GONE) {
                    ShareViewHolder.getNotes(shareHolder).setVisibility(View.VISIBLE);
                }
            } else if (ShareViewHolder.getNotes(shareHolder).getVisibility() == View.VISIBLE) {
                ShareViewHolder.getNotes(shareHolder).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mark_share_layout, parent, false);
        return new ShareViewHolder(view);
    }

    /**
     * Only themes 1 and 2 have their own note color and background. Theme 3 and every other value
     * reuse the theme_01 note styling and differ only in the primary text color.
     */
    private void applyTheme(ShareViewHolder holder) {
        if (theme == 1) {
            applyColors(holder,
                    context.getResources().getColor(R.color.theme_01_default_text),
                    context.getResources().getColor(R.color.theme_01_mark_note_text_color),
                    R.drawable.mark_note_theme_01_bg);
        } else if (theme == 2) {
            applyColors(holder,
                    context.getResources().getColor(R.color.theme_02_default_text),
                    context.getResources().getColor(R.color.theme_02_mark_note_text_color),
                    R.drawable.mark_note_theme_02_bg);
        } else if (theme == 3) {
            applyColors(holder,
                    context.getResources().getColor(R.color.theme_03_default_text),
                    context.getResources().getColor(R.color.theme_01_mark_note_text_color),
                    R.drawable.mark_note_theme_01_bg);
        } else {
            applyColors(holder,
                    context.getResources().getColor(R.color.theme_04_default_text),
                    context.getResources().getColor(R.color.theme_01_mark_note_text_color),
                    R.drawable.mark_note_theme_01_bg);
        }
    }

    private void applyExtremeColors(ShareViewHolder holder, boolean isMax) {
        if (isMax) {
            ShareViewHolder.getDb(holder).setTextColor(context.getResources().getColor(R.color.mark_max_color));
            ShareViewHolder.getTime(holder).setTextColor(context.getResources().getColor(R.color.mark_max_color));
        } else {
            ShareViewHolder.getDb(holder).setTextColor(context.getResources().getColor(R.color.mark_min_color));
            ShareViewHolder.getTime(holder).setTextColor(context.getResources().getColor(R.color.mark_min_color));
        }
    }

    /**
     * noteBackground is a drawable resource id, not a color, which is why it goes through
     * setBackgroundResource.
     */
    private void applyColors(ShareViewHolder holder, int primary, int noteColor, int noteBackground) {
        ShareViewHolder.getTime(holder).setTextColor(primary);
        ShareViewHolder.getDb(holder).setTextColor(primary);
        ShareViewHolder.getNotes(holder).setTextColor(noteColor);
        ShareViewHolder.getNotes(holder).setBackgroundResource(noteBackground);
    }

    /**
     * Looks up the time, dB and notes views once per holder. The static accessors return them for
     * a given holder.
     */
    public class ShareViewHolder extends RecyclerView.ViewHolder {
        private final TextView time;
        private final TextView db;
        private final TextView notes;

        ShareViewHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.item_mark_tv_time);
            db = itemView.findViewById(R.id.item_mark_tv_db);
            notes = itemView.findViewById(R.id.item_mark_tv_notes);
        }

        static TextView getDb(ShareViewHolder h) {
            return h.db;
        }

        static TextView getNotes(ShareViewHolder h) {
            return h.notes;
        }

        static TextView getTime(ShareViewHolder h) {
            return h.time;
        }
    }
}
