/*
 * Shows a dialog where the user reorders fonts by dragging, then reports and stores the resulting
 * order. The constructor copies the caller's list, and build connects a vertical RecyclerView to a
 * DraggableFontAdapter over that copy, wrapped by an advrecyclerview drag-drop manager. Done
 * passes the copy to the listener, saves its keys joined by '-' through PrefsManager, and closes;
 * the close icon only closes. close tears down the drag manager, the RecyclerView's adapter and
 * animator, and the wrapper adapters before dismissing.
 */
package cover.designer.maker.scopic.customview;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import cover.designer.maker.scopic.R;
import cover.designer.maker.scopic.activity.MainActivity;
import cover.designer.maker.scopic.activity.StartActivity;
import cover.designer.maker.scopic.adapter.DraggableFontAdapter;
import cover.designer.maker.scopic.model.FontItem;
import cover.designer.maker.scopic.other.PrefsManager;
import cover.designer.maker.scopic.view.Utils;

import java.util.ArrayList;
import java.util.List;

public class ArrangeFontDialog implements View.OnClickListener {

    private MainActivity activity;
    private Dialog dialog;
    /**
     * A new list holding the same FontItem objects as the caller's list, so the caller's list
     * object is not changed here. The adapter, the listener and the saved order all use it.
     */
    private List<FontItem> fonts;

    private RecyclerView fontList;
    private RecyclerView.Adapter adapter;

    /**
     * Set in build and cleared in close; the wrapped adapter it creates is what the RecyclerView
     * holds.
     */
    private com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager dragDropManager;

    private ArrangeListener listener;
    public interface ArrangeListener {
        void onFontsArranged(List<FontItem> newList);
    }
    public void setListener(ArrangeListener arrangeListener) {
        this.listener = arrangeListener;
    }

    public ArrangeFontDialog(MainActivity activity, List<FontItem> fonts) {
        this.activity = activity;
        this.fonts = new ArrayList<>();
        this.fonts.addAll(fonts);
        build();
    }

    private void build() {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.dialog_arrange_font, null);
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        view.findViewById(R.id.imgvCloseDialog).setOnClickListener(this);
        view.findViewById(R.id.tvDone).setOnClickListener(this);

        fontList = view.findViewById(R.id.rvListFontToArrange);
        fontList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        dragDropManager = new com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager();
        // The cast requires the shadow resource to be a nine-patch.
        dragDropManager.setDraggingItemShadowDrawable((NinePatchDrawable) ContextCompat.getDrawable(activity, R.drawable.material_shadow_z3));

        DraggableFontAdapter draggableFontAdapter = new DraggableFontAdapter(activity, fonts);
        // The RecyclerView gets the wrapped adapter, not DraggableFontAdapter itself, and close
        // later releases that wrapper chain.
        adapter = dragDropManager.createWrappedAdapter(draggableFontAdapter);
        com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator animator = new com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator();
        fontList.setAdapter(adapter);
        fontList.setItemAnimator(animator);

        // pre-Lollipop devices get a drawn shadow instead of elevation
        if (!isLollipopOrLater()) {
            fontList.addItemDecoration(new com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator((NinePatchDrawable) ContextCompat.getDrawable(activity, R.drawable.material_shadow_z1)));
        }
        fontList.addItemDecoration(new com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator(ContextCompat.getDrawable(activity, R.drawable.list_divider_h), true));

        // Attached last, after the adapter, animator and decorations are in place.
        dragDropManager.attachRecyclerView(fontList);
    }

    private boolean isLollipopOrLater() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imgvCloseDialog:
                close();
                break;
            case R.id.tvDone:
                if(listener != null){
                    // The listener receives the dialog's own list, not a copy.
                    listener.onFontsArranged(fonts);
                }
                // Keys are joined with '-': keys 3, 1 and 2 in that order give "3-1-2", and a
                // single item gives just its key.
                String fontOrder = "";
                int index = 0;
                for (FontItem item : fonts) {
                    // Only the last item skips the trailing separator.
                    if (index == fonts.size() - 1) {
                        fontOrder += item.getKey();
                    } else {
                        fontOrder += item.getKey() + "-";
                    }
                    index++;
                }
                PrefsManager.getInstance(activity).setFontsOrder(fontOrder);
                close();
                break;
        }
    }

    public void show(){
        dialog.show();
    }

    public void close() {
        // Teardown order: the drag manager is released first, then the RecyclerView drops its
        // animator and adapter, then the wrappers are released. Each step nulls its field, so a
        // second close goes straight to dismissing.
        if (dragDropManager != null) {
            dragDropManager.release();
            dragDropManager = null;
        }

        if (fontList != null) {
            fontList.setItemAnimator(null);
            fontList.setAdapter(null);
            fontList = null;
        }

        if (adapter != null) {
            com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils.releaseAll(adapter);
            adapter = null;
        }

        if(dialog != null){
            dialog.dismiss();
        }

        // Re-hides the system UI after dismissing when StartActivity.smallScreen is set.
        if(StartActivity.smallScreen){
            Utils.hideSystemUi(activity);
        }
    }

}
