package cover.designer.maker.scopic.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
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
import cover.designer.maker.scopic.model.Option;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {

    private List<Option> items;

    private Context context;

    private GalleryClickListener listener;

    /**
     * Cell width in pixels; the cell height adds one grid margin to it.
     */
    private int size;

    /**
     * Read only during binding, so after changing it the rows must be rebound, for example with
     * notifyDataSetChanged, before the cells switch overlays.
     */
    public boolean selectionMode;

    public GalleryAdapter(Context context, List<Option> items, int size) {
        this.items = items;
        this.context = context;
        this.size = size;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onBindViewHolder(GalleryViewHolder holder, int position) {
        Option option = items.get(position);

        // Width is size and height is size plus one margin. For example, size 200 with an 8-pixel
        // margin gives a 200 by 208 cell.
        TableRow.LayoutParams layoutParams =
                new TableRow.LayoutParams(size, size + (int) context.getResources().getDimension(R.dimen.margin_item_grid));
        holder.itemView.setLayoutParams(layoutParams);

        Glide.with(context)
                .load("file://" + option.getPath())
                .signature(new StringSignature(String.valueOf(StartActivity.versionCode)))
                .into(holder.image);

        // Every branch sets all three overlays because holders are recycled. In selection mode the
        // check icon follows isChosen().
        if (selectionMode) {
            holder.chosenView.setVisibility(View.VISIBLE);
            holder.clickedView.setVisibility(View.INVISIBLE);
            if (option.isChosen()) {
                holder.chosenIcon.setVisibility(View.VISIBLE);
            } else {
                holder.chosenIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.clickedView.setVisibility(View.VISIBLE);
            holder.chosenView.setVisibility(View.INVISIBLE);
            holder.chosenIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_gallery, parent, false);
        return new GalleryViewHolder(itemView);
    }

    public class GalleryViewHolder extends RecyclerView.ViewHolder {

        private ImageView chosenIcon;
        private ImageView image;
        private View chosenView;
        private View clickedView;
        private RelativeLayout root;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.rlItemRoot);
            image = itemView.findViewById(R.id.imgvItem);
            chosenIcon = itemView.findViewById(R.id.imgvChosen);
            chosenView = itemView.findViewById(R.id.viewChosen);
            clickedView = itemView.findViewById(R.id.viewClicked);

            root.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is read when the click happens, so it follows moves made
                        // after binding.
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });

            // Long presses are a second entry point and use the same position lookup at the moment
            // of the press.
            root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onItemLongClick(getAdapterPosition());
                    }
                    // Consumes the long press, so lifting the finger does not also deliver
                    // onItemClick and toggle the row straight off again.
                    return true;
                }
            });
        }
    }

    public interface GalleryClickListener {
        public void onItemClick(int position);

        public void onItemLongClick(int position);
    }

    public void setOnGalleryClickListener(GalleryClickListener listener) {
        this.listener = listener;
    }
}
