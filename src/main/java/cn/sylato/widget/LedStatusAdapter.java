/*
 * Shows one LED animation per given resource id and marks at most one of them as picked. select
 * stores the position and redraws, and getView shows the check mark only on the row at that
 * position.
 */
package cn.sylato.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.sylato.soliom.R;

import com.cunoraz.gifview.library.GifView;

/**
 * The camera's LED states (one animation each) for a support ticket; the picked one is marked.
 */
public class LedStatusAdapter extends BaseAdapter {
    private final Context context;
    private final int[] gifs;
    /**
     * -1 matches no row, so nothing is marked until select is called; any out-of-range position
     * has the same effect.
     */
    private int selected = -1;

    public LedStatusAdapter(Context context, int[] gifs) {
        this.context = context;
        this.gifs = gifs;
    }

    public void select(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return gifs.length;
    }

    @Override
    public Object getItem(int position) {
        return gifs[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_led_status, parent, false);
        }
        GifView gif = convertView.findViewById(R.id.led_gif);
        gif.setGifResource(gifs[position]);
        // INVISIBLE rather than GONE keeps the mark's space, so rows with and without the mark
        // stay the same size.
        convertView.findViewById(R.id.led_check).setVisibility(position == selected ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
