/*
 * Shows one row per camera with its name and whether its face service is open. setData copies the
 * given list and redraws, and getView reads that copy by position and reuses recycled rows.
 */
package cn.sylato.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sylato.bean.json.DeviceServiceJsonBean;
import cn.sylato.soliom.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The cameras that can recognise faces, each with the state of its face service.
 */
public class FaceDeviceListAdapter extends BaseAdapter {
    private Context context;
    private List<DeviceServiceJsonBean.Data.SList> devices = new ArrayList<>();

    public FaceDeviceListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<DeviceServiceJsonBean.Data.SList> devices) {
        // Because of the copy, later changes to the caller's list do not show until setData is
        // called again.
        this.devices = new ArrayList<>(devices);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_face_device, parent, false);
        }
        // Both text fields are set on every call, because a recycled row still holds the previous
        // camera's text.
        DeviceServiceJsonBean.Data.SList device = devices.get(position);
        ((TextView) convertView.findViewById(R.id.face_device_name_tv)).setText(device.getName());
        // A missing service block and a missing face entry both count as closed. Open needs a face
        // entry whose service_start is set, whatever its value.
        DeviceServiceJsonBean.Data.SList.Item face = device.getService() == null ? null : device.getService().getFaceID();
        boolean open = face != null && face.getService_start() != null;
        ((TextView) convertView.findViewById(R.id.face_service_tv)).setText(open ? R.string.face_service_open : R.string.face_service_closed);
        return convertView;
    }
}
