/*
 * Shows Thumbnail bitmaps as grid tiles and puts a check overlay on each item whose isSelected
 * flag is set. Tile size and margins come from the caller-given itemSize and the
 * margin_item_effect dimension, both read once in the constructor. Taps report the adapter
 * position to the listener set with setListener. The adapter never changes a selection flag
 * itself, so the check mark moves only when an item's flag changes and that item is bound again.
 */
package cover.designer.maker.scopic.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import cover.designer.maker.scopic.R;
import cover.designer.maker.scopic.model.Thumbnail;

import java.util.List;

public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectViewHolder> {
    private List<Thumbnail> items;
    private EffectClickListener listener;
    private Context context;
    /**
     * Room in pixels that each tile takes, margins included.
     */
    private int itemSize;
    private int margin;

    public EffectAdapter(Context context, List<Thumbnail> items, int itemSize) {
        this.items = items;
        this.context = context;
        this.itemSize = itemSize;
        margin = (int) context.getResources().getDimension(R.dimen.margin_item_effect);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(EffectViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public void bindHolder(EffectViewHolder holder, int position) {
        final Thumbnail item = items.get(position);
        // The margins set below are subtracted first, so view plus margins fills itemSize in both
        // directions: with itemSize 120 and margin 8 the view is 112 x 104, which is 112 + 8 right
        // = 120 wide and 104 + 8 top + 8 bottom = 120 high.
        final TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(itemSize - margin, itemSize - 2 * margin);
        layoutParams.bottomMargin = margin;
        layoutParams.rightMargin = margin;
        layoutParams.topMargin = margin;
        holder.itemView.setLayoutParams(layoutParams);
        // The bitmap is set directly, without Glide, so each Thumbnail must already hold its
        // bitmap in memory.
        holder.icon.setImageBitmap(item.getBitmap());
        // Both branches set both views because holders are reused; INVISIBLE keeps the views'
        // space in the layout.
        if (item.isSelected()) {
            holder.checkedView.setVisibility(View.VISIBLE);
            holder.checkedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkedView.setVisibility(View.INVISIBLE);
            holder.checkedIcon.setVisibility(View.INVISIBLE);
        }
    }

    public EffectViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_effect, parent, false);
        return new EffectViewHolder(view);
    }

    public void setListener(EffectClickListener listener) {
        this.listener = listener;
    }

    public class EffectViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout root;
        private ImageView icon;
        private ImageView checkedIcon;
        private View checkedView;

        public EffectViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.rlItemRoot);
            icon = view.findViewById(R.id.imgvItem);
            checkedIcon = view.findViewById(R.id.imgvChosen);
            checkedView = view.findViewById(R.id.viewChosen);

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

    public interface EffectClickListener {
        void onItemClick(int position);
    }
}
