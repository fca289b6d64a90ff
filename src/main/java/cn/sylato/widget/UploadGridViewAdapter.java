/*
 * Draws the picture grid for upload, one cell per entry. setData keeps the caller's list, so later
 * changes the caller makes to it show after the next notifyDataSetChanged. getView decides per
 * entry: a missing bitmap gives the add cell, and a present one gives the picture with its remove
 * mark.
 */
package cn.sylato.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.sylato.bean.UploadImage;
import cn.sylato.soliom.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The picture cells of a support ticket. A cell without a picture is the "add" cell; a cell with
 * one shows it and its remove mark. Both listeners get the cell's position as the view's tag.
 */
public class UploadGridViewAdapter extends BaseAdapter {
    private final Context context;
    private final View.OnClickListener addListener;
    private final View.OnClickListener removeListener;
    private List<UploadImage> images = new ArrayList<>();

    public UploadGridViewAdapter(Context context, View.OnClickListener addListener, View.OnClickListener removeListener) {
        this.context = context;
        this.addListener = addListener;
        this.removeListener = removeListener;
    }

    public void setData(List<UploadImage> images) {
        // There is no null guard, and getCount would fail on a null list.
        this.images = images;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, because entries carry no id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_upload_img, parent, false);
        }
        ImageView img = convertView.findViewById(R.id.upload_img);
        ImageView remove = convertView.findViewById(R.id.upload_remove);
        UploadImage image = images.get(position);
        // Both tags are set before the branch and on every draw, because recycled cells may carry
        // another position.
        img.setTag(position);
        remove.setTag(position);
        if (image.getBitmap() == null) {
            img.setImageResource(R.mipmap.upload_add);
            img.setOnClickListener(addListener);
            remove.setVisibility(View.GONE);
            // The listener is cleared so that a cell recycled from a picture cell cannot still
            // fire remove.
            remove.setOnClickListener(null);
        } else {
            img.setImageBitmap(image.getBitmap());
            // The add listener is cleared so that a cell recycled from the add cell does not open
            // the add action when its picture is tapped.
            img.setOnClickListener(null);
            remove.setVisibility(View.VISIBLE);
            remove.setOnClickListener(removeListener);
        }
        return convertView;
    }
}
