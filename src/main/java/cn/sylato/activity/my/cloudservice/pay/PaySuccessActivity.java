package cn.sylato.activity.my.cloudservice.pay;

import android.os.Bundle;
import android.view.View;

import cn.sylato.base.BaseActivity;
import cn.sylato.soliom.R;

import com.cysatec.event.PayCallbackManager;

/**
 * Shown after a payment went through. Both buttons close the screen and tell the pay screen
 * that the purchase is complete.
 */
public class PaySuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pay_success);
        super.onCreate(savedInstanceState);
        PayCallbackManager.getInstance().payResultCallback(0);

        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayCallbackManager.getInstance().payCompleteCallback();
                finish();
            }
        };
        findViewById(R.id.back_btn).setOnClickListener(close);
        findViewById(R.id.continue_btn).setOnClickListener(close);
    }
}
