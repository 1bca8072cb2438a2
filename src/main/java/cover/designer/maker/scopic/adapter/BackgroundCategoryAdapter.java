/*
 * Lays out TextItem categories as tiles of a caller-given width, each with a square icon, an
 * upper-cased name and a background color taken from the item. The constructor derives the icon's
 * side from the width minus padding on both sides. bindHolder applies that side and the tile
 * params on every bind, then loads the icon through Glide and paints the background. Taps reach
 * the listener set with setListener as adapter positions.
 */
package cover.designer.maker.scopic.adapter;

import android.content.Context;
import android.graphics.Color;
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
import cover.designer.maker.scopic.model.TextItem;
import cover.designer.maker.scopic.other.PrefsManager;

import java.util.List;

public class BackgroundCategoryAdapter extends RecyclerView.Adapter<BackgroundCategoryAdapter.BackgroundCategoryViewHolder> {
    private List<TextItem> items;
    private BackgroundCategoryClickListener listener;
    private Context context;
    private int itemWidth;
    /**
     * Side of the square icon in pixels, shared by every holder.
     */
    private int iconSize;
    private PrefsManager purchaseManager;

    public BackgroundCategoryAdapter(Context context, List<TextItem> items, int width) {
        this.items = items;
        this.context = context;
        this.itemWidth = width;
        // Padding is taken from both sides: width 200 with a padding_icon of 16 px gives 200 - 2 *
        // 16 = 168. getDimension returns a float, which is truncated to int before it is doubled.
        iconSize = itemWidth - 2 * (int) context.getResources().getDimension(R.dimen.padding_icon);
        purchaseManager = PrefsManager.getInstance(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(BackgroundCategoryViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public BackgroundCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public void bindHolder(BackgroundCategoryViewHolder holder, int position) {
        final TextItem item = items.get(position);
        // Tiles have the fixed width and stretch to the parent's height.
        final TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(itemWidth, TableRow.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        // The icon's existing params are changed in place rather than replaced, so every bound
        // icon gets the same side whatever size a reused holder had before.
        holder.icon.getLayoutParams().width = iconSize;
        holder.icon.getLayoutParams().height = iconSize;
        holder.itemView.setLayoutParams(layoutParams);
        // toUpperCase uses the device's default locale, and a null name would throw a
        // NullPointerException here.
        holder.name.setText(item.getName().toUpperCase());
        Glide.with(context)
                .load(item.getIcon())
                .signature(new StringSignature(String.valueOf(StartActivity.versionCode)))
                .into(holder.icon);
        // Color.parseColor accepts strings such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException for any string it cannot parse, so binding needs a valid color
        // on every item.
        holder.root.setBackgroundColor(Color.parseColor(item.getColor()));
    }

    public BackgroundCategoryViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_background_category, parent, false);
        return new BackgroundCategoryViewHolder(view);
    }

    public void setListener(BackgroundCategoryClickListener listener) {
        this.listener = listener;
    }

    public class BackgroundCategoryViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout root;
        private ImageView icon;
        private TextView name;

        public BackgroundCategoryViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.rlItemRoot);
            icon = view.findViewById(R.id.imgvIconItem);
            name = view.findViewById(R.id.tvNameItem);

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

    public interface BackgroundCategoryClickListener {
        void onItemClick(int position);
    }
}
