/*
 * Safety screen whose remove row opens the account removal screen with request 99. When that
 * screen returns RESULT_OK, this one returns RESULT_OK and closes, passing the removal back to the
 * account page.
 */
package cn.sylato.activity.my.account;

import android.content.Intent;
import android.os.Bundle;

import butterknife.OnClick;

import cn.sylato.base.BaseActivity;
import cn.sylato.soliom.R;

public class MyAccountActivitySafe extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_account_safe);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.account_center));
    }
    @OnClick(R.id.remove_rl)
    public void gotoRemove(){
        startActivityForResult(new Intent(this, MyAccountActivityRemove.class), 99);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or a cancelled result leaves this screen open.
        if(resultCode == RESULT_OK && requestCode == 99){
            setResult(RESULT_OK);
            finish();
        }
    }
}
