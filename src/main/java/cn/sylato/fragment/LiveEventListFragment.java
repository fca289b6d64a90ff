/*
 * Shows the event list of one camera. onCreateView builds a plain string list, then asks HttpApi
 * for the events using the saved TOKEN and the "uid" argument. The success callback parses the
 * body with Gson, publishes the events in the static UbiaApplication.EventList, and rebuilds the
 * rows as time plus event type, showing the empty view when there are none. A failed request is
 * only logged, so the list keeps what it showed before.
 */
package cn.sylato.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.sylato.UbiaApplication;
import cn.sylato.base.BaseFragment;
import cn.sylato.bean.EventResult;
import cn.sylato.bean.json.EventListJsonBean;
import cn.sylato.soliom.R;

import com.api.HttpApi;
import com.cysatec.dialog.DialogHelper;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

/**
 * The events of one camera (the "uid" argument), newest first: time and alarm type.
 */
public class LiveEventListFragment extends BaseFragment {
    private static final String TAG = "guo..EventList";
    private View emptyTv;
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_live_event_list, container, false);
        emptyTv = layout.findViewById(R.id.event_empty_tv);
        // The adapter starts empty and is filled only by the request callback, so the list stays
        // blank until the reply arrives.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) layout.findViewById(R.id.event_lv)).setAdapter(adapter);
        // The fragment needs arguments holding a "uid" string before it is shown, since
        // getArguments() is read directly here.
        loadEvents(getArguments().getString("uid"));
        return layout;
    }

    private void loadEvents(String uid) {
        EventListJsonBean bean = new EventListJsonBean();
        bean.setToken(getHelper().getConfig("TOKEN"));
        bean.setDevice_uid(uid);
        HttpApi.getInstance().getEventList(getActivity(), bean, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The reply can arrive after the fragment is detached; getActivity() is then null
                // and the reply is dropped, because getString and the dialog need an activity.
                if (getActivity() == null) {
                    return;
                }
                EventListJsonBean.Result result = new Gson().fromJson(new String(responseBody), EventListJsonBean.Result.class);
                // Code 10004 stops here with the token-invalid dialog and leaves the list and
                // EventList untouched.
                if (result.getCode() == 10004) {
                    DialogHelper.getInstance().showTokenInvalidDialog(getActivity());
                    return;
                }
                // A reply without data or without a list becomes an empty list, so EventList is
                // never null after a successful reply and the empty view appears.
                List<EventResult> events = result.getData() == null || result.getData().getList() == null
                        ? new ArrayList<EventResult>() : result.getData().getList();
                // The list is shared as it is rather than copied, so EventList and the parsed
                // result refer to the same object.
                UbiaApplication.EventList = events;
                // Event times are seconds; multiplying by 1000L in long arithmetic gives Date's
                // milliseconds, e.g. 1500000000 becomes 1500000000000 without int overflow.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                // Clearing first makes each reply replace the rows instead of appending to them.
                adapter.clear();
                for (EventResult e : events) {
                    // Each row is the formatted time, two spaces, then the cloud_event_type string
                    // filled with the event's type.
                    adapter.add(format.format(new Date(e.getEvent_time() * 1000L)) + "  " + getString(R.string.cloud_event_type, e.getType()));
                }
                emptyTv.setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.d(TAG, "getEventList failed, status=" + statusCode);
            }
        });
    }
}
