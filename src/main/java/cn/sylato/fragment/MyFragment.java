/*
 * Drives the account tab: onCreateView inflates the screen and decides which rows are visible and
 * clickable from the device registry, the stored user name and the region, and onClick routes each
 * row to an activity or an action. onResume refreshes the badge dot, the email authentication hint
 * and the profile image each time the tab comes back. Logging out runs from a confirm dialog
 * through quit and logoutBack, and the guide overlay starts when MyGuideActivity returns. Wx
 * binding starts from the wx row; EventDispatcher delivers the login code to wxBindResultCallback,
 * and isAlreadyBindWx carries the user's confirmation into a repeated bind request.
 */
package cn.sylato.fragment;

import app.guide.view.core.GuideBuilder;
import app.guide.view.core.GuideComponent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sylato.UbiaApplication;
import cn.sylato.activity.AboutActivity;
import cn.sylato.activity.ContactActivity;
import cn.sylato.activity.LoginActivity;
import cn.sylato.activity.MainActivity;
import cn.sylato.activity.WebActivity;
import cn.sylato.activity.my.MyGuideActivity;
import cn.sylato.activity.my.MySettingActivity;
import cn.sylato.activity.my.PushSettingActivity;
import cn.sylato.activity.my.account.MyAccountActivity;
import cn.sylato.activity.my.cloudservice.DeviceServiceListActivity;
import cn.sylato.activity.my.face.FaceDeviceListActivity;
import cn.sylato.activity.my.friend.MyFriendActivity;
import cn.sylato.base.BaseFragment;
import cn.sylato.bean.json.UserAuthBean;
import cn.sylato.bean.json.WxBindBean;
import cn.sylato.soliom.R;
import cn.sylato.soliomplus.wxapi.WxModule;
import cn.sylato.util.ActivityHelper;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.DialogUtil;

import com.api.HttpApi;
import com.cysatec.DeviceInfo2;
import com.cysatec.dialog.DialogHelper;
import com.cysatec.event.EventDispatcher;
import com.cysatec.event.WxBindResultListener;
import com.cysatec.fragment.MainCameraFragment;
import com.cysatec.registry.DeviceRegistry;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

