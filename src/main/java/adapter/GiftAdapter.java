/*
 * Fills a RecyclerView grid from a list of AdItem, showing at most maxCount of them. Each bound
 * cell gets its title, its description (shown or hidden for the whole adapter), a gift placeholder
 * icon replaced by the loaded icon, and a click handler that hands the item to the listener set at
 * that moment. Icons come from one AdImageLoader per adapter, which reads from
 * AppActions.iconCachePath.
 */
package adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import net.fenvaro.android.xmlparser.gift.GiftConfig;
import net.fenvaro.promotionsdk.R;

import java.util.ArrayList;

import promotion.AdImageLoader;
import promotion.AdItem;
import promotion.AppActions;

/**
 * The promoted apps in a grid: icon, title and, if asked, the description; a tap hands the app to the listener.
 */
public class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(AdItem item);
    }

    private final Context context;
    private final ArrayList<AdItem> items;
    private final int itemLayout;
    private final int maxCount;
    private final boolean showDescription;
    private final AdImageLoader imageLoader = new AdImageLoader();
    /**
     * Not final and may stay null; the click handler reads it at tap time, so a listener set after
     * binding still receives taps, and a tap with no listener does nothing.
     */
    private OnItemClickListener listener;

    public GiftAdapter(Context context, ArrayList<AdItem> items, int itemLayout, int maxCount, boolean showDescription) {
        this.context = context;
        this.items = items;
        this.itemLayout = itemLayout;
        this.maxCount = maxCount;
        this.showDescription = showDescription;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        AdItem item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.description.setVisibility(showDescription ? View.VISIBLE : View.GONE);
        GiftConfig.setDescription(holder.description, GiftConfig.getDescriptionConfig(context), item.getDescription(), item.getDefaultDescription());
        // The placeholder goes in first so a recycled cell never keeps the previous item's icon
        // while this one loads.
        holder.icon.setImageResource(R.drawable.promotion_ic_gift);
        // A bitmap returned at once is shown right away; otherwise the callback sets the icon when
        // the loader delivers it.
        Bitmap icon = imageLoader.loadIcon(AppActions.iconCachePath, item, (path, bitmap) -> holder.icon.setImageBitmap(bitmap));
        if (icon != null) {
            holder.icon.setImageBitmap(icon);
        }
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Only the first maxCount items get cells: 12 items with maxCount 8 give 8 cells, while 5
        // items give 5.
        return Math.min(items.size(), maxCount);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView description;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_icon);
            title = view.findViewById(R.id.tv_title);
            description = view.findViewById(R.id.tv_description);
        }
    }
}
