/*
 * Modal message dialog with one Go button that reports to a FakeAppListener. Back and outside taps
 * cannot cancel it and the class has no close method, so nothing here dismisses it once shown; Go
 * only calls the listener.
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

public class FakeAppDialog {

    private Context context;
    private Dialog dialog;
    private TextView messageView;

    public interface FakeAppListener {
        void onGo();
    }

    /**
     * Null means tapping Go does nothing.
     */
    private FakeAppListener listener;
    public void setListener(FakeAppListener fakeAppListener) {
        this.listener = fakeAppListener;
    }

    public FakeAppDialog(Context context) {
        this.context = context;
        build();
    }

    private void build() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.dialog_fake_app, null);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Transparent window background, so only the inflated layout draws the dialog's frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        view.findViewById(R.id.tvGo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onGo();
                }
            }
        });
        // Found in build, so setMessage may be called before or after show.
        messageView = view.findViewById(R.id.tvMessage);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

}
