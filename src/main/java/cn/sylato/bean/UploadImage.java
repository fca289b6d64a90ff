package cn.sylato.bean;

import android.graphics.Bitmap;

/**
 * One cell of a ticket's picture grid: the picture shown and, once uploaded, its address.
 * An empty cell is the "add" cell.
 */
public class UploadImage {
    private Bitmap bitmap;
    private String url;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
