/*
 * Shows the account's support tickets as one text row each. onCreateView wires a ListView, with an
 * empty view, to an ArrayAdapter over rows. loadView then asks HttpApi for the list using the
 * token from SharedPreferencesMaganger.getSobotToken and the USER_UUID config value. The success
 * callback parses the JSON with Gson and, when ret_code is "000000", refills rows and notifies the
 * adapter; any other code shows a message that ends with that code. loadView is public, so a
 * caller can fetch the list again.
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

import cn.sylato.base.BaseFragment;
import cn.sylato.bean.json.sobot.TicketBean;
import cn.sylato.soliom.R;
import cn.sylato.util.SharedPreferencesMaganger;

import com.api.HttpApi;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's support tickets, newest first (ContactActivity's list).
 */
public class TicketListFragment extends BaseFragment {
    private View rootView;
    private ListView listView;
    /**
     * rows is the adapter's backing list, passed to ArrayAdapter, so editing it and then calling
     * notifyDataSetChanged updates the view; being final keeps that link in place.
     */
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ticket_list, container, false);
        listView = rootView.findViewById(R.id.ticket_lv);
        // With the empty view set, the ListView shows ticket_empty_tv by itself whenever rows is
        // empty.
        listView.setEmptyView(rootView.findViewById(R.id.ticket_empty_tv));
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        loadView();
        return rootView;
    }

    // fetches the tickets again
    public void loadView() {
        // Skips the request while detached, since both the request and the preference lookup need
        // an activity.
        if (getActivity() == null) {
            return;
        }
        HttpApi.getInstance().getTicketList(getActivity(), SharedPreferencesMaganger.getSobotToken(getActivity()),
                getHelper().getConfig("USER_UUID"), new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        Log.d("kai..", "getTicketList response:" + response);
                        // The reply can arrive after the fragment is detached, and it is then
                        // ignored, because getString and getHelper need an attached fragment.
                        if (getActivity() == null) {
                            return;
                        }
                        TicketBean.ListResp resp = new Gson().fromJson(response.toString(), TicketBean.ListResp.class);
                        // Putting the constant first means a missing (null) ret_code counts as a
                        // failure instead of throwing; the message is the failure text with the
                        // returned code appended.
                        if (!"000000".equals(resp.getRet_code())) {
                            getHelper().showMessage(getString(R.string.kefu_list_failed) + resp.getRet_code());
                            return;
                        }
                        // Rows are replaced only on success, so a failed reload keeps the previous
                        // list on screen.
                        rows.clear();
                        if (resp.getItems() != null) {
                            for (TicketBean t : resp.getItems()) {
                                // Each row is create_time and the title joined by two spaces, in
                                // the order the reply lists them.
                                rows.add(t.getCreate_time() + "  " + t.getTicket_title());
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Throwable e, JSONObject errorResponse) {
                        // The same detach guard as the success path, since showing the message
                        // needs an attached fragment.
                        if (getActivity() != null) {
                            getHelper().showMessage(R.string.request_error);
                        }
                    }
                });
    }
}
