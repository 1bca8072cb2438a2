package cover.designer.maker.scopic.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import cover.designer.maker.scopic.other.ExportCallback;

import java.io.IOException;
import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

/**
 * Applies the tone curve of an asset curve file (.acv) to a bitmap off the main thread. The
 * listener gets onStart, then onSaved with the new bitmap and the curve's asset path, or onFailed
 * when the curve cannot be read.
 */
public class EffectTask extends AsyncTask<Void, Void, Bitmap> {
    private Context context;
    private String curveAssetPath;
    private Bitmap source;
    private ExportCallback listener;

    public EffectTask(Context context, String curveAssetPath, Bitmap source) {
        this.context = context;
        this.curveAssetPath = curveAssetPath;
        this.source = source;
    }

    /**
     * Set this before execute(), or onStart is missed.
     */
    public void setListener(ExportCallback listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        GPUImage gpuImage = new GPUImage(context);
        GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
        try {
            InputStream curveStream = context.getAssets().open(curveAssetPath);
            try {
                filter.setFromCurveFileInputStream(curveStream);
            } finally {
                curveStream.close();
            }
            gpuImage.setFilter(filter);
            return gpuImage.getBitmapWithFilterApplied(source);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        if (listener == null) {
            return;
        }
        if (result != null) {
            listener.onSaved(result, curveAssetPath);
        } else {
            listener.onFailed();
        }
    }
}
