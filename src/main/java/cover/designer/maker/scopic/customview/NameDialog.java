package cover.designer.maker.scopic.customview;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import cover.designer.maker.scopic.R;

/**
 * Asks for a draft name. OK hands what was typed to the listener, as it is, and closes; Cancel,
 * an outside tap or the back key only dismiss it.
 */
public class NameDialog {

    public interface NameListener {
        void onNameEntered(String name);
    }

    private Context context;
    private Dialog dialog;
    private EditText nameInput;

    private NameListener listener;
    public void setListener(NameListener nameListener) {
        this.listener = nameListener;
    }

    public NameDialog(Context context) {
        this.context = context;
        build();
    }

    private void build() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.dialog_name, null);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        nameInput = view.findViewById(R.id.edtName);
        view.findViewById(R.id.tvOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read now, so one set after show still gets the name.
                if (listener != null) {
                    listener.onNameEntered(nameInput.getText().toString());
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
    }

    /**
     * Fills the input with the given name, the cursor after it.
     */
    public void setName(String name) {
        nameInput.setText(name);
        nameInput.setSelection(nameInput.getText().length());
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
