/*
 * Loads one camera's orders on open and lists them. onCreate shows the wait dialog and asks
 * PayApiClient for the history with the token and the "uid" extra, passing historyHandler. The
 * handler closes the dialog on any message, fills the list on the history message and shows the
 * server's message on failure. The adapter reads the orders field directly, so replacing that
 * field and notifying is enough to refresh.
 */
package cn.sylato.activity.my.cloudservice.pay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.sylato.base.BaseActivity;
import cn.sylato.soliom.R;

import com.service.pay.PayApiClient;
import com.service.pay.json.order.OrderList;

import java.util.ArrayList;
import java.util.List;

/**
 * The service orders of one camera ("uid" extra), newest first, paid or not.
 */
public class PayHistoryActivity extends BaseActivity {
    private ListView historyLv;
    private TextView emptyTv;
    private List<OrderList.Item> orders = new ArrayList<>();
    /**
     * Each row shows the service and product names, then the creation time, the amount in dollars
     * and paid or unpaid. Status 1 counts as paid; any other value counts as unpaid.
     */
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row view passed back by the list is reused; a new one is inflated only when none
            // is given.
            if (convertView == null) {
                convertView = LayoutInflater.from(PayHistoryActivity.this).inflate(R.layout.item_pay_history, parent, false);
            }
            OrderList.Item o = orders.get(position);
            ((TextView) convertView.findViewById(R.id.history_name_tv)).setText(o.getService_name() + " " + o.getProduct_name());
            String state = getString(o.getStatus() == 1 ? R.string.my_cloud_order_paid : R.string.my_cloud_order_unpaid);
            ((TextView) convertView.findViewById(R.id.history_info_tv)).setText(o.getCreate_time() + "  $" + o.getAmount_usd() + "  " + state);
            return convertView;
        }
    };

    /**
     * Created during activity construction on the main thread, so its messages are handled there
     * and may touch the views.
     */
    private final Handler historyHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            dismissWaitDialog();
            if (msg.what == PayServiceActivity.HANDLER_HISTORY) {
                OrderList list = (OrderList) msg.getData().getSerializable("history");
                // A null data list becomes an empty one, so the count and the empty note still
                // work.
                orders = list.getData() == null ? new ArrayList<OrderList.Item>() : list.getData();
                adapter.notifyDataSetChanged();
                emptyTv.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
            } else if (msg.what == PayServiceActivity.HANDLER_FAIL) {
                getHelper().showMessage(msg.getData().getString("msg"));
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pay_history);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.my_cloud_pay_record));
        historyLv = findViewById(R.id.pay_history_lv);
        emptyTv = findViewById(R.id.pay_history_empty_tv);
        historyLv.setAdapter(adapter);
        showWaitDialog();
        PayApiClient.getInstance(this).getPayHistory(getHelper().getConfig("TOKEN"), getIntent().getStringExtra("uid"), historyHandler);
    }
}
