/*
 * Shows a share's permissions as check boxes and tracks the checked permission keys in a set kept
 * apart from the list. setPermissionState replaces that set from a comma list, and the check boxes
 * add and remove keys as the user taps them. getPermission reads the set back, filtered through
 * the current list. setData swaps only the list, so checks made before it survive for any key that
 * still appears.
 */
package cn.sylato.widget;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.sylato.bean.json.ShareJsonBean;
import cn.sylato.soliom.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The permissions a share can grant, each with a check box. setPermissionState checks those of
 * a comma list; getPermission returns the checked keys in list order.
 */
public class PermissionListAdapter extends BaseAdapter {
    private Context context;
    private List<ShareJsonBean.SharePermission.Result.Data> permissions = new ArrayList<>();
    private Set<String> checked = new HashSet<>();

    public PermissionListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<ShareJsonBean.SharePermission.Result.Data> permissions, String uid) {
        Log.d("dev..", "permissions of " + uid + ":" + (permissions == null ? 0 : permissions.size()));
        // The given list itself is kept, not copied. A null list becomes an empty one, so getCount
        // returns 0.
        this.permissions = permissions == null ? new ArrayList<ShareJsonBean.SharePermission.Result.Data>() : permissions;
        notifyDataSetChanged();
    }

    public void setPermissionState(String permission) {
        checked.clear();
        if (permission != null) {
            // Entries are trimmed and blanks are dropped. For example, "a, ,b " gives the keys a
            // and b, and a repeated key is kept once.
            for (String p : permission.split(",")) {
                if (!p.trim().isEmpty()) {
                    checked.add(p.trim());
                }
            }
        }
        notifyDataSetChanged();
    }

    public List<String> getPermission() {
        List<String> list = new ArrayList<>();
        for (ShareJsonBean.SharePermission.Result.Data p : permissions) {
            // Keys in the set that match no listed permission are left out. The result follows
            // list order, not the order in which keys were checked.
            if (checked.contains(p.getPermission())) {
                list.add(p.getPermission());
            }
        }
        return list;
    }

    @Override
    public int getCount() {
        return permissions.size();
    }

    @Override
    public Object getItem(int position) {
        return permissions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_permission, parent, false);
        }
        final ShareJsonBean.SharePermission.Result.Data p = permissions.get(position);
        CheckBox cb = (CheckBox) convertView;
        // The old listener is removed before setChecked. Otherwise a recycled box would fire the
        // previous row's listener and add or remove that row's key.
        cb.setOnCheckedChangeListener(null);
        cb.setText(p.getName());
        cb.setChecked(checked.contains(p.getPermission()));
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (isChecked) {
                    checked.add(p.getPermission());
                } else {
                    checked.remove(p.getPermission());
                }
            }
        });
        return convertView;
    }
}
