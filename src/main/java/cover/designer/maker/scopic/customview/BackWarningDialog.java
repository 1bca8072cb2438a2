/*
 * Three-button dialog whose Discard and Save draft choices go to a BackWarningListener, while
 * Cancel only dismisses it. Clicks for all three buttons arrive at this class's onClick, which
 * dismisses the dialog before choosing an action by view id.
 */
package cover.designer.maker.scopic.customview;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import cover.designer.maker.scopic.R;

public class BackWarningDialog implements View.OnClickListener {

    private Context context;
    private Dialog dialog;

    public interface BackWarningListener {
        void onSaveDraft();
        void onDiscard();
    }

    /**
     * Null means Discard and Save draft only dismiss the dialog.
     */
    private BackWarningListener listener;
    public void setListener(BackWarningListener warningListener){
        this.listener = warningListener;
    }

    public BackWarningDialog(Context context) {
        this.context = context;
        build();
    }

    private void build() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.dialog_back_warning, null);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        // Back and outside taps also dismiss it and call neither listener method.
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        view.findViewById(R.id.tvCancel).setOnClickListener(this);
        view.findViewById(R.id.tvDiscard).setOnClickListener(this);
        view.findViewById(R.id.tvSaveDraft).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dismisses first for every button, so the listener always runs with the dialog already
        // gone. Cancel only closes it again.
        close();
        switch (view.getId()){
            case R.id.tvCancel:
                close();
                break;
            case R.id.tvDiscard:
                if(listener != null){
                    // Called after the dismiss, so the callback runs with no dialog on screen.
                    listener.onDiscard();
                }
                break;
            case R.id.tvSaveDraft:
                if(listener != null){
                    // Same order as Discard: dismiss first, then the callback.
                    listener.onSaveDraft();
                }
                break;
        }
    }

    public void show(){
        if(dialog != null){
            dialog.show();
        }
    }

    public void close(){
        // Cancel reaches here twice; Dialog.dismiss has no effect when the dialog is no longer
        // showing.
        if(dialog != null){
            dialog.dismiss();
        }
    }

}
