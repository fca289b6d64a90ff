/*
 * Shows each friend's account as one text row, in the order given, for choosing whom to share a
 * camera with. setData copies the list and redraws, and getItem returns the friend at a position
 * so that a click handler can take the friend object from there.
 */
package cn.sylato.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.sylato.bean.json.FriendJsonBean;
import cn.sylato.soliom.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The friends' accounts, in the order given, to pick one to share a camera with.
 */
public class FriendListAdapter extends BaseAdapter {
    private Context context;
    private List<FriendJsonBean.Friend> friends = new ArrayList<>();

    public FriendListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<FriendJsonBean.Friend> friends) {
        this.friends = new ArrayList<>(friends);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_friend, parent, false);
        }
        ((TextView) convertView).setText(friends.get(position).getFriend_account());
        return convertView;
    }
}
