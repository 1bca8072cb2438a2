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

/**
 * Tells the user, after a save, how many covers went to the gallery. "Don't show again" sets the
 * "disable" preference (in the package-named preferences), which keeps it from showing again;
 * OK, an outside tap or the back key only dismiss it.
 */
public class PromptDialog implements View.OnClickListener {

    private Context context;
    private Dialog dialog;
    private TextView messageView;

    public PromptDialog(Context context) {
        this.context = context;
        build();
    }

    private void build() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.dialog_prompt, null);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        messageView = view.findViewById(R.id.tvMessage);
        view.findViewById(R.id.tvOK).setOnClickListener(this);
        view.findViewById(R.id.tvDontShowAgain).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvDontShowAgain:
                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                        .edit().putBoolean("disable", true).apply();
                close();
                break;
            case R.id.tvOK:
                close();
                break;
        }
    }

    /**
     * Shows the dialog for the given number of covers just saved.
     */
    public void show(int savedCount) {
        if (savedCount == 1) {
            messageView.setText("Your cover has been saved to the gallery.");
        } else {
            messageView.setText(savedCount + " covers have been saved to the gallery.");
        }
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
