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

/**
 * Offers saving the cover as an image or as a draft. An outside tap or the back key dismisses
 * without calling the listener.
 */
public class SaveOptionsDialog implements View.OnClickListener {

    public interface SaveOptionsListener {
        void onSave();
        void onSaveAsDraft();
    }

    private Context context;
    private Dialog dialog;

    private SaveOptionsListener listener;
    public void setListener(SaveOptionsListener saveOptionsListener) {
        this.listener = saveOptionsListener;
    }

    public SaveOptionsDialog(Context context) {
        this.context = context;
        build();
    }

    private void build() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.dialog_save_options, null);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        view.findViewById(R.id.tvSave).setOnClickListener(this);
        view.findViewById(R.id.tvSaveAsDraft).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dismisses first, so the listener runs with the dialog already gone. The listener is
        // read now, so one set after show still gets the click.
        close();
        switch (view.getId()) {
            case R.id.tvSave:
                if (listener != null) {
                    listener.onSave();
                }
                break;
            case R.id.tvSaveAsDraft:
                if (listener != null) {
                    listener.onSaveAsDraft();
                }
                break;
        }
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void close() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
