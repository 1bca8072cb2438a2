/*
 * Shows Preset items as square sticker cells of a caller-given size, each followed by a right
 * margin taken from the grid margin dimension. Each bind loads the preset's image URL through
 * Glide, with the cache key tied to StartActivity.versionCode. It also shows or hides a chosen
 * overlay and icon according to isChosen(). Taps are passed, with the adapter position, to the
 * listener set through setOnStickerClickListener.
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
import cover.designer.maker.scopic.model.Preset;

import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

    private List<Preset> items;

    private Context context;

    private StickerClickListener listener;

    private int size;

    /**
     * Read once in the constructor, so each bind reuses the pixel value instead of querying
     * resources.
     */
    private int margin;

    public StickerAdapter(Context context, List<Preset> items, int size) {
        this.items = items;
        this.context = context;
        this.size = size;
        margin = (int) context.getResources().getDimension(R.dimen.margin_item_grid);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        Preset preset = items.get(position);

        // Cells are size by size, and the margin adds space only on the right. For example, with
        // size 120 and margin 8, each cell takes 128 pixels of row width.
        TableRow.LayoutParams layoutParams =
                new TableRow.LayoutParams(size, size);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        layoutParams.rightMargin = margin;
        holder.itemView.setLayoutParams(layoutParams);

        Glide.with(context)
                .load(preset.getImageUrl())
                .signature(new StringSignature(String.valueOf(StartActivity.versionCode)))
                .into(holder.image);

        // Both overlays are set in each branch, so a recycled holder never keeps the previous
        // preset's chosen marker.
        if (preset.isChosen()) {
            holder.chosenView.setVisibility(View.VISIBLE);
            holder.chosenIcon.setVisibility(View.VISIBLE);
        } else {
            holder.chosenView.setVisibility(View.INVISIBLE);
            holder.chosenIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sticker, parent, false);
        return new StickerViewHolder(itemView);
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {

        private ImageView chosenIcon;
        private ImageView image;
        private RelativeLayout root;
        private View chosenView;

        public StickerViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.rlItemRoot);
            image = itemView.findViewById(R.id.imgvItem);
            chosenIcon = itemView.findViewById(R.id.imgvChosen);
            chosenView = itemView.findViewById(R.id.viewChosen);

            root.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With no listener set the tap is dropped. The position is read when the tap
                    // happens.
                    if (listener != null) {
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface StickerClickListener {
        public void onItemClick(int position);
    }

    /**
     * Replaces any earlier listener; passing null turns tap handling off.
     */
    public void setOnStickerClickListener(StickerClickListener listener) {
        this.listener = listener;
    }
}
