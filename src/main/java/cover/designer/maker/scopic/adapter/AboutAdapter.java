/*
 * Shows a list of Label items as image rows in a RecyclerView. onCreateViewHolder inflates
 * item_about for each row. onBindViewHolder stretches the row across its parent and loads the
 * label's value into the row's image through Glide. Each holder forwards taps on its root view to
 * the shared listener field, passing the adapter position.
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
import cover.designer.maker.scopic.model.Label;

import java.util.List;

public class AboutAdapter extends RecyclerView.Adapter<AboutAdapter.AboutViewHolder> {

    /**
     * Backing list read directly by position. The reference is stored, not copied, so changes made
     * elsewhere show only after the adapter is notified.
     */
    private List<Label> items;

    private Context context;

    /**
     * Shared by all holders and read at tap time, so a tap while this is null does nothing.
     */
    private AboutClickListener listener;

    public AboutAdapter(Context context, List<Label> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(AboutViewHolder holder, int position) {
        Label label = items.get(position);

        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        holder.itemView.setLayoutParams(layoutParams);

        // The signature ties Glide's cache key to StartActivity.versionCode, so images cached
        // under one version code are not reused after it changes.
        Glide.with(context)
                .load(label.getValue())
                .signature(new StringSignature(String.valueOf(StartActivity.versionCode)))
                .into(holder.image);
    }

    @Override
    public AboutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_about, parent, false);
        return new AboutViewHolder(itemView);
    }

    public class AboutViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private RelativeLayout root;

        public AboutViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.rlItemRoot);
            image = itemView.findViewById(R.id.imgvIcon);

            root.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is read when the tap happens rather than captured at bind
                        // time, so it follows moves since binding. RecyclerView can report
                        // NO_POSITION while the item is being removed.
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface AboutClickListener {
        public void onItemClick(int position);
    }
}
