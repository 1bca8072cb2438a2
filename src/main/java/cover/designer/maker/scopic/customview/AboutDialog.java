/*
 * Builds a title-less dialog once, in the constructor, from the about layout, with a transparent
 * window background. show displays it. close is reached from the close icon or called directly; it
 * dismisses the dialog and re-hides the system UI when StartActivity.smallScreen is set.
 */
package cover.designer.maker.scopic.customview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import cover.designer.maker.scopic.R;
import cover.designer.maker.scopic.activity.StartActivity;
import cover.designer.maker.scopic.view.Utils;

public class AboutDialog implements View.OnClickListener {

    private Activity activity;
    private Dialog dialog;

    public AboutDialog(Activity activity) {
        this.activity = activity;
        build();
    }

    private void build() {
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.dialog_about, null);
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // Back and outside taps dismiss the dialog directly, without running close.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // Transparent window background, so only the inflated layout's own drawing shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        view.findViewById(R.id.imgvCloseDialog).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the close icon is registered with this listener; any other id falls through.
        switch (view.getId()){
            case R.id.imgvCloseDialog:
                close();
                break;
        }
    }

    public void show(){
        dialog.show();
    }

    public void close(){
        if(dialog != null){
            dialog.dismiss();
        }
        if(StartActivity.smallScreen){
            Utils.hideSystemUi(activity);
        }
    }

}
