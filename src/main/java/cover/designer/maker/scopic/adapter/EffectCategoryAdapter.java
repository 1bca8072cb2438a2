/*
 * Shows FontItemExtended entries as square tiles with an image, an upper-cased name and, for items
 * that must be bought, a lock overlay. The constructor reads the grid margin and gets the
 * PrefsManager instance. bindHolder asks PrefsManager on every bind whether a type-68 item is
 * unlocked or everything has been bought, so a rebind shows any change in that state. Taps go to
 * the listener as adapter positions whether or not the tile is locked, and the listener decides
 * what to do with locked items.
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
import cover.designer.maker.scopic.model.FontItemExtended;
import cover.designer.maker.scopic.other.PrefsManager;

import java.util.List;

public class EffectCategoryAdapter extends RecyclerView.Adapter<EffectCategoryAdapter.EffectCategoryViewHolder> {
    private List<FontItemExtended> items;
    private EffectCategoryClickListener listener;
    private Context context;
    /**
     * Side of each square tile in pixels; the right margin lies outside it.
     */
    private int itemSize;
    private int margin;
    /**
     * Asked for unlock state on each bind; nothing about it is cached per item.
     */
    private PrefsManager purchaseManager;

    public EffectCategoryAdapter(Context context, List<FontItemExtended> items, int itemSize) {
        this.items = items;
        this.context = context;
        this.itemSize = itemSize;
        margin = (int) context.getResources().getDimension(R.dimen.margin_item_grid);
        purchaseManager = PrefsManager.getInstance(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(EffectCategoryViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public EffectCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public void bindHolder(EffectCategoryViewHolder holder, int position) {
        final FontItemExtended item = items.get(position);
        // Square tile with a gap only on its right, so neighbours in a row are one margin apart.
        final TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(itemSize, itemSize);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.rightMargin = margin;
        holder.itemView.setLayoutParams(layoutParams);
        Glide.with(context)
                .load(item.getImage())
                .signature(new StringSignature(String.valueOf(StartActivity.versionCode)))
                .into(holder.icon);
        holder.name.setText(item.getName().toUpperCase());
        // item type: 66 free, 68 locked until purchased
        switch (item.getType()) {
            // Type 66 always hides both views. A type other than 66 or 68 matches no case and
            // leaves both views as the reused holder last had them.
            case 66:
                holder.overlay.setVisibility(View.INVISIBLE);
                holder.lockIcon.setVisibility(View.INVISIBLE);
                break;
            case 68:
                // Locked only when this item, looked up by category and id, is not unlocked and
                // the all-purchased flag is unset; once isAllPurchased is true, every type-68 lock
                // disappears on the next bind.
                if (!purchaseManager.isUnlocked(item.getCategory(), item.getId()) && !purchaseManager.isAllPurchased()) {
                    holder.overlay.setVisibility(View.VISIBLE);
                    holder.lockIcon.setVisibility(View.VISIBLE);
                    // The lock image is set on every locked bind.
                    holder.lockIcon.setImageResource(R.drawable.ic_lock_white);
                } else {
                    holder.overlay.setVisibility(View.INVISIBLE);
                    holder.lockIcon.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    public EffectCategoryViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_effect_category, parent, false);
        return new EffectCategoryViewHolder(view);
    }

    public void setListener(EffectCategoryClickListener listener) {
        this.listener = listener;
    }

    public class EffectCategoryViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout root;
        private ImageView icon;
        private TextView name;
        private ImageView lockIcon;
        private View overlay;

        public EffectCategoryViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.rlItemRoot);
            icon = view.findViewById(R.id.imgvItem);
            name = view.findViewById(R.id.tvNameItem);
            lockIcon = view.findViewById(R.id.imgvOver);
            overlay = view.findViewById(R.id.viewOver);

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

    public interface EffectCategoryClickListener {
        void onItemClick(int position);
    }
}
