/*
 * Lists FontItem entries as rows the user can reorder by dragging, under the advrecyclerview
 * draggable adapter contract. Each row shows the font's key in a drag handle and a label rendered
 * in that font's typeface, fetched through FontGridAdapter's shared TypefaceCache. The drag
 * library calls onCheckCanStartDrag to decide whether a touch lands on the handle, and onMoveItem
 * as the row passes others. It also calls the start and finish callbacks, which rebind every row
 * so backgrounds follow the holder's drag-state flags. Reordering changes the passed-in list in
 * place.
 */
package cover.designer.maker.scopic.adapter;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cover.designer.maker.scopic.R;
import cover.designer.maker.scopic.model.FontItem;
import cover.designer.maker.scopic.view.DrawableUtils;
import cover.designer.maker.scopic.view.ViewHitTester;

import java.util.List;

public class DraggableFontAdapter
        extends RecyclerView.Adapter<DraggableFontAdapter.DraggableFontViewHolder>
        implements com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter<DraggableFontAdapter.DraggableFontViewHolder> {

    private List<FontItem> fonts;
    private Context context;

    public DraggableFontAdapter(Context context, List<FontItem> fonts) {
        this.fonts = fonts;
        this.context = context;
        // Stable ids let the drag library track a row across moves; they come from getItemId.
        this.setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // Each key must parse as a decimal long, otherwise Long.valueOf throws
        // NumberFormatException. Two fonts with equal keys would share one id.
        return Long.valueOf(fonts.get(position).getKey());
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public DraggableFontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_font_to_arrange,
                parent, false);

        return new DraggableFontViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DraggableFontViewHolder holder, int position) {
        final FontItem font = fonts.get(position);
        holder.label.setTypeface(FontGridAdapter.TypefaceCache.loadTypeface(context, font.getPath()));
        holder.dragHandle.setText(font.getKey());

        final int dragState = holder.getDragStateFlags();

        // Backgrounds change only when the top flag bit is set; otherwise the holder keeps
        // whatever background it last had. Bit 2 is tested before bit 1, so a row with both bits
        // set gets the active background.
        if ((dragState & 0x80000000) != 0) {
            int bgResId;

            if ((dragState & 2) != 0) {
                bgResId = R.drawable.bg_item_dragging_active_state;

                DrawableUtils.clearState(holder.container.getForeground());
            } else if ((dragState & 1) != 0) {
                bgResId = R.drawable.bg_item_dragging_state;
            } else {
                bgResId = R.drawable.bg_item_normal_state;
            }

            holder.container.setBackgroundResource(bgResId);
        }
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        Log.d("MyDraggableItemAdapter", "onMoveItem(fromPosition = " + fromPosition + ", toPosition = " + toPosition + ")");

        // Equal positions return before the list is touched or notifyItemMoved is called.
        if (fromPosition == toPosition) {
            return;
        }

        // The list is reordered before notifyItemMoved(fromPosition, toPosition) runs.
        this.moveItem(fromPosition, toPosition);

        notifyItemMoved(fromPosition, toPosition);
    }

    private void moveItem(int fromPosition, int toPosition) {
        // Remove-then-add matches what notifyItemMoved reports. For example, [A, B, C, D] moving 0
        // to 2 becomes [B, C, D] and then [B, C, A, D].
        final FontItem font = fonts.get(fromPosition);

        fonts.remove(fromPosition);
        fonts.add(toPosition, font);
    }

    @Override
    public boolean onCheckCanStartDrag(DraggableFontViewHolder holder, int position, int x, int y) {
        View v = holder.container;

        float translationX = ViewCompat.getTranslationX(v);
        // Adds the container's translation to its layout position, rounding by adding 0.5 and
        // truncating, so a translation of 3.6 counts as 4. The touch point is then shifted into
        // the container's coordinates before the drag handle is hit-tested.
        int left = v.getLeft() + (int) (translationX + 0.5f);
        int top = v.getTop() + (int) (ViewCompat.getTranslationY(v) + 0.5f);

        return ViewHitTester.isPointInside(holder.dragHandle, x - left, y - top);
    }

    @Override
    public com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange onGetItemDraggableRange(DraggableFontViewHolder holder, int position) {
        // No range is supplied, and onCheckCanDrop accepts every pair of positions, so nothing in
        // this adapter limits where a row lands.
        return null;
    }

    @Override
    public boolean onCheckCanDrop(int fromPosition, int toPosition) {
        return true;
    }

    // Rebinds every row so the drag-state backgrounds set in onBindViewHolder show.
    @Override
    public void onItemDragStarted(int position) {
        notifyDataSetChanged();
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        // The list has already been reordered by the onMoveItem calls made during the drag, so the
        // finish handler only rebinds to clear the drag backgrounds and does not consult result.
        notifyDataSetChanged();
    }

    /**
     * Holder whose drag-state flags are kept by the library base class; onBindViewHolder uses them
     * to choose the background.
     */
    static class DraggableFontViewHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder {
        FrameLayout container;
        TextView label;
        TextView dragHandle;

        DraggableFontViewHolder(View v) {
            super(v);
            container = v.findViewById(R.id.container);
            dragHandle = v.findViewById(R.id.drag_handle);
            label = v.findViewById(R.id.tvItem);
        }
    }
}
