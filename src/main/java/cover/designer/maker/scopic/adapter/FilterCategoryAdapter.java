/*
 * Shows FontRecord entries as tiles with an image, an upper-cased name and an overlay whose icon
 * tells whether the item is ready, needs a download or is locked. The constructor narrows the
 * given width by one padding and reads the grid margin and the PrefsManager instance. bindHolder
 * then asks PrefsManager on every bind about ownership, unlock and all-purchased state, so
 * rebinding an item shows any change in them. Every tap, whatever the overlay shows, goes to the
 * listener as an adapter position.
 */
package cover.designer.maker.scopic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import cover.designer.maker.scopic.R;
import cover.designer.maker.scopic.activity.StartActivity;
import cover.designer.maker.scopic.model.FontRecord;
import cover.designer.maker.scopic.other.PrefsManager;

import java.util.List;

public class FilterCategoryAdapter extends RecyclerView.Adapter<FilterCategoryAdapter.FilterCategoryViewHolder> {
    private List<FontRecord> items;
    private FilterCategoryClickListener listener;
    private Context context;
    private int itemWidth;
    private int margin;
    /**
     * Asked for owned, unlocked and all-purchased state on each bind.
     */
    private PrefsManager purchaseManager;

    public FilterCategoryAdapter(Context context, List<FontRecord> items, int width) {
        this.items = items;
        this.context = context;
        // Only one padding is subtracted here: width 200 and a 16 px padding_icon give a tile 184
        // px wide, with the right margin added outside it.
        itemWidth = width - (int) context.getResources().getDimension(R.dimen.padding_icon);
        margin = (int) context.getResources().getDimension(R.dimen.margin_item_grid);
        purchaseManager = PrefsManager.getInstance(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(FilterCategoryViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public FilterCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public void bindHolder(FilterCategoryViewHolder holder, int position) {
        final FontRecord item = items.get(position);
        // Fixed width, full parent height, gap on the right.
        final TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(itemWidth, TableRow.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.rightMargin = margin;
        holder.itemView.setLayoutParams(layoutParams);
        Glide.with(context)
                .load(item.getImage())
                .signature(new StringSignature(String.valueOf(StartActivity.versionCode)))
                .into(holder.icon);
        holder.name.setText(item.getName().toUpperCase());
        // item type: 66 free, 67 needs download, 68 locked until purchased
        switch (item.getType()) {
            // Type 66 always clears the overlay. A type that matches no case leaves the reused
            // holder's overlay and icon unchanged.
            case 66:
                holder.overlay.setVisibility(View.INVISIBLE);
                holder.lockIcon.setVisibility(View.INVISIBLE);
                break;
            // Type 67: an owned item shows no overlay; any other item shows the overlay with the
            // download icon.
            case 67:
                if (purchaseManager.isOwned(item.getCategory(), item.getId())) {
                    holder.overlay.setVisibility(View.INVISIBLE);
                    holder.lockIcon.setVisibility(View.INVISIBLE);
                } else {
                    holder.overlay.setVisibility(View.VISIBLE);
                    holder.lockIcon.setVisibility(View.VISIBLE);
                    holder.lockIcon.setImageResource(R.drawable.ic_download);
                }
                break;
            // Type 68 has three outcomes. An owned item shows nothing. An item that is not owned
            // but is unlocked, either by itself or through the all-purchased flag, shows the
            // download icon. Any other item shows the lock.
            case 68:
                if (purchaseManager.isOwned(item.getCategory(), item.getId())) {
                    holder.overlay.setVisibility(View.INVISIBLE);
                    holder.lockIcon.setVisibility(View.INVISIBLE);
                } else {
                    holder.overlay.setVisibility(View.VISIBLE);
                    holder.lockIcon.setVisibility(View.VISIBLE);
                    // Example: an item that is neither owned nor unlocked, with isAllPurchased
                    // false, gets the lock; once isAllPurchased is true, the same item shows the
                    // download icon until it is owned.
                    if (!purchaseManager.isUnlocked(item.getCategory(), item.getId()) && !purchaseManager.isAllPurchased()) {
                        holder.lockIcon.setImageResource(R.drawable.ic_lock_white);
                    } else {
                        holder.lockIcon.setImageResource(R.drawable.ic_download);
                    }

                }
                break;
        }
    }

    public FilterCategoryViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_filter_category, parent, false);
        return new FilterCategoryViewHolder(view);
    }

    public void setListener(FilterCategoryClickListener listener) {
        this.listener = listener;
    }

    public class FilterCategoryViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout root;
        private ImageView icon;
        private TextView name;
        private ImageView lockIcon;
        private View overlay;

        public FilterCategoryViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.rlItemRoot);
            icon = view.findViewById(R.id.imgvItem);
            name = view.findViewById(R.id.tvNameItem);
            lockIcon = view.findViewById(R.id.imgvOver);
            overlay = view.findViewById(R.id.viewOver);

            // The handler reads the adapter's listener field when the tap happens, so setListener
            // can be called at any time.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position may be RecyclerView.NO_POSITION (-1) if the item has just
                        // been removed; it is passed on unchecked.
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface FilterCategoryClickListener {
        void onItemClick(int position);
    }
}
