/*
 * Sets up the support screen: onCreate asks the server for the desk token using the stored login
 * token, and either callback then calls showParts. showParts adds both ticket fragments once, with
 * the list hidden; the two tabs switch them through showTicket and showList. Until the response
 * arrives no fragment exists, so those switch methods do nothing.
 */
package cn.sylato.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.sylato.bean.json.UserAuthBean;
import cn.sylato.fragment.TicketFragment;
import cn.sylato.fragment.TicketListFragment;
import cn.sylato.soliom.R;
import cn.sylato.util.ActivityHelper;
import cn.sylato.util.SharedPreferencesMaganger;

import com.api.HttpApi;
import com.cysatec.dialog.DialogHelper;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

/**
 * Support: a new ticket (TicketFragment) and the account's tickets (listFragment). The desk's
 * token is fetched first; both parts read it from the preferences.
 */
public class ContactActivity extends FragmentActivity implements View.OnClickListener {
    // the support desk's ids for this app's tickets and their extra fields
    public static final String Kefu_Companyid = "soliomplus";
    public static final String Kefu_typeid = "camera";
    public static final String Kefu_fieldid_uid = "uid";
    public static final String Kefu_fieldid_light = "light";

    public TicketFragment ticketFragment;
    public TicketListFragment listFragment;
    private ActivityHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        helper = new ActivityHelper(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.my_contact);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.ticket_new_tv).setOnClickListener(this);
        findViewById(R.id.ticket_list_tv).setOnClickListener(this);
        UserAuthBean bean = new UserAuthBean();
        // The login token stored as TOKEN authorises the desk-token request.
        bean.setToken(helper.getConfig("TOKEN"));
        // Success and failure both go on to showParts, so the ticket screens appear even without a
        // new desk token.
        HttpApi.getInstance().getSobotToken(this, bean, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("kai..", "getSobotToken response:" + response);
                JSONObject data = response.optJSONObject("data");
                // A missing code reads as -1 and falls to the generic error; only code 0 with a
                // data object stores the token.
                if (response.optInt("code", -1) == 0 && data != null) {
                    SharedPreferencesMaganger.setSobotToken(ContactActivity.this, data.optString("token"));
                } else if (response.optInt("code", -1) == 10004) {
                    DialogHelper.getInstance().showTokenInvalidDialog(ContactActivity.this);
                } else {
                    HttpApi.showErrorCode(ContactActivity.this, response.optInt("code", -1));
                }
                showParts();
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                helper.showMessage(R.string.request_error);
                showParts();
            }
        });
    }

    // adds both parts, the new ticket shown
    private void showParts() {
        // Nothing is added once the activity is finishing or the parts exist; both fragments are
        // set together, so ticketFragment alone marks them.
        if (isFinishing() || ticketFragment != null) {
            return;
        }
        ticketFragment = new TicketFragment();
        listFragment = new TicketListFragment();
        // commitNow applies the transaction at once, so showTicket and showList can hide and show
        // the fragments right after.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.contact_content, ticketFragment)
                .add(R.id.contact_content, listFragment)
                .hide(listFragment)
                .commitNow();
    }

    public void showTicket() {
        // ticketFragment being set implies listFragment is set too, so the hide call has its
        // fragment.
        if (ticketFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(listFragment).show(ticketFragment).commitNow();
        }
    }

    public void showList() {
        if (listFragment != null) {
            // The same holds the other way round: the check on listFragment covers ticketFragment.
            getSupportFragmentManager().beginTransaction().hide(ticketFragment).show(listFragment).commitNow();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.ticket_new_tv:
                showTicket();
                break;
            case R.id.ticket_list_tv:
                showList();
                break;
            default:
                break;
        }
    }
}
