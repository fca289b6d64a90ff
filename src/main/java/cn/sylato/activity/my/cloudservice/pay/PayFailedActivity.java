/*
 * Shows that a payment failed. On creation it reports result -1 to the shared PayCallbackManager,
 * and either button then closes the screen.
 */
package cn.sylato.activity.my.cloudservice.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;

import cn.sylato.base.BaseActivity;
import cn.sylato.soliom.R;

import com.cysatec.event.PayCallbackManager;

public class PayFailedActivity extends BaseActivity {

    @BindView(R.id.back_btn)
    public Button backBtn;
    @BindView(R.id.continue_btn)
    public Button contiuneBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pay_failed);
        super.onCreate(savedInstanceState);
        // The report is made from onCreate, so each time the activity is recreated the failure is
        // reported again.
        PayCallbackManager.getInstance().payResultCallback(-1);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayFailedActivity.this.finish();
            }
        });
        // The continue button does the same as back and just finishes this screen.
        contiuneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayFailedActivity.this.finish();
            }
        });
    }
}
