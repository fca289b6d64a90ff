/*
 * Lists cameras by nickname for the cloud list's camera picker. setData copies the given list, so
 * the rows change only when setData is called again, and getItem returns the DeviceInfo2 at a
 * position.
 */
package cn.sylato.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sylato.soliom.R;

import com.cysatec.DeviceInfo2;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the camera picker of the cloud list: the cameras' names.
 */
public class DeviceSelAdapter extends BaseAdapter {
    private Context context;
    private List<DeviceInfo2> devices = new ArrayList<>();

    public DeviceSelAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<DeviceInfo2> list) {
        devices = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device_sel, parent, false);
        }
        // Reads d.info directly, so every camera passed to setData needs its info set.
        DeviceInfo2 d = devices.get(position);
        ((TextView) convertView.findViewById(R.id.device_sel_name_tv)).setText(d.info.nickName);
        return convertView;
    }
}
