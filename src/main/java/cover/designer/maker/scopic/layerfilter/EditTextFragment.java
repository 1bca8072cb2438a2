/*
 * Shows a text field for editing one text layer's string, and reports the outcome to a callback.
 * setTextHolder supplies the controller whose current text fills the field in onResume, and
 * setCallback supplies the listener. Apply passes the field's string to onTextApplied and Cancel
 * calls onCancelEdit. Both then remove the fragment with the bottom slide animations, and
 * onDestroy hides the keyboard.
 */
package cover.designer.maker.scopic.layerfilter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cover.designer.maker.scopic.R;
import cover.designer.maker.scopic.activity.MainActivity;
import cover.designer.maker.scopic.other.EditViewController;
import cover.designer.maker.scopic.view.Utils;

public class EditTextFragment extends Fragment implements View.OnClickListener {

    private EditTextCallback callback;
    private EditText inputField;
    private MainActivity activity;
    private EditViewController textHolder;

    /**
     * The receiver of the outcome: onTextApplied gets the field's final string, and onCancelEdit
     * signals that nothing is to be applied.
     */
    public interface EditTextCallback {
        void onTextApplied(String text);

        void onCancelEdit();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = (MainActivity) getActivity();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_text, container, false);
        view.findViewById(R.id.tvCancel).setOnClickListener(this);
        view.findViewById(R.id.tvApply).setOnClickListener(this);
        this.inputField = view.findViewById(R.id.edtInput);
        // Focus is requested now so that the keyboard shown in onResume() targets this field.
        this.inputField.requestFocus();
        return view;
    }

    public void onResume() {
        super.onResume();
        if (this.activity != null && this.inputField != null) {
            // Without a text holder the field is not filled here, and the keyboard is still
            // requested below.
            if (this.textHolder != null) {
                // The placeholder text is not offered for editing
                if (this.textHolder.getTextView().getText().equals("DOUBLE TAP TO EDIT TEXT")) {
                    this.inputField.setText("");
                } else {
                    this.inputField.setText(this.textHolder.getTextView().getText());
                }
            }
            ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.inputField, InputMethodManager.SHOW_IMPLICIT);
            // Puts the cursor at the end, so "Hello" leaves it at position 5, ready for typing.
            this.inputField.setSelection(this.inputField.getText().length());
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvApply:
                applyText();
                return;
            case R.id.tvCancel:
                cancelEdit();
                return;
            default:
                return;
        }
    }

    public void setTextHolder(EditViewController textHolder) {
        this.textHolder = textHolder;
    }

    private void applyText() {
        if (this.callback != null) {
            // Without a callback, Apply just closes the panel and the typed text is dropped.
            this.callback.onTextApplied(this.inputField.getText().toString());
        }
        this.activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_bottom).remove(this).commit();
    }

    private void cancelEdit() {
        if (this.callback != null) {
            this.callback.onCancelEdit();
        }
        // Cancel closes the panel the same way as Apply, after notifying the callback.
        this.activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_bottom).remove(this).commit();
    }

    public void setCallback(EditTextCallback callback) {
        this.callback = callback;
    }

    public void onDestroy() {
        super.onDestroy();
        // The keyboard is hidden after super.onDestroy().
        Utils.hideKeyboard(this.activity);
    }
}
