/*
 * Progress dialog showing a percentage and a Cancel button. Back and outside taps cannot close it,
 * and Cancel only notifies the DownloadingListener, so the dialog stays up until its owner calls
 * close.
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

public class DownloadingDialog {

    public interface DownloadingListener{
        void onCancel();
    }

    private Context context;
    private Dialog dialog;
    private TextView progressText;

    private DownloadingListener listener;
    public void setListener(DownloadingListener downloadingListener){
        this.listener = downloadingListener;
    }

    public DownloadingDialog(Context context) {
        this.context = context;
        build();
    }

    private void build() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.dialog_dowloading, null);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        view.findViewById(R.id.tvCancelDownloading).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    // Does not dismiss; the listener decides whether to call close.
                    listener.onCancel();
                }
            }
        });
        progressText = view.findViewById(R.id.tvProgress);
    }

    public void setProgress(int percentage){
        // Shown as given with no clamping: 42 becomes "42%" and 150 becomes "150%".
        String progress = percentage + "%";
        // This is a TextView update, so like any view change it must run on the main thread.
        progressText.setText(progress);
    }

    public void show(){
        // Reset first, so a reused dialog opens at "0%" rather than at the last value.
        setProgress(0);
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
