/*
 * Shows the screen reached after a camera search fails. In 4G mode it shows a SIM tip. Otherwise
 * it adds a tappable link to a web help page under the existing text. Buttons can close the
 * screen, open the contact screen, or start a QR scan. A valid scan result is split into
 * colon-separated fields and passed to the APN info screen, which replaces this one.
 */
package cn.sylato.activity.adddevice;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sylato.activity.ContactActivity;
import cn.sylato.activity.WebActivity;
import cn.sylato.activity.adddevice.apn.ApnInfoActivity;
import cn.sylato.base.BaseActivity;
import cn.sylato.soliom.R;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.StringUtils;

public class AddCameraSearchFailActivity extends BaseActivity implements
        View.OnClickListener

{

    private TextView title;
    private ImageView back;
    private SpannableString spanStringHref,spanStringText;
    private TextView contentTv;
    private boolean is4G;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers with the app-wide activity stack before the layout is set.
        ActivityManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_add_search_fail);
        super.onCreate(savedInstanceState);
        contentTv=findViewById(R.id.content_text);
        // Defaults to false when the extra is absent, as when AddCameraWifiActivity opens this
        // screen from its more button.
        is4G=getIntent().getBooleanExtra("is4G",false);
        findViewById(R.id.btnNo).setOnClickListener(this);
        findViewById(R.id.btnNo2).setOnClickListener(this);
        findViewById(R.id.btnapn).setOnClickListener(this);

        setTitle(getString(R.string.add_sonic_setupwifi_connecting));
        findViewById(R.id.btnChat).setOnClickListener(this);
        findViewById(R.id.btnChat2).setOnClickListener(this);
        setTitle(getString(R.string.add_sonic_setupwifi_connecting));
        // 4G mode swaps the Wi-Fi panel for the SIM panel and skips the help link.
        if(is4G){

            contentTv.setText(R.string.add_4g_tip_note);
            // Extra spacing 0 with multiplier 2 gives double line spacing.
            contentTv.setLineSpacing(0,2);
            findViewById(R.id.wifi_ll).setVisibility(View.GONE);
            findViewById(R.id.sim_ll).setVisibility(View.VISIBLE);
        }else{
            initText();
        }

    }

    private void initText() {
        // The span covers the whole string (0 to length), so every character of the link text is
        // tappable, drawn blue and underlined.
        spanStringHref = new SpannableString(getString(R.string.add_wifi_fail_web));
        spanStringHref.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                //点击事件执行的方法
                showTermService();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                //设置文字的颜色
                ds.setColor(Color.BLUE);
                //显示下划线
                ds.setUnderlineText(true);
            }
        }, 0, spanStringHref.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Appends rather than replacing, so the layout's own text stays and the link follows it.
        contentTv.append(spanStringHref);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
    }
    /**
     * Opens the in-app web view on the pairing help URL, titled like this screen.
     */
    public void showTermService() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("url", getString(R.string.pairing_url));
        intent.putExtra("title",getString(R.string.add_sonic_setupwifi_connecting));
        startActivity(intent);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNo:
            case R.id.btnNo2:
                finish();

                break;
            case R.id.btnapn:
                // Starts the scanner in 4G mode; request code 100 is the one onActivityResult
                // checks.
                Intent i = new Intent();
                i.setClass(getApplicationContext(), CaptureActivity.class);
                i.putExtra("is4G", true);
                startActivityForResult(i, 100);

                break;
            case R.id.btnChat:
            case R.id.btnChat2:
                Intent intent = new Intent(this, ContactActivity.class);
                // Tells the contact screen it was opened after a failed setup.
                intent.putExtra("isSetupFail", true);
                startActivity(intent);
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request 100 that carry data are parsed; anything else is ignored.
        if (data != null && requestCode == 100) {
            String scanResult_str = "";
            Log.e("qrscan", "finished");
            scanResult_str = data.getStringExtra("SCAN_RESULT");
            String[] scanResult = null;
            // If the scanner did not set SCAN_RESULT, falls back to a "result" string in the
            // extras.
            if (scanResult_str == null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    scanResult_str = bundle.getString("result");
                }
            }

            if (scanResult_str != null) {
                // Spaces and line breaks are removed before splitting, so no field carries stray
                // whitespace.
                scanResult_str = scanResult_str.replace(" ", "");
                scanResult_str = StringUtils.replaceNewLine(scanResult_str);
                scanResult = scanResult_str.split(":");
                Log.d("dev..4G", scanResult.length + "." + scanResult[0] + ".");
                // Needs at least five fields and a 20-character UID. For example,
                // "UID:user:pwd:ip:pkg:x" with a 20-character UID gives six fields and goes to the
                // APN screen. Exactly five fields means the device cannot take APN settings. Fewer
                // fields or a UID of another length shows the not-a-4G-device message.
                if (scanResult.length >= 5 && scanResult[0].length() == 20) {
                    if (scanResult.length == 5) {
                        Toast.makeText(this, R.string.add_4g_no_support_apn, Toast.LENGTH_LONG).show();
                    } else {
                        String deviceUID = scanResult[0];
                        String user = scanResult[1];
                        String pwd = scanResult[2];
                        String nodeip = scanResult[3];
                        String nodepkg = scanResult[4];
                        Intent intent = new Intent();
                        // Field 1 is the user, 2 the password and 4 the package; field 3 is read
                        // into nodeip.
                        intent.putExtra("selectUID", deviceUID);
                        intent.putExtra("devpwd", pwd);
                        intent.putExtra("pkg", nodepkg);
                        intent.putExtra("user", user);
                        intent.setClass(getApplicationContext(), ApnInfoActivity.class);
                        AddCameraSearchFailActivity.this.startActivity(intent);
                        // Finishes this screen so Back from the APN screen does not return here.
                        AddCameraSearchFailActivity.this.finish();
                    }
                } else {
                    Toast.makeText(this, R.string.add_4g_no, Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }
    }
}
