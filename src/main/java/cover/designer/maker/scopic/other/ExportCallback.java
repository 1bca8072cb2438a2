/*
 * Callbacks for an export's start, its saved bitmap and path, and failure.
 */
package cover.designer.maker.scopic.other;

import android.graphics.Bitmap;

public interface ExportCallback {
    void onStart();

    void onSaved(Bitmap bitmap, String path);

    void onFailed();
}
