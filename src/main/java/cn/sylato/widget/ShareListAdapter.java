/*
 * Lists the accounts a camera is shared with, showing each account's name, its role and share
 * state, and a cancel button. setData swaps in a new list (null becomes empty) and redraws.
 * getView fills each row again on every draw, because rows are recycled.
 */
package cn.sylato.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sylato.bean.json.ShareJsonBean;
import cn.sylato.soliom.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The users a camera is shared with. Each row's cancel button carries its position as tag and
 * goes to the listener given.
 */
public class ShareListAdapter extends BaseAdapter {
    private Context context;
    private View.OnClickListener unshareListener;
    private List<ShareJsonBean.ShareDeviceUser.Result.Data> users = new ArrayList<>();

    public ShareListAdapter(Context context, View.OnClickListener unshareListener) {
        this.context = context;
        this.unshareListener = unshareListener;
    }

    public void setData(List<ShareJsonBean.ShareDeviceUser.Result.Data> users) {
        // A null list is turned into an empty one, so getCount and getView never see null.
        this.users = users == null ? new ArrayList<ShareJsonBean.ShareDeviceUser.Result.Data>() : users;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the share's own id, not the row position.
        return users.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_share_user, parent, false);
        }
        ShareJsonBean.ShareDeviceUser.Result.Data user = users.get(position);
        ((TextView) convertView.findViewById(R.id.share_user_tv)).setText(user.getTo_user_account());
        // Status 1 reads as accepted; any other value reads as waiting.
        String state = context.getString(user.getStatus() == 1 ? R.string.share_state_accepted : R.string.share_state_waiting);
        // A non-empty role name goes in front, so a role "Viewer" on an accepted share shows
        // "Viewer, " followed by the accepted text.
        if (user.getRole_name() != null && !user.getRole_name().isEmpty()) {
            state = user.getRole_name() + ", " + state;
        }
        ((TextView) convertView.findViewById(R.id.share_state_tv)).setText(state);
        View cancel = convertView.findViewById(R.id.share_cancel_btn);
        // The tag is set on every draw because a recycled row may still carry another position.
        cancel.setTag(position);
        cancel.setOnClickListener(unshareListener);
        return convertView;
    }
}
