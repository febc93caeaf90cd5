/*
 * Lists restore files in a RecyclerView, showing each file's name, formatted time and size,
 * coloured by the theme number given at construction. The click listener is also passed to the
 * constructor, and a row tap reports the row's bound position to it. Themes 1, 2 and 3 use their
 * own text and divider colours, and any other value uses theme 4's.
 */
package app.ui.mark;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.tools.soundmeter.R;
import com.fenvaro.tools.soundmeter.models.RestoreModel;

import app.util.DateFormats;

import java.util.List;

public class RestoreFileAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * May be null; getItemCount then reports zero, so nothing is bound.
     */
    private List items;
    private int theme;
    private OnFileClickListener listener;

    public interface OnFileClickListener {
        void onFileClick(int position);
    }

    public RestoreFileAdapter(Context context, List items, int theme, OnFileClickListener listener) {
        this.context = context;
        this.items = items;
        this.theme = theme;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_restore_file,
                        parent,
                        false);
        return new RestoreViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RestoreViewHolder) {
            RestoreViewHolder restoreViewHolder = (RestoreViewHolder) holder;
            RestoreModel item = (RestoreModel) items.get(position);
            // With no getItemViewType override, all rows share one view type and any holder may be
            // reused at any position, so every colour and text is rewritten on each bind.
            if (theme == 1) {
                restoreViewHolder.fileNameView.setTextColor(context.getResources().getColor(R.color.theme_01_default_text));
                restoreViewHolder.timeView.setTextColor(context.getResources().getColor(R.color.theme_01_describe_text));
                restoreViewHolder.sizeView.setTextColor(context.getResources().getColor(R.color.theme_01_describe_text));
                restoreViewHolder.divider.setBackgroundResource(R.color.theme_01_divider_color);
            } else if (theme == 2) {
                restoreViewHolder.fileNameView.setTextColor(context.getResources().getColor(R.color.theme_02_default_text));
                restoreViewHolder.timeView.setTextColor(context.getResources().getColor(R.color.theme_02_describe_text));
                restoreViewHolder.sizeView.setTextColor(context.getResources().getColor(R.color.theme_02_describe_text));
                restoreViewHolder.divider.setBackgroundResource(R.color.theme_02_divider_color);
            } else if (theme == 3) {
                restoreViewHolder.fileNameView.setTextColor(context.getResources().getColor(R.color.theme_03_default_text));
                restoreViewHolder.timeView.setTextColor(context.getResources().getColor(R.color.theme_03_describe_text));
                restoreViewHolder.sizeView.setTextColor(context.getResources().getColor(R.color.theme_03_describe_text));
                restoreViewHolder.divider.setBackgroundResource(R.color.theme_03_divider_color);
            } else {
                restoreViewHolder.fileNameView.setTextColor(context.getResources().getColor(R.color.theme_04_default_text));
                restoreViewHolder.timeView.setTextColor(context.getResources().getColor(R.color.theme_04_describe_text));
                restoreViewHolder.sizeView.setTextColor(context.getResources().getColor(R.color.theme_04_describe_text));
                restoreViewHolder.divider.setBackgroundResource(R.color.theme_04_divider_color);
            }
            restoreViewHolder.fileNameView.setText(item.getFileName());
            // The time goes through DateFormats.formatDateTime, while the name and size are passed
            // to setText as returned.
            restoreViewHolder.timeView.setText(DateFormats.formatDateTime(item.getTime()));
            restoreViewHolder.sizeView.setText(item.getFileSize());
            // The lambda captures this bind's position, so a tap reports the index the row had
            // when it was last bound.
            restoreViewHolder.itemView.setOnClickListener(v -> onItemClick(position, v));
        }
    }

    private void onItemClick(int position, View v) {
        listener.onFileClick(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before any files are known.
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions and shift when the list changes order or length.
        return position;
    }

    /**
     * The fields are package-private and are read directly by onBindViewHolder instead of through
     * getters.
     */
    public class RestoreViewHolder extends RecyclerView.ViewHolder {
        TextView fileNameView;
        TextView timeView;
        TextView sizeView;
        View divider;

        public RestoreViewHolder(View view) {
            super(view);
            fileNameView = view.findViewById(R.id.item_restore_tv_file_name);
            timeView = view.findViewById(R.id.item_restore_tv_time);
            sizeView = view.findViewById(R.id.item_restore_tv_file_size);
            divider = view.findViewById(R.id.item_restore_v_divider);
        }
    }
}
