/*
 * Tracks the editable elements in a container for MainActivity: the current text, image and
 * sticker view, the one most recently set as active, and a list giving their order. Setters
 * replace the held view and make it active. The remove methods drop a view from both the order
 * list and the container. Panel calls are forwarded to MainActivity, and the optional overlay is
 * null-checked on every use.
 */
package cover.designer.maker.scopic.other;

import android.view.View;
import android.view.ViewGroup;

import cover.designer.maker.scopic.activity.MainActivity;
import cover.designer.maker.scopic.customview.DraggableTextView;
import cover.designer.maker.scopic.customview.EditableTextView;
import cover.designer.maker.scopic.customview.OverlayView;
import cover.designer.maker.scopic.customview.StickerView;

import java.util.ArrayList;
import java.util.List;

public class EditViewController {
    /**
     * Public counters that start at zero; nothing in this class changes them after construction.
     */
    public int stickerCount = 0, textCount = 0;
    private MainActivity activity;
    private DraggableTextView textView;
    private EditableTextView imageView;
    private StickerView stickerView;
    private ViewGroup container;
    private OverlayView overlay;
    private List<View> viewOrder;
    /**
     * Only the setters change this; each sets it to the view passed in.
     */
    private View activeView;

    public EditViewController(MainActivity activity, ViewGroup container, OverlayView overlay) {
        this.activity = activity;
        this.container = container;
        this.overlay = overlay;
        this.stickerCount = 0;
        this.textCount = 0;
        this.viewOrder = new ArrayList<>();
    }

    public ViewGroup getContainer() {
        return container;
    }

    public void showOverlay() {
        if (overlay != null) {
            overlay.setVisibility(View.VISIBLE);
        }
    }

    public void hideOverlay() {
        if (overlay != null) {
            overlay.setVisibility(View.GONE);
        }
    }

    public DraggableTextView getTextView() {
        return textView;
    }

    public void setTextView(DraggableTextView textView) {
        this.textView = textView;
        this.activeView = textView;
    }

    public EditableTextView getImageView() {
        return imageView;
    }

    public void setImageView(EditableTextView imageView) {
        this.imageView = imageView;
        this.activeView = imageView;
    }

    public StickerView getStickerView() {
        return stickerView;
    }

    public void setStickerView(StickerView stickerView) {
        this.stickerView = stickerView;
        this.activeView = stickerView;
    }

    /**
     * Clears the edit state of all three held views without changing which one is active.
     */
    public void deselectAll() {
        if (textView != null) {
            textView.setClearBackground();
        }
        if (imageView != null) {
            imageView.setInEdit(false);
        }
        if (stickerView != null) {
            stickerView.setInEdit(false);
        }
    }

    public void removeTextView() {
        if (textView != null) {
            // The view leaves the order list as well as the container, so the two stay in step.
            viewOrder.remove(textView);
            container.removeView(textView);
            textView = null;
        }
    }

    public void removeImageView() {
        if (imageView != null) {
            viewOrder.remove(imageView);
            container.removeView(imageView);
            imageView = null;
        }
    }

    public void removeStickerView() {
        if (stickerView != null) {
            viewOrder.remove(stickerView);
            container.removeView(stickerView);
            stickerView = null;
        }
    }

    public void showTextPanel() {
        activity.showTextPanel(false);
    }

    public void showStickerPanel() {
        activity.showStickerPanel(false);
    }

    public void hideAllPanels() {
        activity.hideAllPanels();
    }

    public View getActiveView() {
        return activeView;
    }

    /**
     * Returns the live list, so changes made by a caller change the order this controller keeps.
     */
    public List<View> getViewOrder() {
        return viewOrder;
    }

    /**
     * Keeps each view once: a view already in the list is not appended again.
     */
    public void addViewToOrder(View view) {
        if (!this.viewOrder.contains(view)) {
            this.viewOrder.add(view);
        }
    }

    /**
     * Removing and then appending puts the view last, and a view not yet in the list is just
     * appended. Example: [a, b, c] with moveViewToFront(a) gives [b, c, a].
     */
    public void moveViewToFront(View view) {
        viewOrder.remove(view);
        viewOrder.add(view);
    }
}
