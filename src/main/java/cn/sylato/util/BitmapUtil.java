package cn.sylato.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pictures taken or picked for upload: turned upright, saved as JPEG and made smaller.
 */
public class BitmapUtil {
    private static final String TAG = "dbg..bitmap";
    // longest side of a compressed picture
    private static final int MAX_SIDE = 1024;

    /**
     * Decodes the picture at path and turns it by its EXIF orientation; null when it can't be read.
     */
    public static Bitmap readPictureDegree(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            Log.d(TAG, "readPictureDegree:" + e.getMessage());
        }
        return rotaingImageView(degree, bitmap);
    }

    /**
     * The bitmap turned by angle degrees (the same bitmap for 0); null for a null bitmap.
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        if (bitmap == null || angle % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes bitmap as JPEG to dir/name, creating dir when missing.
     */
    public static void saveFile(Context context, String dir, String name, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            Log.d(TAG, "saveFile:" + e.getMessage());
        }
    }

    /**
     * Scales the picture at path down to MAX_SIDE and writes it at quality 80 beside it as
     * "<name>_c.jpg"; returns that path (path itself when it can't be read).
     */
    public static String compressBitmap(String path, Context context) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        File src = new File(path);
        String name = src.getName();
        int dot = name.lastIndexOf('.');
        String outName = (dot > 0 ? name.substring(0, dot) : name) + "_c.jpg";
        File out = new File(src.getParentFile(), outName);
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
        } catch (IOException e) {
            Log.d(TAG, "compressBitmap:" + e.getMessage());
            return path;
        }
        return out.getAbsolutePath();
    }
}
