/*
 * Lists RecordItem drafts as tiles with an image, a name and a delete button, and turns a tap on a
 * tile into a one-time selection callback. A tap stores its position in selectedPosition and asks
 * RecyclerView to rebind that item. The rebind runs bindHolder, whose last step,
 * deselectIfSelected, clears the stored position and calls onItemSelected. Delete taps skip this
 * path and go straight to onItemDelete. Each draft's image is cached by Glide under the draft's
 * own signature.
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
import cover.designer.maker.scopic.model.RecordItem;

import java.util.List;

public class DraftAdapter extends RecyclerView.Adapter<DraftAdapter.DraftViewHolder> {
    private List<RecordItem> items;
    private DraftClickListener listener;
    private Context context;
    private int itemWidth;
    /**
     * -1 means no tap is waiting to be reported; a tapped position stays here only until that item
     * is bound again.
     */
    private int selectedPosition = -1;

    public DraftAdapter(Context context, List<RecordItem> items, int width) {
        this.items = items;
        this.context = context;
        this.itemWidth = width;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(DraftViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public DraftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public void bindHolder(DraftViewHolder holder, int position) {
        final RecordItem item = items.get(position);
        // Fixed width from the constructor, height wrapping the content.
        final TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(itemWidth, TableRow.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        holder.itemView.setLayoutParams(layoutParams);
        // item.getSignature() becomes the cache key as a string, so when a draft's signature
        // changes, Glide loads that draft's image again instead of using the cached one.
        Glide.with(context)
                .load(item.getImage())
                .signature(new StringSignature(String.valueOf(item.getSignature())))
                .into(holder.icon);
        holder.name.setText(item.getName());
        // Runs after the views are filled, so the listener is called with the item already
        // rebound; for any holder not at selectedPosition it does nothing.
        holder.deselectIfSelected();
    }

    public DraftViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_draft, parent, false);
        return new DraftViewHolder(view);
    }

    public void setListener(DraftClickListener listener) {
        this.listener = listener;
    }

    public class DraftViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout root;
        private ImageView icon;
        private TextView name;
        private ImageView deleteButton;

        public DraftViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.rlItemRoot);
            icon = view.findViewById(R.id.imgvIcon);
            name = view.findViewById(R.id.tvDraftName);
            deleteButton = view.findViewById(R.id.imgvDelete);

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // refresh the clicked item; rebinding reports the selection
                    selectedPosition = getAdapterPosition();
                    DraftAdapter.this.notifyItemChanged(selectedPosition);
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Removing the item is left to the listener; this adapter neither changes
                        // the list nor sends a notification.
                        listener.onItemDelete(getAdapterPosition());
                    }
                }
            });
        }

        /**
         * Called during binding. When this holder's position equals the stored tap, the stored
         * value goes back to -1 before the listener is called, so a later rebind of the same item
         * reports nothing. The reset happens even when no listener is set, and that tap is then
         * never reported.
         */
        private void deselectIfSelected() {
            if (getAdapterPosition() == selectedPosition) {
                selectedPosition = -1;
                if (listener != null) {
                    listener.onItemSelected(getAdapterPosition());
                }
            }
        }
    }

    public interface DraftClickListener {
        void onItemSelected(int position);
        void onItemDelete(int position);
    }
}
