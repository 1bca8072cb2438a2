/*
 * Binds a list of TextInfo entries to full-width RecyclerView rows, each with a Glide-loaded icon,
 * an app name and a description. RecyclerView calls onCreateViewHolder and onBindViewHolder, which
 * only forward to the public inflateHolder and bindHolder. A tap on a row goes through the
 * holder's click handler to the listener set with setListener, as the row's adapter position. The
 * adapter stores the caller's list reference, so getItemCount and bindHolder see later changes to
 * it, but the adapter itself never sends change notifications.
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
import cover.designer.maker.scopic.activity.StartActivity;
import cover.designer.maker.scopic.model.TextInfo;

import java.util.List;

public class AppAdapter extends RecyclerView.Adapter<AppAdapter.AppViewHolder> {
    /**
     * Read when a tap happens rather than captured when a holder is built, so a listener set after
     * holders exist still gets taps; while it is null, taps are ignored.
     */
    private AppClickListener listener;
    private Context context;
    private List<TextInfo> items;

    public AppAdapter(Context context, List<TextInfo> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public void bindHolder(AppViewHolder holder, int position) {
        final TextInfo item = items.get(position);
        // Rows fill the parent's width, wrap their content's height and are centered; these params
        // replace the item view's params on every bind.
        final TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        holder.itemView.setLayoutParams(layoutParams);
        // The image is the item's icon address; the two text lines show its app name and description.
        Glide.with(context)
                .load(item.getIconUrl())
                .signature(new StringSignature(String.valueOf(StartActivity.versionCode)))
                .into(holder.icon);
        holder.name.setText(item.getAppName());
        holder.description.setText(item.getDescription());
    }

    public AppViewHolder inflateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_app, parent, false);
        return new AppViewHolder(view);
    }

    public void setListener(AppClickListener listener) {
        this.listener = listener;
    }

    /**
     * Inner, non-static class, so its click handler reaches the adapter's listener field directly.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout root;
        private ImageView icon;
        private TextView name;
        private TextView description;

        public AppViewHolder(View view) {
            super(view);
            root = view.findViewById(R.id.rlItemRoot);
            icon = view.findViewById(R.id.imgvIcon);
            name =view.findViewById(R.id.tvNameApp);
            description = view.findViewById(R.id.tvDes);

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the item
                        // is gone or a layout is pending; that value is passed on unchecked.
                        listener.onItemClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface AppClickListener {
        void onItemClick(int position);
    }
}
