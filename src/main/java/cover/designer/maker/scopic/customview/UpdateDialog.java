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
import cover.designer.maker.scopic.view.Utils;

/**
 * Tells the user a newer version exists. Update opens this app's store page and closes; Later, an
 * outside tap or the back key only dismiss it.
 */
public class UpdateDialog implements View.OnClickListener {

    /**
     * Calls of showAfterCount since the dialog last showed, in this run of the app.
     */
    private static int callCount = 0;

    private Context context;
    private Dialog dialog;

    public UpdateDialog(Context context) {
        this.context = context;
        build();
    }

    private void build() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.dialog_update, null);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ((TextView) view.findViewById(R.id.tvMessage)).setText("A new version is available. Update now?");
        view.findViewById(R.id.tvUpdate).setOnClickListener(this);
        view.findViewById(R.id.tvLater).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvUpdate:
                Utils.openMarketFromContext(context, context.getPackageName());
                close();
                break;
            case R.id.tvLater:
                close();
                break;
        }
    }

    /**
     * Shows the dialog on every count-th call in this run of the app; 1 shows it on every call.
     */
    public void showAfterCount(int count) {
        callCount++;
        if (callCount >= count) {
            callCount = 0;
            if (dialog != null) {
                dialog.show();
            }
        }
    }

    public void close() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
