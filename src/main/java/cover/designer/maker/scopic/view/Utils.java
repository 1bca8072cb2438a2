package cover.designer.maker.scopic.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cover.designer.maker.scopic.model.FileItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for files, bitmaps, the system UI and the store.
 */
public class Utils {

    /**
     * Longest side decodeSampledFile keeps; larger images are sampled down by powers of two.
     */
    private static final int MAX_DECODE_SIZE = 2048;

    /**
     * Not a decoder: the value is handed back as it is.
     */
    public static String base64Decode(String value) throws UnsupportedEncodingException {
        return value;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Creates the folder and its missing parents.
     */
    public static void createDirectory(String path) {
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    /**
     * Full screen: the status and navigation bars are hidden until the user swipes them back.
     */
    public static void hideSystemUi(Activity activity) {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Height of the navigation bar in pixels, 0 on a device that shows none.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int showId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (showId > 0 && !resources.getBoolean(showId)) {
            return 0;
        }
        int heightId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return heightId > 0 ? resources.getDimensionPixelSize(heightId) : 0;
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * Decodes an asset (fromAssets) or a file, sampled down by powers of two while both sides
     * stay at least the size asked. Null when it cannot be read.
     */
    public static Bitmap loadScaledBitmap(Context context, String path, boolean fromAssets, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decodeStream(context, path, fromAssets, options);
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            return decodeStream(context, path, fromAssets, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap decodeStream(Context context, String path, boolean fromAssets, BitmapFactory.Options options) throws IOException {
        InputStream inputStream = fromAssets ? context.getAssets().open(path) : new FileInputStream(path);
        try {
            return BitmapFactory.decodeStream(inputStream, null, options);
        } finally {
            inputStream.close();
        }
    }

    /**
     * Largest power of two that keeps both sides at least the size asked.
     */
    private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return sampleSize;
        }
        while (width / (sampleSize * 2) >= reqWidth && height / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Null when the asset is missing or not an image.
     */
    public static Bitmap decodeAsset(AssetManager assets, String path) {
        try {
            InputStream inputStream = assets.open(path);
            try {
                return BitmapFactory.decodeStream(inputStream);
            } finally {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes the file with its longest side at most MAX_DECODE_SIZE, halving as often as needed.
     */
    public static Bitmap decodeSampledFile(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sampleSize = 1;
        while (options.outWidth / sampleSize > MAX_DECODE_SIZE || options.outHeight / sampleSize > MAX_DECODE_SIZE) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Decodes the file sampled down by powers of two while both sides stay at least the size
     * asked.
     */
    public static Bitmap decodeScaledFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static void savePng(String path, Bitmap bitmap) {
        saveBitmap(path, bitmap, Bitmap.CompressFormat.PNG);
    }

    public static void saveJpg(String path, Bitmap bitmap) {
        saveBitmap(path, bitmap, Bitmap.CompressFormat.JPEG);
    }

    private static void saveBitmap(String path, Bitmap bitmap, Bitmap.CompressFormat format) {
        try {
            FileOutputStream outputStream = new FileOutputStream(path);
            try {
                bitmap.compress(format, 100, outputStream);
                outputStream.flush();
            } finally {
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A new bitmap with each channel multiplied by its rate (0 to 1).
     */
    public static Bitmap applyColorMatrix(Bitmap source, float red, float green, float blue, float alpha) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix colorMatrix = new ColorMatrix(new float[]{
                red, 0, 0, 0, 0,
                0, green, 0, 0, 0,
                0, 0, blue, 0, 0,
                0, 0, 0, alpha, 0});
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    /**
     * A new bitmap of base's size: base, with top stretched over all of it.
     */
    public static Bitmap overlay(Bitmap base, Bitmap top) {
        Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(base, 0, 0, null);
        canvas.drawBitmap(top, null, new Rect(0, 0, base.getWidth(), base.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    public static Bitmap flipHorizontal(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    public static Bitmap flipVertical(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(1.0f, -1.0f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    }

    /**
     * The whole file as UTF-8 text, or null when it cannot be read.
     */
    public static String readFile(String path) {
        try {
            InputStream inputStream = new FileInputStream(path);
            try {
                return readStream(inputStream);
            } finally {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes content to the file at path as UTF-8, replacing what was there.
     */
    public static void writeText(String content, String path) {
        try {
            Writer writer = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
            try {
                writer.write(content);
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The rest of the stream as UTF-8 text. The stream is left open.
     */
    public static String readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        copyStream(inputStream, outputStream);
        return outputStream.toString("UTF-8");
    }

    /**
     * Copies every remaining byte; neither stream is closed.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[8192];
        int length;
        while ((length = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, length);
        }
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static boolean isDirectoryPath(String path) {
        return new File(path).isDirectory();
    }

    public static long lastModifiedTime(String path) {
        return new File(path).lastModified();
    }

    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Deletes the .png files directly inside the folder.
     */
    public static void deletePngFiles(String folderPath) {
        deleteFilesEndingWith(folderPath, ".png");
    }

    /**
     * Deletes the .jpg files directly inside the folder.
     */
    public static void deleteJpgFiles(String folderPath) {
        deleteFilesEndingWith(folderPath, ".jpg");
    }

    private static void deleteFilesEndingWith(String folderPath, String extension) {
        File[] files = new File(folderPath).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().toLowerCase().endsWith(extension)) {
                file.delete();
            }
        }
    }

    /**
     * Tells the media scanner the file was added, changed or deleted.
     */
    public static void scanMediaFile(File file, Context context) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    /**
     * Absolute paths of the .jpg, .jpeg and .png files directly inside the folder; null when the
     * folder cannot be listed.
     */
    public static List<String> listImages(String folderPath) {
        File[] files = new File(folderPath).listFiles();
        if (files == null) {
            return null;
        }
        List<String> paths = new ArrayList<>();
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }

    /**
     * The device's images, newest first, each with its file path as path and thumbnail.
     */
    public static List<FileItem> loadGalleryImages(Context context) {
        List<FileItem> images = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return images;
        }
        try {
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                String path = cursor.getString(dataColumn);
                if (path == null) {
                    continue;
                }
                FileItem item = new FileItem();
                item.setId(cursor.getInt(idColumn));
                item.setThumbnail(path);
                item.setPath(path);
                images.add(item);
            }
        } finally {
            cursor.close();
        }
        return images;
    }

    /**
     * Opens this app's page of the system settings, where permissions are granted.
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }

    /**
     * Opens the store page of the given package.
     */
    public static void openMarketFromContext(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        context.startActivity(intent);
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Preference key marking a pack of a group as downloaded.
     */
    public static String downloadedKey(String group, String pack) {
        return "downloaded_" + group + "_" + pack;
    }

    /**
     * Preference key marking a pack of a group as purchased.
     */
    public static String purchasedKey(String group, String pack) {
        return "purchased_" + group + "_" + pack;
    }
}
