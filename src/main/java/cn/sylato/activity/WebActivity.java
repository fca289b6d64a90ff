package cn.sylato.activity;

import android.os.Bundle;

import butterknife.BindView;

import cn.sylato.base.BaseActivity;
import cn.sylato.soliom.R;
import cn.sylato.util.ActivityManager;
import cn.sylato.widget.ProgressWebView;

/**
 * Shows a web page: the "title" extra as the screen title and the "url" extra in the web view.
 */
public class WebActivity extends BaseActivity {
    @BindView(R.id.web_view)
    public ProgressWebView mWebview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_web);
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            mWebview.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebview.canGoBack()) {
            mWebview.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
