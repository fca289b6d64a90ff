/*
 * Shows friends as groups and, under each friend, the cameras shared with that friend as children,
 * with state text and action buttons. setData copies the list, and devices() supplies each group's
 * children, turning a missing list into an empty one so that counts and lookups agree. The group
 * and child views pick which buttons to show from the status fields. They wire each button to an
 * onSwipeListener method with the friend's or the device's identifiers, and they pass a tap on the
 * expand area to the listener instead of expanding the group here.
 */
package cn.sylato.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.sylato.bean.json.FriendJsonBean;
import cn.sylato.soliom.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The friends (groups) and the cameras shared between the account and each friend (children).
 * A friend's request can be accepted (action "2") or refused ("3"), a friend deleted; a camera
 * shared out has its permissions and can be taken back, one shared in waits for an answer
 * (1 accept, 2 refuse). Every action goes to the onSwipeListener.
 */
public class FriendExpandListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<FriendJsonBean.Friend> friends = new ArrayList<>();
    private onSwipeListener listener;

    public interface onSwipeListener {
        void onCancel(String account, String uid);

        void onVerifyShare(String uuid, int type);

        void onExpand(int groupPosition);

        void onDel(int groupPosition);

        void onVerifyFriend(String action, int id);

        void onPer(int id, String uid);
    }

    public FriendExpandListAdapter(Context context) {
        this.context = context;
    }

    public void setOnDelListener(onSwipeListener listener) {
        this.listener = listener;
    }

    public void setData(List<FriendJsonBean.Friend> friends) {
        // The copy covers only the list of friends; each friend's device list is still the one
        // inside the given objects.
        this.friends = new ArrayList<>(friends);
        notifyDataSetChanged();
    }

    // a position past the last group has no cameras
    private List<FriendJsonBean.Device> devices(int groupPosition) {
        if (groupPosition >= friends.size()) {
            return new ArrayList<>();
        }
        List<FriendJsonBean.Device> list = friends.get(groupPosition).getDevices();
        // A friend with no devices field gets zero children instead of a null pointer in
        // getChildrenCount and getChild.
        return list == null ? new ArrayList<FriendJsonBean.Device>() : list;
    }

    @Override
    public int getGroupCount() {
        return friends.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return devices(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return friends.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return devices(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions and hasStableIds returns false, so the list does not try to keep rows
        // matched to items across setData calls.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_friend_group, parent, false);
        }
        final FriendJsonBean.Friend friend = friends.get(groupPosition);
        ((TextView) convertView.findViewById(R.id.friend_account_tv)).setText(friend.getFriend_account());
        TextView stateTv = convertView.findViewById(R.id.friend_state_tv);
        // status 0: the friend asks this account, 2: this account asked the friend
        stateTv.setText(friend.getStatus() == 0 ? R.string.friend_state_asking
                : friend.getStatus() == 2 ? R.string.friend_state_sent : R.string.friend_state_friends);
        // Accept and refuse appear together only for an incoming request (status 0), and delete
        // appears in every other case, so a row always shows exactly one of the two button sets.
        int asking = friend.getStatus() == 0 ? View.VISIBLE : View.GONE;
        convertView.findViewById(R.id.friend_accept_btn).setVisibility(asking);
        convertView.findViewById(R.id.friend_refuse_btn).setVisibility(asking);
        convertView.findViewById(R.id.friend_del_btn).setVisibility(friend.getStatus() == 0 ? View.GONE : View.VISIBLE);
        // Handlers are replaced on every bind and capture this row's friend and position, so a
        // recycled view never acts on the friend it showed before. "2" accepts the request and "3"
        // refuses it, each sent with the friend's id.
        convertView.findViewById(R.id.friend_accept_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onVerifyFriend("2", friend.getId());
            }
        });
        convertView.findViewById(R.id.friend_refuse_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onVerifyFriend("3", friend.getId());
            }
        });
        convertView.findViewById(R.id.friend_del_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDel(groupPosition);
            }
        });
        // A tap on the expand area only calls onExpand with the group position; this adapter
        // itself does not expand or collapse the group.
        convertView.findViewById(R.id.friend_expand_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onExpand(groupPosition);
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_friend_device, parent, false);
        }
        // The friend's account is read here so that taking back a share can name both the friend
        // and the camera.
        final String account = friends.get(groupPosition).getFriend_account();
        final FriendJsonBean.Device device = devices(groupPosition).get(childPosition);
        ((TextView) convertView.findViewById(R.id.share_device_tv)).setText(device.getName());
        // For example, a camera shared out and still waiting reads as the share-out text, then a
        // comma, then the waiting text. Once its status is non-zero, only the first part shows.
        String state = context.getString(device.isShare_out() ? R.string.friend_share_out : R.string.friend_share_in);
        if (device.getStatus() == 0) {
            state += ", " + context.getString(R.string.friend_share_waiting);
        }
        ((TextView) convertView.findViewById(R.id.share_state_tv)).setText(state);
        // Shared-out cameras get the permission and cancel buttons. Shared-in cameras get accept
        // and refuse only while their status is 0, so an accepted incoming share shows no buttons.
        int out = device.isShare_out() ? View.VISIBLE : View.GONE;
        int answer = !device.isShare_out() && device.getStatus() == 0 ? View.VISIBLE : View.GONE;
        convertView.findViewById(R.id.share_per_btn).setVisibility(out);
        convertView.findViewById(R.id.share_cancel_btn).setVisibility(out);
        convertView.findViewById(R.id.share_accept_btn).setVisibility(answer);
        convertView.findViewById(R.id.share_refuse_btn).setVisibility(answer);
        convertView.findViewById(R.id.share_per_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPer(device.getId(), device.getDevice_uid());
            }
        });
        convertView.findViewById(R.id.share_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel(account, device.getDevice_uid());
            }
        });
        // Accept sends 1 and refuse sends 2 with the share's uuid, which is a different code set
        // from the friend request's "2" and "3".
        convertView.findViewById(R.id.share_accept_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onVerifyShare(device.getUuid(), 1);
            }
        });
        convertView.findViewById(R.id.share_refuse_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onVerifyShare(device.getUuid(), 2);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable, so the list does not act on a tap on a camera row; only the
        // row's buttons do.
        return false;
    }
}
