/*
 * Feeds an ExpandableListView with relay boxes as groups and each box's bells as children, reading
 * both from the DeviceInfo2 list the screen hands to setData. Group rows offer setting and delete.
 * Bell rows show online, offline or an error mark, with a delete button, and a bell whose name is
 * null becomes the add row. Each button only forwards a position to the onSwipeListener given to
 * setOnDelListener, so the screen does the work and then redraws through setData or
 * notifyDataSetChanged.
 */
package cn.sylato.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.sylato.bean.BoxBell;
import cn.sylato.soliom.R;

import com.cysatec.DeviceInfo2;

import java.util.ArrayList;
import java.util.List;

/**
 * Relay boxes (groups) and their bells (children) for BoxListActivity. The last child of a box
 * with room left is the row that adds a bell (null name).
 */
public class BoxListAdapter extends BaseExpandableListAdapter {

    /**
     * What the rows' buttons ask of the screen.
     */
    public interface onSwipeListener {
        /**
         * Receives only the bell's child position; the box the row belongs to is not passed.
         */
        void onDel(int position);

        void onExpand(int position);

        /**
         * repeater is the box's group position and position the bell's child position; sent when a
         * bell in an error state is tapped.
         */
        void onTip(int repeater, int position);

        void onDelBox(int position);

        void onSetting(int position);
    }

    private final Context context;
    /**
     * Starts empty so getGroupCount and getChildrenCount can answer before setData is first
     * called.
     */
    private List<DeviceInfo2> boxes = new ArrayList<>();
    private onSwipeListener listener;

    public BoxListAdapter(Context context) {
        this.context = context;
    }

    // the list itself is kept (the screen's tempDevices), so the rows follow it
    public void setData(List<DeviceInfo2> boxes) {
        this.boxes = boxes;
        notifyDataSetChanged();
    }

    public void setOnDelListener(onSwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getGroupCount() {
        return boxes.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // a group may be expanded before the screen hands its list over
        return groupPosition < boxes.size() ? boxes.get(groupPosition).bells.size() : 0;
    }

    @Override
    public DeviceInfo2 getGroup(int groupPosition) {
        return boxes.get(groupPosition);
    }

    @Override
    public BoxBell getChild(int groupPosition, int childPosition) {
        return boxes.get(groupPosition).bells.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions double as ids; they shift when a box or bell is removed, which is why
        // hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_box_group, parent, false);
        }
        DeviceInfo2 box = getGroup(groupPosition);
        ((TextView) convertView.findViewById(R.id.box_name_tv)).setText(box.info.nickName);
        // Listeners are bound on every call because a recycled row would otherwise still report
        // the position of the box it last showed.
        convertView.findViewById(R.id.box_setting_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSetting(groupPosition);
                }
            }
        });
        convertView.findViewById(R.id.box_delete_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelBox(groupPosition);
                }
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_box_bell, parent, false);
        }
        BoxBell bell = getChild(groupPosition, childPosition);
        TextView nameTv = convertView.findViewById(R.id.bell_name_tv);
        TextView stateTv = convertView.findViewById(R.id.bell_state_tv);
        View deleteTv = convertView.findViewById(R.id.bell_delete_tv);
        if (bell.bellName == null) {
            // the row that adds a bell
            nameTv.setText(R.string.box_add_bell);
            stateTv.setText("");
            // Clearing matters on a recycled row that last showed a bell in an error state, whose
            // tap would otherwise still open that bell's tip.
            stateTv.setOnClickListener(null);
            // Hidden here and made visible again for bell rows, since a recycled row can move
            // between the add row and a bell row.
            deleteTv.setVisibility(View.GONE);
            return convertView;
        }
        nameTv.setText(bell.bellName);
        deleteTv.setVisibility(View.VISIBLE);
        // Worked case: state 1 shows online, 0 shows offline, and any other value, such as 2,
        // shows "!" and sends the tip request.
        if (bell.state == 0 || bell.state == 1) {
            stateTv.setText(bell.state == 1 ? R.string.box_bell_online : R.string.box_bell_offline);
            stateTv.setOnClickListener(null);
        } else {
            // an error state: the tip tells what it means
            stateTv.setText("!");
            stateTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTip(groupPosition, childPosition);
                    }
                }
            });
        }
        deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDel(childPosition);
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // True lets the list's child-click listener fire for bell rows and for the add row alike.
        return true;
    }
}
