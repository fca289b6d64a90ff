/*
 * Full-screen image viewer. It reads a "uri" string extra and has the shared ImageLoader draw it
 * into the zoomable PhotoView, and it closes if the extra is absent. The full-screen button
 * switches the requested orientation between portrait and landscape and swaps its own icon.
 * onConfigurationChanged then sets the window's FLAG_FULLSCREEN flag in landscape and clears it in
 * portrait, so orientation and full-screen state change together.
 */
package cn.sylato.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.BindView;

import cn.sylato.base.BaseActivity;
import cn.sylato.soliom.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zftlive.android.library.imageloader.photoview.PhotoView;

public class PhotoViewActivity extends BaseActivity {

    private ImageLoader imageLoader;

    @BindView(R.id.close_btn)
    public ImageView closeBtn;

    @BindView(R.id.iv_photo)
    public PhotoView mPhotoView;

    @BindView(R.id.full_screen_btn)
    public ImageView fullScreenBtn;

    private String mUriString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is set before super.onCreate, so its views already exist when BaseActivity's
        // setup runs. The bound view fields are read only after that call.
        setContentView(R.layout.actvivty_photo_view);

        super.onCreate(savedInstanceState);

        mUriString = getIntent().getStringExtra("uri");
        // Without a "uri" extra there is nothing to show: the message is shown and the screen
        // closes.
        if(mUriString==null) {
            this.getHelper().showMessage(R.string.photo_failed_to_view_image);
            finish();
            return;
        }

        // getInstance returns the process-wide loader, and displayImage loads the uri and puts the
        // result on mPhotoView without blocking this method.
        imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(mUriString, mPhotoView);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        fullScreenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //判定当前是哪种屏幕模式
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    //切至横屏模式
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    // The icon is changed right after the request, before the configuration change
                    // comes back.
                    fullScreenBtn.setImageResource(R.mipmap.com_quanpinshouqi);
                } else {
                    //切至竖屏模式
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    fullScreenBtn.setImageResource(R.mipmap.com_quanpin);
                }

            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Only portrait leaves full screen. Any other orientation value takes the else branch and
        // enters it.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            //竖屏，设置竖屏的代码段
            //下面这句代码的作用是退出全屏
            WindowManager.LayoutParams attrs = getWindow().getAttributes();

            // AND with the inverted mask clears only the fullscreen bit and keeps every other
            // window flag. setAttributes must be called to apply the edited copy.
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
        } else {
            //横屏全屏，设置横屏的代码段
            //下面这句代码的作用是进入全屏
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
        }

        super.onConfigurationChanged(newConfig);
    }

}
