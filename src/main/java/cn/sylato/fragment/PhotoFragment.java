/*
 * Lists the picture and video files kept in fixed folders under external storage. loadPhoto walks
 * each folder in DIRS recursively, keeps .jpg, .jpeg, .png and .mp4 files, sorts them by
 * last-modified time with the newest first, then tells PhotoAdapter to redraw. The adapter reads
 * the shared files list directly, so any change to files has to be followed by
 * notifyDataSetChanged on the UI thread. Pictures are drawn by the Universal Image Loader from
 * their file path; videos show a play icon.
 */
package cn.sylato.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sylato.base.BaseFragment;
import cn.sylato.soliom.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The local photos tab: pictures and videos the app has kept on the phone (snapshots, downloaded
 * cloud videos), newest first.
 */
public class PhotoFragment extends BaseFragment {
    private static final String TAG = "kai..PhotoFragment";
    // the app's folders under external storage
    private static final String[] DIRS = {"/acmecam/cloudVideo/", "/acmecam/photo/", "/LastSnapshot/"};

    private ListView listView;
    private TextView emptyTv;
    /**
     * The one list that loadPhoto and the adapter both use; it is cleared and refilled in place
     * and never replaced, so the adapter keeps seeing it.
     */
    private List<File> files = new ArrayList<>();
    private PhotoAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo, container, false);
        listView = view.findViewById(R.id.photo_list);
        emptyTv = view.findViewById(R.id.photo_empty_tv);
        // The adapter is created before loadPhoto runs, so that call gets past the adapter check
        // and updates the views.
        adapter = new PhotoAdapter(inflater);
        listView.setAdapter(adapter);
        loadPhoto();
        return view;
    }

    /**
     * Reads the folders again and redraws the list.
     */
    public void loadPhoto() {
        // Clearing first keeps a reload from listing every file twice.
        files.clear();
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        for (String dir : DIRS) {
            collect(new File(root + dir));
        }
        // Comparing b before a puts the larger lastModified first; a file whose time can't be read
        // reports 0 and sinks to the end.
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        Log.d(TAG, "loadPhoto: " + files.size());
        // Before onCreateView the views don't exist, so an early call only fills files and stops
        // before touching them.
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        // emptyTv and listView swap visibility, so an empty result shows only the empty text.
        emptyTv.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setVisibility(files.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void collect(File dir) {
        // listFiles returns null for a missing or unreadable folder, which is then simply skipped.
        File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        for (File f : list) {
            if (f.isDirectory()) {
                // Subfolders are walked depth-first, so matching files at any depth are collected.
                collect(f);
            } else if (isPicture(f) || isVideo(f)) {
                files.add(f);
            }
        }
    }

    private static boolean isPicture(File f) {
        // Lower-casing makes the extension check case-insensitive, e.g. IMG.JPG counts as a
        // picture.
        String name = f.getName().toLowerCase();
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
    }

    private static boolean isVideo(File f) {
        return f.getName().toLowerCase().endsWith(".mp4");
    }

    private class PhotoAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        PhotoAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids change whenever a reload re-sorts the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled, so both branches below set the image to keep an old row's
            // picture from showing.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_photo, parent, false);
            }
            File f = files.get(position);
            ((TextView) convertView.findViewById(R.id.photo_name_tv)).setText(f.getName());
            ImageView img = convertView.findViewById(R.id.photo_img);
            if (isPicture(f)) {
                ImageLoader.getInstance().displayImage("file://" + f.getAbsolutePath(), img);
            } else {
                // Videos are not decoded; every .mp4 gets the same play icon.
                img.setImageResource(R.mipmap.p11_play);
            }
            return convertView;
        }
    }
}
