/*
 * Toolbar for moving and styling the text layer held by an EditViewController, which setTextHolder
 * supplies. The arrow buttons nudge the active DraggableTextView 2 units per step through a
 * RepeatTouchListener, and the center buttons center it. The remaining buttons set alignment,
 * toggle bold, italic and underline, change case, duplicate the text through MainActivity, or
 * bring it to the front. updateStyleButtons copies the text view's bold, italic and underline
 * flags onto three button backgrounds. It runs in onResume and after each style toggle, so
 * setTextHolder must be called before the fragment resumes.
 */
package cover.designer.maker.scopic.layerfilter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cover.designer.maker.scopic.R;
import cover.designer.maker.scopic.activity.MainActivity;
import cover.designer.maker.scopic.customview.DraggableTextView;
import cover.designer.maker.scopic.other.EditViewController;
import cover.designer.maker.scopic.other.RepeatTouchListener;
import cover.designer.maker.scopic.view.Utils;

public class TextAdjustmentFragment extends Fragment implements View.OnClickListener {

    private MainActivity activity;
    private EditViewController textHolder;
    // Repeats the nudge while an arrow button is held down
    private RepeatTouchListener repeatTouchListener = new RepeatTouchListener(500, 100, new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgvForwardX:
                    // Acts only when the active view is a DraggableTextView. Any other active
                    // view, or none, is ignored.
                    if (textHolder != null && textHolder.getActiveView() != null && (textHolder.getActiveView() instanceof DraggableTextView)) {
                        ((DraggableTextView) textHolder.getActiveView()).translateX(2);
                        return;
                    }
                    return;
                case R.id.imgvForwardY:
                    if (textHolder != null && textHolder.getActiveView() != null && (textHolder.getActiveView() instanceof DraggableTextView)) {
                        ((DraggableTextView) textHolder.getActiveView()).translateY(2);
                        return;
                    }
                    return;
                case R.id.imgvBackwardX:
                    if (textHolder != null && textHolder.getActiveView() != null && (textHolder.getActiveView() instanceof DraggableTextView)) {
                        ((DraggableTextView) textHolder.getActiveView()).translateX(-2);
                        return;
                    }
                    return;
                case R.id.imgvBackwardY:
                    if (textHolder != null && textHolder.getActiveView() != null && (textHolder.getActiveView() instanceof DraggableTextView)) {
                        ((DraggableTextView) textHolder.getActiveView()).translateY(-2);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    });
    private ImageView boldButton;
    private ImageView italicButton;
    private ImageView underlineButton;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = (MainActivity) getActivity();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // INVISIBLE hides the padding image but keeps its space. The branch below switches to GONE,
        // which removes it from the layout.
        int paddingVisibility = View.INVISIBLE;
        View view = inflater.inflate(R.layout.fragment_text_adjustment, container, false);
        ImageView imgvForPadding = view.findViewById(R.id.imgvForPadding);
        // The padding image only keeps its space on wide, low-density screens
        if (this.activity.getResources().getDisplayMetrics().widthPixels <= 1080 || this.activity.getResources().getDisplayMetrics().density > 2.0f) {
            // For example, 1440 pixels wide at density 2.0 keeps INVISIBLE, while 1080 wide, or
            // 1440 at density 3.0, gives GONE.
            paddingVisibility = View.GONE;
        }
        imgvForPadding.setVisibility(paddingVisibility);
        ImageView imgvForwardX = view.findViewById(R.id.imgvForwardX);
        ImageView imgvForwardY = view.findViewById(R.id.imgvForwardY);
        ImageView imgvBackwardX = view.findViewById(R.id.imgvBackwardX);
        ImageView imgvBackwardY = view.findViewById(R.id.imgvBackwardY);
        view.findViewById(R.id.btnClose).setOnClickListener(this);
        // The arrows use a touch listener rather than a click listener, so holding one down keeps
        // nudging the text.
        imgvForwardX.setOnTouchListener(this.repeatTouchListener);
        imgvForwardY.setOnTouchListener(this.repeatTouchListener);
        imgvBackwardX.setOnTouchListener(this.repeatTouchListener);
        imgvBackwardY.setOnTouchListener(this.repeatTouchListener);
        ImageView imgvCenterX = view.findViewById(R.id.imgvCenterX);
        ImageView imgvCenterY = view.findViewById(R.id.imgvCenterY);
        imgvCenterX.setOnClickListener(this);
        imgvCenterY.setOnClickListener(this);
        ImageView imgvAlignLeft = view.findViewById(R.id.imgvAlignLeft);
        ImageView imgvAlignCenter = view.findViewById(R.id.imgvAlignCenter);
        ImageView imgvAlignRight = view.findViewById(R.id.imgvAlignRight);
        // Kept as fields because updateStyleButtons repaints these three outside onCreateView.
        this.boldButton = view.findViewById(R.id.imgvBold);
        this.italicButton = view.findViewById(R.id.imgvItalic);
        this.underlineButton = view.findViewById(R.id.imgvUnderline);
        imgvAlignLeft.setOnClickListener(this);
        imgvAlignCenter.setOnClickListener(this);
        imgvAlignRight.setOnClickListener(this);
        this.boldButton.setOnClickListener(this);
        this.italicButton.setOnClickListener(this);
        this.underlineButton.setOnClickListener(this);
        view.findViewById(R.id.imgvUpperCase).setOnClickListener(this);
        view.findViewById(R.id.imgvLowerCase).setOnClickListener(this);
        view.findViewById(R.id.imgvDuplicateText).setOnClickListener(this);
        view.findViewById(R.id.imgvBringToFront).setOnClickListener(this);
        return view;
    }

    public void onResume() {
        super.onResume();
        // The style highlights are re-read from the current text view whenever onResume() runs.
        updateStyleButtons();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose:
                this.activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_bottom).remove(this).commit();
                return;
            case R.id.imgvCenterX:
                if (this.textHolder != null && this.textHolder.getActiveView() != null && (this.textHolder.getActiveView() instanceof DraggableTextView)) {
                    ((DraggableTextView) this.textHolder.getActiveView()).centerHorizontally();
                    return;
                }
                return;
            case R.id.imgvCenterY:
                if (this.textHolder != null && this.textHolder.getActiveView() != null && (this.textHolder.getActiveView() instanceof DraggableTextView)) {
                    ((DraggableTextView) this.textHolder.getActiveView()).centerVertically();
                    return;
                }
                return;
            case R.id.imgvAlignLeft:
                if (this.textHolder.getTextView() != null) {
                    // START and END follow the layout direction, so in a right-to-left locale
                    // START aligns right.
                    this.textHolder.getTextView().setTextAlign(Gravity.START);
                    return;
                }
                return;
            case R.id.imgvAlignCenter:
                if (this.textHolder.getTextView() != null) {
                    this.textHolder.getTextView().setTextAlign(Gravity.CENTER);
                    return;
                }
                return;
            case R.id.imgvAlignRight:
                if (this.textHolder.getTextView() != null) {
                    this.textHolder.getTextView().setTextAlign(Gravity.END);
                    return;
                }
                return;
            case R.id.imgvBold:
                // Toggle bold while keeping the current italic state
                if (this.textHolder.getTextView().bold) {
                    if (this.textHolder.getTextView().italic) {
                        this.textHolder.getTextView().applyItalic();
                    } else {
                        this.textHolder.getTextView().clearStyles();
                    }
                } else if (this.textHolder.getTextView().italic) {
                    this.textHolder.getTextView().applyBoldItalic();
                } else {
                    this.textHolder.getTextView().applyBold();
                }
                updateStyleButtons();
                return;
            case R.id.imgvItalic:
                // Toggle italic while keeping the current bold state
                if (this.textHolder.getTextView().italic) {
                    if (this.textHolder.getTextView().bold) {
                        this.textHolder.getTextView().applyBold();
                    } else {
                        this.textHolder.getTextView().clearStyles();
                    }
                } else if (this.textHolder.getTextView().bold) {
                    this.textHolder.getTextView().applyBoldItalic();
                } else {
                    this.textHolder.getTextView().applyItalic();
                }
                updateStyleButtons();
                return;
            case R.id.imgvUnderline:
                // Underline is toggled on its own through separate calls, apart from the bold and
                // italic cases.
                if (this.textHolder.getTextView().underline) {
                    this.textHolder.getTextView().removeUnderline();
                } else {
                    this.textHolder.getTextView().applyUnderline();
                }
                updateStyleButtons();
                return;
            case R.id.imgvUpperCase:
                if (this.textHolder != null && this.textHolder.getTextView() != null) {
                    this.textHolder.getTextView().applyUppercase();
                    return;
                }
                return;
            case R.id.imgvLowerCase:
                if (this.textHolder != null && this.textHolder.getTextView() != null) {
                    this.textHolder.getTextView().applyLowercase();
                    return;
                }
                return;
            case R.id.imgvDuplicateText:
                // The duplicate is made by MainActivity, and this panel keeps pointing at its
                // current holder.
                this.activity.duplicateTextView();
                return;
            case R.id.imgvBringToFront:
                // bringToFront reorders the view inside its parent, moveViewToFront updates the
                // controller's own layer order, and the container is invalidated to redraw. Doing
                // only one of these leaves the two orders out of step.
                if (this.textHolder != null && this.textHolder.getTextView() != null) {
                    this.textHolder.getTextView().bringToFront();
                    this.textHolder.moveViewToFront(this.textHolder.getTextView());
                    this.textHolder.getContainer().invalidate();
                    Utils.showToast(this.activity, "Text is on top!");
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Does nothing until onCreateView has assigned all three buttons. A set flag shows the clicked
     * color, and a cleared flag shows a transparent background.
     */
    public void updateStyleButtons() {
        if (this.boldButton != null && this.italicButton != null && this.underlineButton != null) {
            if (this.textHolder.getTextView().bold) {
                this.boldButton.setBackgroundResource(R.color.bg_item_clicked);
            } else {
                this.boldButton.setBackgroundResource(android.R.color.transparent);
            }
            if (this.textHolder.getTextView().italic) {
                this.italicButton.setBackgroundResource(R.color.bg_item_clicked);
            } else {
                this.italicButton.setBackgroundResource(android.R.color.transparent);
            }
            if (this.textHolder.getTextView().underline) {
                this.underlineButton.setBackgroundResource(R.color.bg_item_clicked);
            } else {
                this.underlineButton.setBackgroundResource(android.R.color.transparent);
            }
        }
    }

    /**
     * Sets the controller that every button and updateStyleButtons act on.
     */
    public void setTextHolder(EditViewController textHolder) {
        this.textHolder = textHolder;
    }
}
