/*
 * Builds its UI in two stages: onCreateView wires the buttons and bars at once, and creates the
 * font adapter only after the list is laid out. bindText must supply the controller first; until
 * then every control finds no text and returns early. syncControls pushes the text's size,
 * rotation and font into the controls. The bar listener ignores changes not made by the user, so
 * that push never writes back into the text. Font picks, bar drags and color edits go straight
 * into the controller's current DraggableTextView.
 */
package cover.designer.maker.scopic.layerfilter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import cover.designer.maker.scopic.R;
import cover.designer.maker.scopic.activity.MainActivity;
import cover.designer.maker.scopic.adapter.FontGridAdapter;
import cover.designer.maker.scopic.customview.ArrangeFontDialog;
import cover.designer.maker.scopic.customview.DraggableTextView;
import cover.designer.maker.scopic.customview.TextColorDialog;
import cover.designer.maker.scopic.model.FontItem;
import cover.designer.maker.scopic.other.EditViewController;
import cover.designer.maker.scopic.other.PrefsManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The text panel: font grid, color dialog, size and rotation bars, font order and the adjustment
 * panel, all acting on the controller's current text.
 */
public class TextFragment extends Fragment implements View.OnClickListener {
    private MainActivity activity;
    private EditViewController controller;
    /**
     * The arrange dialog's result is copied into this same list rather than assigned to the field.
     */
    private List<FontItem> fonts;
    /**
     * Null until the posted setup in onCreateView runs; syncControls skips the font highlight
     * until then.
     */
    private FontGridAdapter fontAdapter;
    private SeekBar sbSize, sbRotation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here for loadFonts, the dialogs and the fragment transactions.
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text, container, false);
        view.findViewById(R.id.btnTextColor).setOnClickListener(this);
        view.findViewById(R.id.btnArrangeFont).setOnClickListener(this);
        view.findViewById(R.id.btnAdjustText).setOnClickListener(this);
        view.findViewById(R.id.btnApplyText).setOnClickListener(this);
        sbSize = view.findViewById(R.id.sbTextSize);
        sbRotation = view.findViewById(R.id.sbTextRotation);
        sbSize.setOnSeekBarChangeListener(seekListener);
        sbRotation.setOnSeekBarChangeListener(seekListener);
        final RecyclerView rvFonts = view.findViewById(R.id.rvFonts);
        rvFonts.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // Loaded before the adapter exists, so adapter positions index into this list.
        fonts = loadFonts();
        rvFonts.post(() -> {
            // Run after the list is laid out: a cell is as high as the list.
            int margin = (int) activity.getResources().getDimension(R.dimen.margin_item_grid);
            // For example, a 120px tall list with an 8px margin gives cells 104px high.
            fontAdapter = new FontGridAdapter(activity, fonts, rvFonts.getHeight() - 2 * margin);
            fontAdapter.setOnFontClickListener(fontClickListener);
            rvFonts.setAdapter(fontAdapter);
            // Now that the adapter exists, the current text's font can be highlighted too.
            syncControls();
        });
        return view;
    }

    /**
     * The fonts in assets/fonts (0.ttf, 1.ttf, ...): first in the saved order, then any others by
     * number.
     */
    private List<FontItem> loadFonts() {
        List<String> keys = new ArrayList<>();
        try {
            // If listing throws, keys keeps only the names added before the failure.
            for (String name : activity.getAssets().list("fonts")) {
                if (name.endsWith(".ttf")) {
                    keys.add(name.substring(0, name.length() - 4));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Keys compare as integers, so 2 sorts before 10, unlike string order.
        Collections.sort(keys, (a, b) -> Integer.valueOf(a).compareTo(Integer.valueOf(b)));
        List<String> ordered = new ArrayList<>();
        // Example: files 0, 1, 2, 10 and saved order "2-0-5" give 2, 0, then 1 and 10.
        for (String key : PrefsManager.getInstance(activity).getFontsOrder().split("-")) {
            // remove succeeds once per key, so saved keys with no file, or repeated ones, are
            // dropped.
            if (keys.remove(key)) {
                ordered.add(key);
            }
        }
        // Fonts absent from the saved order follow in numeric order.
        ordered.addAll(keys);
        List<FontItem> items = new ArrayList<>();
        for (String key : ordered) {
            FontItem font = new FontItem();
            font.setKey(key);
            font.setPath("fonts/" + key + ".ttf");
            items.add(font);
        }
        return items;
    }

    public void bindText(EditViewController controller) {
        this.controller = controller;
    }

    private DraggableTextView currentText() {
        // Null before bindText, which makes every handler below return early.
        return controller == null ? null : controller.getTextView();
    }

    /**
     * Shows the current text's font, size and rotation. Does nothing before the views exist.
     */
    public void syncControls() {
        DraggableTextView text = currentText();
        // sbSize is null until onCreateView has run.
        if (text == null || sbSize == null) {
            return;
        }
        sbSize.setProgress(text.getScale());
        // The rotation is truncated to whole degrees, so 45.7 shows as 45.
        sbRotation.setProgress((int) text.getRotationDegrees());
        if (fontAdapter != null) {
            for (FontItem font : fonts) {
                // Exactly the fonts whose key equals the text's font key are marked selected.
                font.setSelected(font.getKey().equals(text.getKeyOfFont()));
            }
            fontAdapter.notifyDataSetChanged();
        }
    }

    private FontGridAdapter.FontClickListener fontClickListener = new FontGridAdapter.FontClickListener() {
        @Override
        public void onFontClick(int position) {
            DraggableTextView text = currentText();
            // NO_POSITION is the RecyclerView marker for a click with no adapter position.
            if (text == null || position == RecyclerView.NO_POSITION) {
                return;
            }
            FontItem font = fonts.get(position);
            // The typeface comes from the adapter at the same index as the FontItem.
            text.setFont(fontAdapter.getTypeface(position));
            // The key stored here is what syncControls matches when highlighting.
            text.setKeyOfFont(font.getKey());
            text.setFontPath(font.getPath());
            // Refreshes the grid so the highlight moves to the chosen font.
            syncControls();
        }
    };

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags change the text; syncControls sets the bars without effect.
            DraggableTextView text = currentText();
            if (!fromUser || text == null) {
                return;
            }
            // One listener serves both bars; any bar other than sbSize is taken as rotation.
            if (seekBar == sbSize) {
                // The bar's raw progress is passed on unchanged as the text's scale.
                text.setScale(progress);
            } else {
                text.setRotation(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    @Override
    public void onClick(View v) {
        final DraggableTextView text = currentText();
        switch (v.getId()) {
            case R.id.btnApplyText:
                // Panels close before deselecting, which leaves no panel showing a text that is no
                // longer current.
                activity.hideAllPanels();
                if (controller != null) {
                    controller.deselectAll();
                }
                break;
            case R.id.btnArrangeFont:
                ArrangeFontDialog arrangeDialog = new ArrangeFontDialog(activity, fonts);
                arrangeDialog.setListener(newList -> {
                    // Cleared and refilled in place, so the adapter's positions now follow the new
                    // order.
                    fonts.clear();
                    fonts.addAll(newList);
                    fontAdapter.notifyDataSetChanged();
                });
                arrangeDialog.show();
                break;
            case R.id.btnTextColor:
                if (text != null) {
                    TextColorDialog colorDialog = new TextColorDialog(activity, text);
                    colorDialog.setFont(text.getFont());
                    colorDialog.setText(text.getText());
                    // The dialog previews the shadow as a glow of the text color.
                    colorDialog.setTextStyleListener((textColor, opacity, shadowRadius) -> {
                        text.setTextColor(textColor);
                        text.setOpacity(opacity);
                        // Zero offsets centre the shadow on the glyphs; only the radius varies.
                        text.setShadow(shadowRadius, 0, 0, textColor);
                    });
                    colorDialog.show();
                }
                break;
            case R.id.btnAdjustText:
                // The adjustment panel reads the current text without a null check.
                if (text != null && activity.getSupportFragmentManager().findFragmentByTag("adjustment") == null) {
                    TextAdjustmentFragment adjustmentPanel = new TextAdjustmentFragment();
                    // The panel gets the controller rather than the text, and reads the current
                    // text from it.
                    adjustmentPanel.setTextHolder(controller);
                    // The "adjustment" tag is what the findFragmentByTag check above looks for.
                    activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_bottom)
                            .add(R.id.layoutForController, adjustmentPanel, "adjustment").commit();
                }
                break;
            default:
                break;
        }
    }
}
