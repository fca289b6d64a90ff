/*
 * Backs the cloud file list: each row draws one FileInfo's thumbnail, time, length or picture
 * label, camera name and expired or local marks. Taps either change the selection or go to the
 * screen's onSwipeListener. The selection lives in selectedPositions as indexes into the copy that
 * setData makes, and downloadFile reads it. Downloads run one at a time: downloadNext starts a
 * file, the main-thread downloadHandler gets its result and calls downloadNext again, and when the
 * queue is empty the screen is told through workHandler messages and a toast.
 */
package cn.sylato.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sylato.base.BaseFragment;
import cn.sylato.bean.FileInfo;
import cn.sylato.soliom.R;

import com.cysatec.DeviceInfo2;
import com.cysatec.event.CloudVideoNotifier;
import com.cysatec.registry.DeviceRegistry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the cloud file list: thumbnail, time, length and camera. In edit mode a tap selects
 * a row (selectedPositions holds the selected positions); outside it a tap plays the file and
 * the row's delete button (when swiping is enabled) deletes it.
 */
public class CloudVideoAdapter extends BaseAdapter {
    private static final String TAG = "zoe..CloudAdapter";

    public interface onSelectListener {
        void onSelect(int size);
    }

    public interface onSwipeListener {
        void onDel(int position);

        void onItemClick(int position);
    }

    /**
     * The screen sets these flags directly; getView reads isEditing and isSwipeEnable on every
     * bind, so a change shows only after notifyDataSetChanged.
     */
    public boolean isEditing = false;
    public boolean isDownloading = false;
    public boolean isAllSelect = false;
    public boolean isSwipeEnable = true;
    public List<Integer> selectedPositions = new ArrayList<>();

