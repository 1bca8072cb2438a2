/*
 * Binds Category entries to square grid tiles of a size the caller gives, loading each image with
 * Glide and marking selected entries. The margin comes from the margin_item_grid dimension, read
 * once in the constructor, and is applied only to the right of each tile. Taps report the adapter
 * position to the listener set with setListener. The adapter never changes a Category's selected
 * flag, so the mark changes only after the flag changes and the item is bound again.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;

import cover.designer.maker.scopic.R;
import cover.designer.maker.scopic.activity.StartActivity;
import cover.designer.maker.scopic.model.Category;

import java.util.List;

/**
 * Square tiles for Category entries, with a check mark over those that are selected.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
    private List<Category> items;
    private FilterClickListener listener;
    private Context context;
    /**
     * Width and height of each tile in pixels, not counting the right margin.
     */
    private int itemSize;
    private int margin;

    public FilterAdapter(Context context, List<Category> items, int itemSize) {
        this.items = items;
        this.context = context;
        this.itemSize = itemSize;
        margin = (int) context.getResources().getDimension(R.dimen.margin_item_grid);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        bindHolder(holder, position);

    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }


    public void bindHolder(FilterViewHolder holder, int position) {
        final Category category = items.get(position);
        // With itemSize 100 and margin 8, each tile is 100 x 100 and takes 108 px of row width.
        final TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(itemSize, itemSize);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.rightMargin = margin;
        holder.itemView.setLayoutParams(layoutParams);
        // The versionCode signature is part of Glide's cache key, so a different
        // StartActivity.versionCode value makes every image load again.
        Glide.with(context)
                .load(category.getImage())
                .signature(new StringSignature(String.valueOf(StartActivity.versionCode)))
                .into(holder.icon);
        // The check mark follows isSelected. Both branches set the
        // views because holders are reused.
        if (category.isSelected()) {
            holder.checkedView.setVisibility(View.VISIBLE);
            holder.checkedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkedView.setVisibility(View.INVISIBLE);
            holder.checkedIcon.setVisibility(View.INVISIBLE);
        }
    }

    public FilterViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_filters, parent, false);
        return new FilterViewHolder(view);
    }

    public void setListener(FilterClickListener listener) {
        this.listener = listener;
    }

    /**
     * Inner class, so the click handler reads whichever listener is set when the tap happens; with
     * none set, taps do nothing.
     */
    public class FilterViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout root;
        private ImageView icon;
        private ImageView checkedIcon;
        private View checkedView;

        public FilterViewHolder(View view) {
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

    public interface FilterClickListener {
        void onItemClick(int position);
    }
}
