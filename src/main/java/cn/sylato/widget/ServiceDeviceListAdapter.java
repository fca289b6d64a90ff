/*
 * Shows each camera's name and the state of its cloud service. setData copies the list and
 * redraws, and getView reads that copy by position and builds the state text from the camera's
 * ucloud entry.
 */
package cn.sylato.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sylato.bean.json.DeviceServiceJsonBean.Data.SList;
import cn.sylato.soliom.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the cloud service list: each camera with its cloud service and when it ends.
 */
public class ServiceDeviceListAdapter extends BaseAdapter {
    private Context context;
    private List<SList> list = new ArrayList<>();

    public ServiceDeviceListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<SList> data) {
        // data must not be null, because the ArrayList copy needs a collection. After the copy,
        // changes to the caller's list stay out of the rows until setData is called again.
        list = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_service_device, parent, false);
        }
        SList s = list.get(position);
        ((TextView) convertView.findViewById(R.id.service_device_name_tv)).setText(s.getName());
        TextView stateTv = convertView.findViewById(R.id.service_device_state_tv);
        // A missing service block, a missing ucloud entry and a ucloud entry without service_ident
        // all read as not opened.
        SList.Item cloud = s.getService() == null ? null : s.getService().getUcloud();
        if (cloud == null || cloud.getService_ident() == null) {
            stateTv.setText(R.string.my_cloud_not_open);
        } else {
            // Otherwise the service name and the end are put into the format string in that order,
            // as given, without parsing the end value.
            stateTv.setText(context.getString(R.string.my_cloud_service_end, cloud.getService_name(), cloud.getService_end()));
        }
        return convertView;
    }
}