    private Context context;
    private Handler workHandler;
    private boolean singleDevice;
    private List<FileInfo> files = new ArrayList<>();
    private onSelectListener selectListener;
    private onSwipeListener swipeListener;
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    // downloads in progress: the files left, how many were asked and how many failed
    private final List<FileInfo> downloadQueue = new ArrayList<>();
    private int downloadTotal;
    private int downloadFailed;
    /**
     * Bound to the main looper, so downloadNext, the progress notices and the toasts run on the
     * main thread. Any message moves on to the next file, and only what == 4 counts as a failure.
     */
    private final Handler downloadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 4) {
                downloadFailed++;
            }
            downloadNext();
        }
    };

    /**
     * singleDevice true leaves the camera name out of each row's info text.
     */
    public CloudVideoAdapter(Context context, boolean singleDevice, Handler workHandler) {
        this.context = context;
        this.singleDevice = singleDevice;
        this.workHandler = workHandler;
    }

    // the list of all cameras (fragment) also reports selections through setOnSelectListener
    public CloudVideoAdapter(Context context, BaseFragment fragment, Handler workHandler, boolean singleDevice) {
        this(context, singleDevice, workHandler);
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.selectListener = listener;
    }

    public void setOnDelListener(onSwipeListener listener) {
        this.swipeListener = listener;
    }

    public void setData(List<FileInfo> list) {
        // Copies the list, so later changes to the caller's list show only after setData is called
        // again.
        files = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    /**
     * Downloads the selected videos (pictures and expired files are skipped) one after the
     * other into the cloud video folder; edit mode ends when all are done.
     */
    public void downloadFile() {
        downloadQueue.clear();
        for (int position : selectedPositions) {
            // Positions past the end of the current list are skipped. Only files with getCloud()
            // == 1, a status other than 4 (picture), syncState 0 (rows without the local mark) and
            // an OSS handle are queued.
            if (position < files.size()) {
                FileInfo f = files.get(position);
                if (f.getCloud() == 1 && f.getStatus() != 4 && f.getSyncState() == 0 && f.getOss() != null) {
                    downloadQueue.add(f);
                }
            }
        }
        downloadTotal = downloadQueue.size();
        downloadFailed = 0;
        isDownloading = true;
        // Tells the screen that downloads have begun; the 0 message in the finishing branch is its
        // counterpart.
        workHandler.sendEmptyMessage(1);
        // With nothing queued, downloadTotal is 0 and downloadNext goes straight to the finishing
        // branch, so the division by downloadTotal is never reached and the finish toast shows.
        downloadNext();
    }

    private void downloadNext() {
        if (!downloadQueue.isEmpty()) {
            FileInfo f = downloadQueue.remove(0);
            Log.d(TAG, "download " + f.getFileCloudPath());
            // Progress is the share of files done before this one: with 4 files it reports 0, 25,
            // 50 and 75, and the finishing branch then reports 100.
            CloudVideoNotifier.getInstance().OnCloudVideoDownloadState(1, (downloadTotal - downloadQueue.size() - 1) * 100 / downloadTotal);
            // The result for this file reaches downloadHandler, which calls downloadNext, so at
            // most one download runs at a time.
            f.getOss().getVideo(f, downloadHandler, 1);
            return;
        }
        isDownloading = false;
        workHandler.sendEmptyMessage(0);
        CloudVideoNotifier.getInstance().OnCloudVideoDownloadState(2, 100);
        // A single failure is enough for the failure toast, even when the other files came down.
        if (downloadFailed > 0) {
            Toast.makeText(context, R.string.download_fail, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, R.string.download_finish, Toast.LENGTH_SHORT).show();
        }
        // leaves edit mode and updates the buttons
        workHandler.sendEmptyMessage(5);
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cloud_video, parent, false);
        }
        final FileInfo f = files.get(position);
        ImageView thumb = convertView.findViewById(R.id.cloud_thumb_img);
        if (f.getThumbnailImg() != null) {
            thumb.setImageBitmap(BitmapFactory.decodeFile(f.getThumbnailImg()));
        } else {
            thumb.setImageResource(R.mipmap.camera_thumbnail);
        }
        TextView timeTv = convertView.findViewById(R.id.cloud_time_tv);
        // Falls back to the file name when no record time is known.
        timeTv.setText(f.getRecordTime() == null ? f.getFileName() : timeFormat.format(f.getRecordTime()));
        TextView infoTv = convertView.findViewById(R.id.cloud_info_tv);
        // Status 4 marks a picture, which gets a label instead of a length in seconds.
        String info = f.getStatus() == 4 ? context.getString(R.string.cloud_picture) : f.getFileTimeLength() + "s";
        if (!singleDevice) {
            // The camera is looked up in the registry on each bind; one that is not found leaves
            // the info without a name.
            DeviceInfo2 d = DeviceRegistry.findDevice(f.getUid());
            if (d != null && d.info != null) {
                info = d.info.nickName + "  " + info;
            }
        }
        infoTv.setText(info);
        convertView.findViewById(R.id.cloud_expired_tv).setVisibility(f.getCloud() == 1 ? View.GONE : View.VISIBLE);
        convertView.findViewById(R.id.cloud_local_img).setVisibility(f.getSyncState() == 1 ? View.VISIBLE : View.GONE);
        ImageView check = convertView.findViewById(R.id.cloud_check_img);
        check.setVisibility(isEditing ? View.VISIBLE : View.GONE);
        // The mark follows selectedPositions by position, so it changes only when
        // notifyDataSetChanged redraws, as toggleSelect does.
        check.setImageResource(selectedPositions.contains(position) ? R.mipmap.cloud_checked : R.mipmap.cloud_unchecked);
        View delete = convertView.findViewById(R.id.cloud_delete_tv);
        delete.setVisibility(isSwipeEnable && !isEditing ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (swipeListener != null) {
                    swipeListener.onDel(position);
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditing) {
                    toggleSelect(position, f);
                } else if (swipeListener != null) {
                    swipeListener.onItemClick(position);
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press selects even outside edit mode and then sends 6 to the screen's
                // handler; returning true consumes the press, so the click listener does not
                // toggle a second time.
                toggleSelect(position, f);
                workHandler.sendEmptyMessage(6);
                return true;
            }
        });
        return convertView;
    }

    // expired files can't be selected
    private void toggleSelect(int position, FileInfo f) {
        if (selectedPositions.contains(position)) {
            // Removes by value; remove(int) would take out the element at that index instead.
            selectedPositions.remove(Integer.valueOf(position));
        } else if (f.getCloud() == 1) {
            selectedPositions.add(position);
        }
        if (selectListener != null) {
            selectListener.onSelect(selectedPositions.size());
        }
        notifyDataSetChanged();
    }
}
