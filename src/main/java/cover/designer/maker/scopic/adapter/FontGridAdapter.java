/*
 * Shows FontItem entries as fixed-size grid cells, each naming the font in its own typeface, with
 * a chosen marker over selected items. Cell size is worked out once in the constructor from the
 * requested size plus the grid margin. Typefaces come from the nested TypefaceCache, a static map
 * that DraggableFontAdapter also uses, so each asset path is loaded once after a successful load.
 * Taps on a cell go to the listener set through setOnFontClickListener.
 */
package cover.designer.maker.scopic.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cover.designer.maker.scopic.R;
import cover.designer.maker.scopic.model.FontItem;

import java.util.Hashtable;
import java.util.List;

public class FontGridAdapter extends RecyclerView.Adapter<FontGridAdapter.FontViewHolder> {

    private List<FontItem> fonts;

    private Context context;

    private FontClickListener listener;

    private int cellHeight;

    private int cellWidth;

    public FontGridAdapter(Context context, List<FontItem> fonts, int size) {
        this.fonts = fonts;
        this.context = context;
        // Adds the grid margin on both sides. For example, size 100 with a margin of 8 pixels
        // gives a height of 116 and a width of (int)(1.5 * 116) = 174.
        cellHeight = size + 2 * (int) context.getResources().getDimension(R.dimen.margin_item_grid);
        cellWidth = (int) (1.5 * cellHeight);
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onBindViewHolder(FontViewHolder holder, int position) {
        FontItem font = fonts.get(position);

        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(cellWidth, cellHeight);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        holder.itemView.setLayoutParams(layoutParams);

        // Both branches set both overlays because a holder is reused for other fonts.
        if (font.isSelected()) {
            holder.chosenView.setVisibility(View.VISIBLE);
            holder.chosenIcon.setVisibility(View.VISIBLE);
        } else {
            holder.chosenView.setVisibility(View.INVISIBLE);
            holder.chosenIcon.setVisibility(View.INVISIBLE);
        }

        // Null when the asset could not be loaded.
        Typeface typeface = TypefaceCache.loadTypeface(context, font.getPath());
        holder.fontName.setTypeface(typeface);
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_font, parent, false);
        return new FontViewHolder(itemView);
    }

    public class FontViewHolder extends RecyclerView.ViewHolder {

        private ImageView chosenIcon;
        private TextView fontName;
        private View chosenView;
        private RelativeLayout root;

        public FontViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.rlItemRoot);
            fontName = itemView.findViewById(R.id.tvFont);
            chosenIcon = itemView.findViewById(R.id.imgvChosen);
            chosenView = itemView.findViewById(R.id.viewChosen);

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFontClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface FontClickListener {
        public void onFontClick(int position);
    }

    public void setOnFontClickListener(FontClickListener listener) {
        this.listener = listener;
    }

    /**
     * Goes through the same cache as binding, so it returns the typeface the cell shows, or null
     * if the asset failed to load.
     */
    public Typeface getTypeface(int position) {
        FontItem item = fonts.get(position);
        Typeface typeface = TypefaceCache.loadTypeface(context, item.getPath());
        return typeface;
    }

    public static class TypefaceCache {

        /**
         * Static and keyed by asset path, so entries live as long as the class and are shared by
         * every caller of loadTypeface.
         */
        private static final Hashtable<String, Typeface> cache = new Hashtable<>();

        public static Typeface loadTypeface(Context context, String assetPath) {
            // Holding the lock across the check, the load and the put stops two threads from
            // creating the same typeface twice.
            synchronized (cache) {
                if (!cache.containsKey(assetPath)) {
                    try {
                        Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                        cache.put(assetPath, typeface);
                    } catch (Exception e) {
                        Log.e("Typefaces", "Could not get typeface '" + assetPath
                                + "' because " + e.getMessage());
                        // A failed load is not stored, so a later call for the same path tries the
                        // asset again.
                        return null;
                    }
                }
                return cache.get(assetPath);
            }
        }
    }

}
