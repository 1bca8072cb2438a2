/*
 * Confirmation dialog with a settable message. setMessage sets the text and show displays it. OK
 * calls the ConfirmListener and then dismisses, while Cancel, back or an outside tap only dismiss.
 * The listener field is read at click time, so it can be set any time after construction.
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
import android.widget.TextView;

import cover.designer.maker.scopic.R;

public class AskActionDialog {

    public interface ConfirmListener{
        void onConfirmed();
    }

    private Context context;
    private Dialog dialog;
    private TextView messageView;

    /**
     * Null means OK just closes the dialog.
     */
    private ConfirmListener listener;
    public void setListener(ConfirmListener confirmListener){
        this.listener = confirmListener;
    }

    public AskActionDialog(Context context) {
        this.context = context;
        build();
    }

    private void build() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.dialog_ask_action, null);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        // Cancelable, so back and outside taps dismiss without notifying the listener.
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        view.findViewById(R.id.tvOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    // Runs before close, so the dialog is still showing during the callback.
                    listener.onConfirmed();
                }
                close();
            }
        });
        view.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
        // Looked up in build, so setMessage works before or after show.
        messageView = view.findViewById(R.id.tvContent);
    }

    public void setMessage(String message){
        messageView.setText(message);
    }

    public void show(){
        if(dialog != null){
            dialog.show();
        }
    }

    public void close(){
        if(dialog != null){
            dialog.dismiss();
        }
    }

}
