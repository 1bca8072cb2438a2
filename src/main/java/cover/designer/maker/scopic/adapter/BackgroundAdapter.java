/*
 * Shows FileItem images as fixed-size tiles, with the size worked out once in the constructor from
 * a width the caller gives. On each bind the tile gets that size and its image is loaded with
 * Glide. Taps reach the listener set with setListener as adapter positions. onCreateViewHolder and
 * onBindViewHolder only delegate to inflateHolder and bindHolder.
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
import cover.designer.maker.scopic.model.FileItem;

import java.util.List;

public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder> {
    private List<FileItem> items;
    private BackgroundClickListener listener;
    private Context context;
    private int itemWidth;
    private int itemHeight;

    /**
     * width is used as a pixel size in the layout params, and integer division truncates the
     * height: width 300 gives 300 * 315 / 851 = 94500 / 851 = 111.
     */
    public BackgroundAdapter(Context context, List<FileItem> items, int width) {
        this.items = items;
        this.context = context;
        this.itemWidth = width;
        // height keeps the 851:315 cover ratio
        this.itemHeight = width * 315 / 851;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(BackgroundViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public void bindHolder(BackgroundViewHolder holder, int position) {
        final FileItem item = items.get(position);
        // Every tile gets the same constructor-computed width and height, whatever size the image
        // has.
        final TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(itemWidth, itemHeight);
        layoutParams.gravity = Gravity.CENTER;
        holder.itemView.setLayoutParams(layoutParams);
        // The signature is part of Glide's cache key, so when StartActivity.versionCode changes,
        // images cached under the old value are loaded again.
        Glide.with(context)
                .load(item.getImage())
                .signature(new StringSignature(String.valueOf(StartActivity.versionCode)))
                .into(holder.icon);
    }

    public BackgroundViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_background, parent, false);
        return new BackgroundViewHolder(view);
    }

    public void setListener(BackgroundClickListener listener) {
        this.listener = listener;
    }

    public class BackgroundViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout root;
        private ImageView icon;

        public BackgroundViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.rlItemRoot);
            icon = view.findViewById(R.id.imgvItem);

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The holder's current adapter position is passed on, which may be
                        // RecyclerView.NO_POSITION (-1) if the item is no longer in the adapter.
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface BackgroundClickListener {
        void onItemClick(int position);
    }
}