public class MyFragment extends BaseFragment implements View.OnClickListener, WxBindResultListener {
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to either send
     * the user to login or run showGuide.
     */
    public static final int LOGOUT = 99;
    public static final int GUIDE = 100;
    private View layout;
    /**
     * Holds the guide steps; a new builder replaces it on every showGuide run that passes the
     * once-only flag check.
     */
    private GuideBuilder.GuideBuilderStep builder;
    private ImageView faceImg;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.p87, null);
        faceImg = layout.findViewById(R.id.logo_img);
        // Shows the face row, and wires its click, as soon as one registry device has owner 1 and
        // noAI 0; the loop stops at that first match. With no such device the row keeps its layout
        // visibility and gets no listener, and showGuide skips its step if it is not visible.
        for (DeviceInfo2 d : DeviceRegistry.devices) {

            if (d.info.owner == 1) {
                if (d.info.noAI == 0) {//support ai
                    layout.findViewById(R.id.face_ll).setVisibility(View.VISIBLE);
                    layout.findViewById(R.id.face_ll).setOnClickListener(this);
                    break;
                }
            }
        }
        // Bind results arrive in wxBindResultCallback; each view creation registers again and
        // onDestroyView unregisters.
        EventDispatcher.getInstance().register(this); //绑定微信活动
        layout.findViewById(R.id.contact_ll).setOnClickListener(this);
        layout.findViewById(R.id.cloud_ll).setOnClickListener(this);
        layout.findViewById(R.id.friend_ll).setOnClickListener(this);
        layout.findViewById(R.id.account_ll).setOnClickListener(this);
        layout.findViewById(R.id.guide_ll).setOnClickListener(this);

        // The authentication hint appears only for email-shaped user names; onResume later hides
        // it when the stored or fetched state is 1.
        if (UbiaUtil.validateEmail(getHelper().getConfig("USER_NAME"))) {
            layout.findViewById(R.id.auth_tv).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.auth_tv).setOnClickListener(this);
        }
        layout.findViewById(R.id.setting_ll).setOnClickListener(this);
        // Outside the isCN region the wx row is gone, which also drops its step from the guide
        // because showGuide checks this visibility.
        if (UbiaUtil.isCN(getActivity())) {
            layout.findViewById(R.id.wx_ll).setOnClickListener(this);
        } else {
            layout.findViewById(R.id.wx_ll).setVisibility(View.GONE);
        }
        layout.findViewById(R.id.faq_ll).setOnClickListener(this);
        layout.findViewById(R.id.about_ll).setOnClickListener(this);
        layout.findViewById(R.id.logout_btn).setOnClickListener(this);
        TextView title_tv = layout.findViewById(R.id.title);
        title_tv.setText(getString(R.string.tab_my_tip));

        TextView account = layout.findViewById(R.id.account_tv);
        account.setText(getHelper().getConfig("LAST_USER_NAME"));

        // The shared header's back image and left area are hidden and their listeners set to null,
        // so tapping them does nothing on this tab.
        layout.findViewById(R.id.back).setVisibility(View.GONE);
        layout.findViewById(R.id.back).setOnClickListener(null);
        layout.findViewById(R.id.left_ll).setOnClickListener(null);

        layout.findViewById(R.id.push_setting_ll).setOnClickListener(this);
        Log.d("guo..MyFragment", "onCreateView");
        return layout;
    }
    /**
     * Shows the profile image stored as USER_UUID.jpg in an icon folder on external storage. With
     * memory and disk caching both off, every call decodes the file again, so an image replaced on
     * disk shows on the next onResume; the com_yuan placeholder is displayed while loading.
     */
    private void loadFaceImg() {
        String iconFileName = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/soliomplus/icon/" + getHelper().getConfig("USER_UUID") + ".jpg";
        Log.d("guo..loadFaceImg", iconFileName);
        ImageLoader.getInstance().displayImage("file://" + iconFileName, faceImg,
                new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.com_yuan)
                        .cacheInMemory(false)
                        .delayBeforeLoading(0).resetViewBeforeLoading(false).cacheOnDisk(false)

                        .considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                        .bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new SimpleBitmapDisplayer())
                        .handler(new Handler()).build());
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("guo..MyFragment", "onCreate");
    }

    @Override
    public void onDestroyView() {
        // 视图销毁后不再接收绑定结果
        EventDispatcher.getInstance().register(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        Log.d("guo..MyFragment", "onResume");
        // Closes a wait dialog that may still be open, such as the one shown before a repeated Wx
        // login in bindWx, when the user comes back to this tab.
        this.dismissWaitDialog(getActivity());

        // Mirrors MainActivity.isShowBadge into the friend dot; the false branch also clears the
        // stored badge and the tab bar badge.
        if (((MainActivity) getActivity()).isShowBadge == true) {
            showRedDot(true);
        } else {
            showRedDot(false);
        }

        // A stored value of 1 for this user hides the hint without a request. Otherwise, for an
        // email user name, the hint is shown now and userAuth asks the server; its reply can hide
        // the hint later and stores what it returns, so once the server returns 1 the next resume
        // skips the request.
        if (SharedPreferencesMaganger.getUserAuth(getActivity(), getHelper().getConfig("USER_NAME")) == 1) {
            layout.findViewById(R.id.auth_tv).setVisibility(View.GONE);
        } else {
            if (UbiaUtil.validateEmail(getHelper().getConfig("USER_NAME"))) {
                userAuth();
                    layout.findViewById(R.id.auth_tv).setVisibility(View.VISIBLE);

            }
        }
        loadFaceImg();
        super.onResume();
    }

    /**
     * Does nothing until onCreateView has set layout. True shows the friend dot and stores the
     * badge for the current user; false stores the cleared badge, hides tab bar badge index 3,
     * resets MainActivity.isShowBadge and hides the dot. The false branch needs the host to be a
     * MainActivity.
     */
    public void showRedDot(boolean show) {//是否显示
        if (layout != null) {
            if (show == true) {
                layout.findViewById(R.id.dot_friend_img).setVisibility(View.VISIBLE);
                SharedPreferencesMaganger.setBadge(getActivity(), getHelper().getConfig("USER_NAME"), true);
            } else {
                SharedPreferencesMaganger.setBadge(getActivity(), getHelper().getConfig("USER_NAME"), false);
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.getTabbar().hideBadge(3);
                mainActivity.isShowBadge = false;
                layout.findViewById(R.id.dot_friend_img).setVisibility(View.GONE);

                SharedPreferencesMaganger.setBadge(getActivity(), getHelper().getConfig("USER_NAME"), false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contact_ll:
                Intent contact_i = new Intent(getActivity(), ContactActivity.class);
                startActivity(contact_i);
                break;
            case R.id.auth_tv:
                userAuthMail();
                break;
            case R.id.cloud_ll:
                // The cloud service list needs at least one device; with an empty registry a
                // message is shown and no activity starts.
                if (DeviceRegistry.devices.size() == 0) {
                    getHelper().showMessage(R.string.no_device);
                    return;
                }
                Intent cloud_i = new Intent(getActivity(), DeviceServiceListActivity.class);
                startActivity(cloud_i);
                break;
            case R.id.face_ll:
                Intent face_i = new Intent(getActivity(), FaceDeviceListActivity.class);
                startActivity(face_i);
                break;
            case R.id.friend_ll:
                Intent friend_i = new Intent(getActivity(), MyFriendActivity.class);
                startActivity(friend_i);
                // Opening the friends screen clears the red dot and the stored badge.
                showRedDot(false);
                break;
            case R.id.account_ll:
                Intent account_i = new Intent(getActivity(), MyAccountActivity.class);
                // Started for a result: RESULT_OK from the account screen sends the user to
                // LoginActivity in onActivityResult.
                startActivityForResult(account_i, LOGOUT);
                break;
            case R.id.guide_ll:
                Intent guide_i = new Intent(getActivity(), MyGuideActivity.class);
                startActivityForResult(guide_i, GUIDE);
                break;
            case R.id.setting_ll:
                Intent setting = new Intent(getActivity(), MySettingActivity.class);
                startActivity(setting);
                break;
            case R.id.wx_ll:
                // Only starts the login; the resulting code comes back through
                // wxBindResultCallback.
                WxModule.getInstance().wxLogin();
                break;
            case R.id.faq_ll:
                // The faq_url resource is a format string whose placeholder is filled with a fixed
                // app identifier before the web screen opens it.
                String url = String.format(getString(R.string.faq_url), "soliomplus");

                Intent web_i = new Intent(getActivity(), WebActivity.class);
                web_i.putExtra("url", url);
                web_i.putExtra("title", getString(R.string.my_faq));
                startActivity(web_i);
                break;
            case R.id.about_ll:
                Intent about_i = new Intent(getActivity(), AboutActivity.class);
                startActivity(about_i);
                break;
            case R.id.logout_btn:
                logout();
                break;
            case R.id.push_setting_ll:
                Intent i = new Intent(getActivity(), PushSettingActivity.class);
                startActivity(i);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case LOGOUT:
                if (resultCode == Activity.RESULT_OK) {
                    // finish only schedules the host's teardown, so getActivity still returns it
                    // for building and starting the login intent on the next lines.
                    getActivity().finish();
                    Intent login_i = new Intent(getActivity(), LoginActivity.class);
                    startActivity(login_i);
                }
                break;
            case GUIDE:
                // Runs for any result code, so leaving the guide screen with back still starts the
                // overlay when its flag allows.
                showGuide();

                break;
            default:
                break;
        }
    }

    /**
     * Fetches the email authentication state with the stored token. On a reply with code 0 the
     * body is parsed into UserAuthBean.Resp, and its email_auth value is stored per user name and
     * decides the hint's visibility. Parse errors are printed and failures change nothing, leaving
     * the hint as onResume set it.
     */
    private void userAuth() {
        UserAuthBean bean = new UserAuthBean();
        bean.setToken(getHelper().getConfig("TOKEN"));
        HttpApi.getInstance().getUserAuth(getActivity(), bean, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                String ss = response.toString();
                Log.d("guo..", "userAuth response:" + ss);
                if (ss != null) {
                    if (response.optInt("code") == 0) {
                        try {
                            Gson gson = new Gson();
                            UserAuthBean.Resp res = gson.fromJson(ss, UserAuthBean.Resp.class);
                            int auth = res.getData().getEmail_auth();
                            SharedPreferencesMaganger.setUserAuth(getActivity(),
                                    getHelper().getConfig("USER_NAME"), auth);
                            if (auth == 1) {
                                layout.findViewById(R.id.auth_tv).setVisibility(View.GONE);
                            } else {
                                layout.findViewById(R.id.auth_tv).setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }

            @Override
            public void onFailure(Throwable error, JSONObject errorResponse) {
                super.onFailure(error, errorResponse);
            }


        });
    }

    /**
     * Asks the user to confirm sending the authentication mail to the stored user name. On OK it
     * sends the request without using the reply, closes the dialog and starts the home screen
     * intent (ACTION_MAIN with CATEGORY_HOME), which moves the app to the background.
     */
    private void userAuthMail() {
        String tip = String.format(getString(R.string.my_account_authmail_tip),
                getHelper().getConfig("USER_NAME"));
        DialogHelper.getInstance().showDialog(getActivity(), tip, getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserAuthBean bean = new UserAuthBean();

                bean.setToken(getHelper().getConfig("TOKEN"));
                HttpApi.getInstance().sendEmailAuth(getActivity(), bean, new JsonHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        super.onSuccess(statusCode, response);
                    }

                    @Override
                    public void onFailure(Throwable error, JSONObject errorResponse) {
                        super.onFailure(error, errorResponse);
                    }
                });
                DialogHelper.getInstance().dialog.dismiss();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);


            }
        });
    }

    /**
     * Only the no-argument commit, the confirm choice, leads to quit; commit with input and cancel
     * leave the session as it is.
     */
    public void logout() {
        DialogUtil.getInstance().showYesOrNoDialog(getActivity(), getString(R.string.my_logout),
                getString(R.string.my_logout_sure), new DialogUtil.DialogCallback() {
                    @Override
                    public void commit(String input) {

                    }

                    @Override
                    public void commit() {
                        quit();
                    }

                    @Override
                    public void cancel() {

                    }
                });
    }

    public void quit() {
        // The token is read before logoutBack runs, and the server logout is sent with that value;
        // its reply is only logged and failures are ignored.
        String token = getHelper().getConfig("TOKEN");
        logoutBack();
        HttpApi.getInstance().logout(getActivity(), token, new JsonHttpResponseHandler() {


            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                Log.d("guo..", "loginOut response:" + response.toString());
            }

            @Override
            public void onFailure(Throwable error, JSONObject errorResponse) {
                super.onFailure(error, errorResponse);
            }
        });
    }

    /**
     * Calls the static MainActivity.logoutBack. Then, on a new thread and only when
     * MainCameraFragment.instance is set, it clears that instance and
     * UbiaApplication.isBackgroundRun, opens LoginActivity and finishes the host. With no instance
     * set, this method starts no login screen.
     */
    public void logoutBack() {
        MainActivity.logoutBack();
        Thread thread = new Thread() {
            @Override
            public void run() {
                if (MainCameraFragment.instance != null) {
                    MainCameraFragment.instance = null;
                    UbiaApplication.isBackgroundRun = false;
                    Log.i("IOTCamera", "MainCameraFragment.mainCameraFragment is finish");
                    Intent login_i = new Intent(getActivity(), LoginActivity.class);
                    startActivity(login_i);
                    getActivity().finish();
                }
            }

        };
        thread.start();
    }

    public void showGuide() {
        // Posting to a Handler defers the work to a later pass of the calling thread's looper,
        // after onActivityResult has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // GUIDE_MY is marked done before any step is built, so the overlay is tried at
                    // most once even if building it throws.
                    if (SharedPreferencesMaganger.isNeedGuile(getActivity(), "GUIDE_MY")) {
                        builder = new GuideBuilder.GuideBuilderStep();
                        SharedPreferencesMaganger.setGuilded(getActivity(), "GUIDE_MY");
                        // Each step gets its own inflated tip view; view6 is paired with the faq
                        // row and view5 with the about row below.
                        final View view = View.inflate(getActivity(), R.layout.guideview_bottom, null);
                        final View view1 = View.inflate(getActivity(), R.layout.guideview_bottom, null);
                        final View view2 = View.inflate(getActivity(), R.layout.guideview_bottom, null);
                        final View view3 = View.inflate(getActivity(), R.layout.guideview_bottom, null);
                        final View view4 = View.inflate(getActivity(), R.layout.guideview_bottom, null);
                        final View view5 = View.inflate(getActivity(), R.layout.guideview_bottom, null);
                        final View view6 = View.inflate(getActivity(), R.layout.guideview_bottom, null);
                        final View view7 = View.inflate(getActivity(), R.layout.guideview_bottom, null);
                        final int margin = DialogUtil.dip2px(getActivity(), 10);
                        RelativeLayout face_ll = layout.findViewById(R.id.face_ll);
                        RelativeLayout cloud_ll = layout.findViewById(R.id.cloud_ll);
                        RelativeLayout friend_ll = layout.findViewById(R.id.friend_ll);
                        RelativeLayout setting_ll = layout.findViewById(R.id.setting_ll);
                        RelativeLayout faq_ll = layout.findViewById(R.id.faq_ll);
                        RelativeLayout app_ll = layout.findViewById(R.id.about_ll);
                        RelativeLayout bindwx = layout.findViewById(R.id.wx_ll);
                        MainActivity activity = (MainActivity) getActivity();
                        // Steps run in the order added: profile image, cloud, face if visible,
                        // friend, setting, wx if visible, faq, about. The first step anchors its
                        // tip to faceImg with an offset of margin, where margin is 10 dp converted
                        // to pixels by DialogUtil.dip2px.
                        builder.addComponent(new GuideComponent.GuideComponentBuilder()
                                .setTargetView(faceImg).setShape(1)
                                .setTips(view, view.findViewById(R.id.textView),
                                        getString(R.string.guild_main_my_info_tips))
                                .setAutoDismiss(true).setAnchorOffset(margin, faceImg)
                                .setPadding(margin, margin, margin, margin).setTipMargins(margin * 2, 0, 0, 0)
                                .setGravity(4).build());
                        builder.addComponent(new GuideComponent.GuideComponentBuilder()
                                .setTargetView(cloud_ll).setShape(1)
                                .setTips(view1, view1.findViewById(R.id.textView),
                                        getString(R.string.guild_main_my_cloud_tips))
                                .setAutoDismiss(true)
                                .setHighlightPadding(getActivity(), margin)
                                .setPadding(0, 0, 0, 0)
                                .setGravity(4).build());

                        // Conditional steps read the visibility chosen in onCreateView, so a
                        // hidden row never gets a highlight.
                        if (layout.findViewById(R.id.face_ll).getVisibility() == View.VISIBLE) {
                            builder.addComponent(new GuideComponent.GuideComponentBuilder()
                                    .setTargetView(face_ll).setShape(1)
                                    .setTips(view2, view2.findViewById(R.id.textView),
                                            getString(R.string.guild_main_my_face_tips))
                                    .setAutoDismiss(true)
                                    .setHighlightPadding(getActivity(), margin)
                                    .setPadding(0, 0, 0, 0)
                                    .setGravity(4).build());
                        }
                        builder.addComponent(new GuideComponent.GuideComponentBuilder()
                                .setTargetView(friend_ll).setShape(1)
                                .setTips(view3, view3.findViewById(R.id.textView),
                                        getString(R.string.guild_main_my_firends_tips))
                                .setAutoDismiss(true)
                                .setHighlightPadding(getActivity(), margin)
                                .setPadding(0, 0, 0, 0)
                                .setGravity(4).build());
                        builder.addComponent(new GuideComponent.GuideComponentBuilder()
                                .setTargetView(setting_ll).setShape(1)
                                .setTips(view4, view4.findViewById(R.id.textView),
                                        getString(R.string.guild_main_my_setting_tips))
                                .setAutoDismiss(true)
                                .setHighlightPadding(getActivity(), margin)
                                .setPadding(0, 0, 0, 0)
                                .setGravity(4).build());
                        if (layout.findViewById(R.id.wx_ll).getVisibility() == View.VISIBLE) {
                            builder.addComponent(new GuideComponent.GuideComponentBuilder()
                                    .setTargetView(bindwx).setShape(1)
                                    .setTips(view7, view7.findViewById(R.id.textView),
                                            getString(R.string.guild_main_my_bindwx_tips))
                                    .setAutoDismiss(true)
                                    .setHighlightPadding(getActivity(), margin)
                                    .setPadding(0, 0, 0, 0)
                                    .setGravity(4).build());
                        }

                        builder.addComponent(new GuideComponent.GuideComponentBuilder()
                                .setTargetView(faq_ll).setShape(1)
                                .setTips(view6, view6.findViewById(R.id.textView),
                                        getString(R.string.guild_main_my_faq_tips))
                                .setAutoDismiss(true)
                                .setHighlightPadding(getActivity(), margin)
                                .setPadding(0, 0, 0, 0)
                                .setGravity(4).build());
                        // The last step adds a left tip margin of twice margin, and the builder is
                        // made non-cancelable before the overlay is shown.
                        builder.addComponent(new GuideComponent.GuideComponentBuilder()
                                        .setTargetView(app_ll).setShape(1)
                                        .setTips(view5, view5.findViewById(R.id.textView),
                                                getString(R.string.guild_main_my_app_tips))
                                        .setAutoDismiss(true)
                                        .setHighlightPadding(getActivity(), margin)
                                        .setPadding(0, 0, 0, 0)
                                        .setGravity(4).setTipMargins(margin * 2, 0, 0, 0).build())
                                .setCancelable(false).build();
                        // Shown through the host's support fragment manager under the tag "hit",
                        // which relies on the MainActivity cast above.
                        builder.build().show(activity.getSupportFragmentManager(), "hit");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void wxBindResultCallback(String code) {
        // The stored isAlreadyBindWx becomes the request's checked flag, which is false on a first
        // bind.
        bindWx(code, isAlreadyBindWx);
    }

    /**
     * Starts false and is set true only when the user confirms the already-bound dialog in bindWx;
     * nothing in this class sets it back, so later binds on this instance also send checked as
     * true.
     */
    private boolean isAlreadyBindWx;

    /**
     * Sends the login code with a fixed app identifier, the stored token and the checked flag to
     * bindWechat; the reply decides which message is shown, or offers a repeated login.
     */
    public void bindWx(String code, boolean checked) {

        String token = new ActivityHelper(getActivity()).getConfig("TOKEN");
        WxBindBean bean = new WxBindBean();
        bean.setApp("soliomplus");
        bean.setCode(code);
        bean.setToken(token);
        bean.setChecked(checked);

        HttpApi.getInstance().bindWechat(getActivity(), bean, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                Log.d("guo..", "bindWx response=" + response.toString());
                // The wait dialog from a repeated login is closed on any reply that reaches
                // onSuccess, before the result is read.
                dismissWaitDialog(getActivity());
                try {
                    // getInt throws if "code" is missing; the catch then shows the failure message.
                    int result = response.getInt("code");

                    // Example: a first bind answered with 20009 shows the already-bound tip. OK
                    // shows a wait dialog, starts a new login and sets isAlreadyBindWx, so the
                    // next callback sends checked true, and a reply with 0 then shows the success
                    // message.
                    if (result == 0) {

                        new ActivityHelper(getActivity()).showMessage(getString(R.string.my_account_wx_success));
                    } else if (result == 10009) {
                        // For 10009 the server's own msg text is shown instead of a fixed string.
                        new ActivityHelper(getActivity()).showMessage(response.getString("msg"));
                    } else if (result == 20009
                            || result == 20010) {
                        DialogHelper.getInstance().showTipDialog(getActivity(), null, getString(R.string.ok),
                                getString(R.string.my_account_wx_already), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        showWaitDialog(getActivity());
                                        WxModule.getInstance().wxLogin();
                                        isAlreadyBindWx = true;
                                        DialogHelper.getInstance().dismiss();
                                    }
                                });
                    } else {
                        new ActivityHelper(getActivity()).showMessage(getString(R.string.my_account_wx_fail));
                    }
                } catch (Exception e) {
                    // The failure message is shown only while the fragment is still added, since
                    // getString and getActivity need an attached fragment.
                    if (isAdded()) {
                        new ActivityHelper(getActivity()).showMessage(getString(R.string.my_account_wx_fail));
                    }
                }
            }
        });
    }
}
