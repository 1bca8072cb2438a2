/*
 * Binds Settings2 entries into square category tiles. Each tile shows a Glide-loaded image, an
 * upper-cased title, an overlay with an icon and an optional new badge. The overlay and icon are
 * chosen from the item's type code together with ownership and unlock checks on the PrefsManager
 * instance fetched once in the constructor. Tile layout matches StickerAdapter: size by size, with
 * the grid margin on the right. Taps go to the listener set through
 * setOnStickerCategoryClickListener, with the adapter position.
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
import cover.designer.maker.scopic.model.Settings2;
import cover.designer.maker.scopic.other.PrefsManager;

import java.util.List;

/**
 * Row of sticker categories. Download, lock and new-badge state come from PrefsManager.
 */
public class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.StickerCategoryViewHolder> {

    private List<Settings2> items;

    private Context context;

    private int size;

    private int margin;

    /**
     * Queried on every bind, so tiles reflect the current PrefsManager answers only when rows are
     * rebound.
     */
    private PrefsManager downloadManager;

    private StickerCategoryClickListener listener;

    public StickerCategoryAdapter(Context context, List<Settings2> items, int size) {
        this.items = items;
        this.context = context;
        this.size = size;
        margin = (int) context.getResources().getDimension(R.dimen.margin_item_grid);
        downloadManager = PrefsManager.getInstance(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(StickerCategoryViewHolder holder, int position) {
        Settings2 item = items.get(position);

        TableRow.LayoutParams layoutParams =
                new TableRow.LayoutParams(size, size);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        layoutParams.rightMargin = margin;
        holder.itemView.setLayoutParams(layoutParams);

        Glide.with(context)
                .load(item.getImageUrl())
                .signature(new StringSignature(String.valueOf(StartActivity.versionCode)))
                .into(holder.image);

        // toUpperCase() with no argument uses the device's default locale.
        holder.title.setText(item.getTitle().toUpperCase());

        // Only type codes 66, 67 and 68 have branches. Any other value leaves the overlay and icon
        // as the recycled holder last had them.
        switch (item.getType()) {
            // Type 66 never shows the overlay, whatever the ownership.
            case 66:
                holder.overlay.setVisibility(View.INVISIBLE);
                holder.downloadIcon.setVisibility(View.INVISIBLE);
                break;

            // Type 67: owned items are shown plain, and any other item gets the overlay with the
            // download icon.
            case 67:
                if (downloadManager.isOwned(item.getGroup(), item.getProductId())) {
                    holder.overlay.setVisibility(View.INVISIBLE);
                    holder.downloadIcon.setVisibility(View.INVISIBLE);
                } else {
                    holder.overlay.setVisibility(View.VISIBLE);
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.downloadIcon.setImageResource(R.drawable.ic_download);
                }
                break;

            // Type 68: owned items are shown plain. Otherwise the overlay shows a lock only when
            // the item is neither unlocked nor covered by isAllPurchased(); in either of those
            // cases it shows the download icon. For example, an unowned but unlocked item shows
            // the download icon.
            case 68:
                if (downloadManager.isOwned(item.getGroup(), item.getProductId())) {
                    holder.overlay.setVisibility(View.INVISIBLE);
                    holder.downloadIcon.setVisibility(View.INVISIBLE);
                } else {
                    holder.overlay.setVisibility(View.VISIBLE);
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    if (!downloadManager.isUnlocked(item.getGroup(), item.getProductId()) && !downloadManager.isAllPurchased()) {
                        holder.downloadIcon.setImageResource(R.drawable.ic_lock_white);
                    } else {
                        holder.downloadIcon.setImageResource(R.drawable.ic_download);
                    }
                }
                break;
        }

        // The badge appears only for items that are new and not yet owned. GONE rather than
        // INVISIBLE takes it out of the layout.
        if (item.isNew()) {
            if (downloadManager.isOwned(item.getGroup(), item.getProductId())) {
                holder.newBadge.setVisibility(View.GONE);
            } else {
                holder.newBadge.setVisibility(View.VISIBLE);
            }
        } else {
            holder.newBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public StickerCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sticker_category, parent, false);
        return new StickerCategoryViewHolder(itemView);
    }

    public class StickerCategoryViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private RelativeLayout root;
        private ImageView downloadIcon;
        private ImageView newBadge;
        private TextView title;
        private View overlay;

        public StickerCategoryViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.rlItemRoot);
            image = itemView.findViewById(R.id.imgvItem);
            title = itemView.findViewById(R.id.tvNameItem);
            downloadIcon = itemView.findViewById(R.id.imgvOver);
            newBadge = itemView.findViewById(R.id.imgvNew);
            overlay = itemView.findViewById(R.id.viewOver);

            // Clicks are forwarded for every tile whatever its overlay state; the adapter does not
            // block taps on locked tiles.
            root.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface StickerCategoryClickListener {
        public void onItemClick(int position);
    }

    /**
     * Replaces any earlier listener. Holders read the field at tap time, so it can be set after
     * rows are bound.
     */
    public void setOnStickerCategoryClickListener(StickerCategoryClickListener listener) {
        this.listener = listener;
    }
}
