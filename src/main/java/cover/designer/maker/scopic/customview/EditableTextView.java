package cover.designer.maker.scopic.customview;

import android.content.Context;
import android.graphics.Bitmap;

import cover.designer.maker.scopic.activity.MainActivity;
import cover.designer.maker.scopic.other.EditViewController;
import cover.designer.maker.scopic.view.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

/**
 * The image layer (type 100): an imported picture moved, rotated and resized like a sticker. The
 * sticker's corner controls serve it: the flip corner removes it, the edit-color corner deselects
 * it, bring-to-front brings it to the front. Any control or touch that reaches it makes it the
 * controller's current image layer first.
 */
public class EditableTextView extends StickerView
{

    private EditViewController editor;

    public EditableTextView(Context context)
    {
        super(context);
    }

    @Override
    public void setEditor(EditViewController editor, MainActivity activity)
    {
        super.setEditor(editor, activity);
        this.editor = editor;
    }

    public void setOperationListener(final OperationListener operationListener)
    {
        super.setOperationListener(new StickerView.OperationListener()
        {
            @Override
            public void onFlip()
            {
                editor.setImageView(EditableTextView.this);
                operationListener.onRemove();
            }

            @Override
            public void onChanged(StickerView stickerView)
            {
                editor.setImageView(EditableTextView.this);
                operationListener.onChanged(EditableTextView.this);
            }

            @Override
            public void onBringToFront()
            {
                editor.setImageView(EditableTextView.this);
                operationListener.onBringToFront();
            }

            @Override
            public void onEditColor()
            {
                editor.setImageView(EditableTextView.this);
                operationListener.onDeselect();
            }
        });
    }

    /**
     * Writes the image as a PNG into draftFolder and returns the keys the draft loader reads. The
     * loader flips the decoded pixels by the two flags, so the PNG holds them unflipped.
     */
    public JSONObject getDraft(String draftFolder)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            Bitmap image = getBitmap();
            if (isFlipHorizontal())
            {
                image = Utils.flipHorizontal(image);
            }
            if (isFlipVertical())
            {
                image = Utils.flipVertical(image);
            }
            File file = File.createTempFile("image_", ".png", new File(draftFolder));
            Utils.savePng(file.getPath(), image);
            jsonObject.put("path", file.getPath());
            jsonObject.put("assets", false);
            jsonObject.put("type", 100);
            jsonObject.put("flip_vertical", isFlipVertical());
            jsonObject.put("flip_horizontal", isFlipHorizontal());
            jsonObject.put("matrix", getValues());
        } catch (IOException | JSONException e)
        {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public interface OperationListener
    {
        void onDeselect();

        void onBringToFront();

        void onRemove();

        void onChanged(EditableTextView editableTextView);
    }
}
