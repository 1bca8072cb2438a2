// Stand-in for the GPUImage tone curve filter, worked on the CPU (the GPU it renders with is not
// on these hosts). It reads a Photoshop curve file (.acv: 16-bit big-endian version, curve count,
// then per curve a point count and (output, input) pairs; curve 0 is the composite RGB curve,
// curves 1 to 3 red, green and blue) into four 256-entry lookup tables, points joined by a
// natural cubic spline.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Color;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GPUImageToneCurveFilter {
    private int[] rgbTable = identity();
    private int[] redTable = identity();
    private int[] greenTable = identity();
    private int[] blueTable = identity();

    public void setFromCurveFileInputStream(InputStream input) {
        try {
            DataInputStream in = new DataInputStream(input);
            in.readShort(); // version
            int curveCount = in.readShort();
            int[][] tables = new int[4][];
            for (int i = 0; i < curveCount; i++) {
                int pointCount = in.readShort();
                float[] xs = new float[pointCount];
                float[] ys = new float[pointCount];
                for (int j = 0; j < pointCount; j++) {
                    ys[j] = in.readShort();
                    xs[j] = in.readShort();
                }
                if (i < 4) {
                    tables[i] = table(xs, ys);
                }
            }
            in.close();
            rgbTable = tables[0] != null ? tables[0] : identity();
            redTable = tables[1] != null ? tables[1] : identity();
            greenTable = tables[2] != null ? tables[2] : identity();
            blueTable = tables[3] != null ? tables[3] : identity();
        } catch (IOException e) {
            Log.e("GPUImageToneCurveFilter", "Cannot read the curve file", e);
        }
    }

    /** Applies the composite curve, then each channel's own; alpha is kept. */
    int apply(int pixel) {
        int r = redTable[rgbTable[Color.red(pixel)]];
        int g = greenTable[rgbTable[Color.green(pixel)]];
        int b = blueTable[rgbTable[Color.blue(pixel)]];
        return Color.argb(Color.alpha(pixel), r, g, b);
    }

    private static int[] identity() {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            table[i] = i;
        }
        return table;
    }

    /** A lookup table through the points (sorted by input), flat beyond the first and last. */
    private static int[] table(float[] xs, float[] ys) {
        int n = xs.length;
        if (n < 2) {
            return identity();
        }
        // Sort the points by input (insertion sort: a curve has a handful).
        for (int i = 1; i < n; i++) {
            for (int j = i; j > 0 && xs[j - 1] > xs[j]; j--) {
                float t = xs[j]; xs[j] = xs[j - 1]; xs[j - 1] = t;
                t = ys[j]; ys[j] = ys[j - 1]; ys[j - 1] = t;
            }
        }
        float[] second = secondDerivatives(xs, ys);
        int[] table = new int[256];
        int k = 0;
        for (int x = 0; x < 256; x++) {
            float y;
            if (x <= xs[0]) {
                y = ys[0];
            } else if (x >= xs[n - 1]) {
                y = ys[n - 1];
            } else {
                while (x > xs[k + 1]) {
                    k++;
                }
                float h = xs[k + 1] - xs[k];
                if (h == 0) {
                    y = ys[k + 1];
                } else {
                    float a = (xs[k + 1] - x) / h;
                    float b = (x - xs[k]) / h;
                    y = a * ys[k] + b * ys[k + 1]
                            + ((a * a * a - a) * second[k] + (b * b * b - b) * second[k + 1]) * h * h / 6f;
                }
            }
            table[x] = Math.max(0, Math.min(255, Math.round(y)));
        }
        return table;
    }

    /** Second derivatives of the natural cubic spline through the points (zero at both ends). */
    private static float[] secondDerivatives(float[] xs, float[] ys) {
        int n = xs.length;
        float[] second = new float[n];
        float[] u = new float[n];
        for (int i = 1; i < n - 1; i++) {
            float left = xs[i] - xs[i - 1];
            float right = xs[i + 1] - xs[i];
            float span = xs[i + 1] - xs[i - 1];
            if (left == 0 || right == 0) {
                continue;
            }
            float sig = left / span;
            float p = sig * second[i - 1] + 2f;
            second[i] = (sig - 1f) / p;
            float slope = (ys[i + 1] - ys[i]) / right - (ys[i] - ys[i - 1]) / left;
            u[i] = (6f * slope / span - sig * u[i - 1]) / p;
        }
        for (int i = n - 2; i >= 0; i--) {
            second[i] = second[i] * second[i + 1] + u[i];
        }
        return second;
    }
}
