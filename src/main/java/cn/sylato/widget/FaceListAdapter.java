/*
 * Lists a camera's faces, and each row has a name, a thumbnail and modify and delete buttons.
 * setData copies the list and redraws. getView binds a row by position and sends button taps to
 * the onSwipeListener with that position, so the receiver has to look the face up again in its own
 * data.
 */
package cn.sylato.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylato.bean.FaceResult;
import cn.sylato.soliom.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The faces of a camera with their thumbnails; rename and delete go to the onSwipeListener.
 */
public class FaceListAdapter extends BaseAdapter {
    private Context context;
    private List<FaceResult> faces = new ArrayList<>();
    private onSwipeListener listener;

    public interface onSwipeListener {
        void onDel(int position);

        void onModify(int position);
    }

    public FaceListAdapter(Context context) {
        this.context = context;
    }

    public void setOnDelListener(onSwipeListener listener) {
        this.listener = listener;
    }

    public void setData(List<FaceResult> faces) {
        this.faces = new ArrayList<>(faces);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return faces.size();
    }

    @Override
    public Object getItem(int position) {
        return faces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_face, parent, false);
        }
        FaceResult face = faces.get(position);
        ((TextView) convertView.findViewById(R.id.face_name_tv)).setText(face.getFaceName());
        ImageView thumb = convertView.findViewById(R.id.face_thumb_iv);
        // The placeholder is set first so that a recycled row never keeps the previous face's
        // picture. If the image loader has not been initialised, the placeholder stays.
        thumb.setImageResource(R.mipmap.camera_thumbnail);
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(face.getFaceThumburl(), thumb);
        }
        // New click handlers are set on every bind and capture this row's position, so a recycled
        // row reports its current position rather than an earlier one. The listener is read only
        // when a button is tapped, so setOnDelListener has to be called before rows can be tapped.
        convertView.findViewById(R.id.face_modify_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onModify(position);
            }
        });
        convertView.findViewById(R.id.face_del_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDel(position);
            }
        });
        return convertView;
    }
}
