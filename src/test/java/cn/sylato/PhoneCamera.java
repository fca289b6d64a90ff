package cn.sylato;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Stand-in for the phone's camera app and photo album, which this host has not: the camera
 * writes a picture where the capture intent asks; the album (a provider of the media authority)
 * lists one picture with its path and orientation.
 */
public final class PhoneCamera {
    private PhoneCamera() {
    }

    /** A small JPEG: a light face-coloured oval on a dark ground. */
    public static byte[] picture() {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(40, 40, 60));
        g.fillRect(0, 0, 160, 120);
        g.setColor(new Color(230, 190, 160));
        g.fillOval(50, 20, 60, 80);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * Takes the picture an ACTION_IMAGE_CAPTURE intent asks for, into its EXTRA_OUTPUT: a file
     * URI, or the app's file provider URI whose root "external" is the external storage.
     */
    public static void take(Intent capture) throws IOException {
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file;
        if ("file".equals(out.getScheme())) {
            file = new File(out.getPath());
        } else {
            List<String> path = out.getPathSegments();
            if (!"external".equals(path.get(0))) {
                throw new IOException("no root for " + out);
            }
            file = new File(Environment.getExternalStorageDirectory(), TextUtils.join("/", path.subList(1, path.size())));
        }
        try (OutputStream os = new FileOutputStream(file)) {
            os.write(picture());
        }
    }

    /** The album: one picture, stored in the given file, turned by the given degrees. */
    public static final class Album extends ContentProvider {
        public static File file;
        public static int orientation;

        public static Uri picked() {
            return Uri.parse("content://media/external/images/media/1");
        }

        public static void put(File f, int degrees) throws IOException {
            f.getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(f)) {
                os.write(picture());
            }
            file = f;
            orientation = degrees;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.ORIENTATION});
            if (file != null && uri.equals(picked())) {
                c.addRow(new Object[]{1, file.getAbsolutePath(), String.valueOf(orientation)});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
