/*
 * Drives a support-ticket form. The user picks a title from a server list cached in preferences, a
 * device UID from the registered devices or a scanner, and an LED status from eight GIFs, then
 * types a description and attaches up to four images. A camera or gallery image is read, rotated
 * and compressed on a worker thread into one fixed upload file. It is then drawn into the grid
 * cell at updateImgIndex on the UI thread and uploaded, and the URL in the reply is stored on that
 * cell's UploadImage. submitTicket validates the form, joins the stored URLs and posts the ticket
 * with the token kept in preferences. The steps share uploadImages (its last empty entry is the
 * add cell), updateImgIndex, photoFile and ledStatusPos, and showUploadBottomDialog must set
 * updateImgIndex before a pick returns.
 */
package cn.sylato.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.sylato.activity.ContactActivity;
import cn.sylato.activity.adddevice.CaptureActivity;
import cn.sylato.base.BaseActivity;
import cn.sylato.base.BaseFragment;
import cn.sylato.bean.UploadImage;
import cn.sylato.bean.json.sobot.TicketBean;
import cn.sylato.bean.json.sobot.TicketTitleBean;
import cn.sylato.bean.json.sobot.UploadBean;
import cn.sylato.soliom.R;
import cn.sylato.util.BitmapUtil;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.LedStatusAdapter;
import cn.sylato.widget.UploadGridViewAdapter;

import com.api.HttpApi;
import com.cysatec.DeviceInfo2;
import com.cysatec.dialog.DialogHelper;
import com.cysatec.registry.DeviceRegistry;
import com.cunoraz.gifview.library.GifView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.rey.material.app.BottomSheetDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * One onClick handles the form's own views and the buttons inside both bottom sheets, dispatching
 * on the view id.
 */
public class TicketFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Kept across onCreateView calls, so a re-created view reuses the same inflated form, and the
     * text already entered stays in it.
     */
    private View rootView;

    public EditText titleEt;
    public EditText uidEt;
    public EditText contentEt;
    public ImageView titleImg;
    public ImageView uidImg;
    public ImageView statusImg;
    public GifView statusGifImg;
    public Button submitBtn;
    private Unbinder unbinder;
    private BottomSheetDialog bottomUpdateDialog;
    /**
     * Starts as the temp file the camera writes into. After each processed pick it is repointed at
     * the compressed file, which uploadFile then sends.
     */
    private File photoFile;
    private String uploadFilePath;
    /**
     * Every pick is saved under this same name in uploadFilePath, so each new image overwrites the
     * previous upload file.
     */
    private String updateFileName;
    private final int CAMERA_RESULT_CODE = 1;
    /**
     * The scanner launched from showDialog uses request code 100, handled separately in
     * onActivityResult.
     */
    private final int ALBUM_RESULT_CODE = 2;
    private UploadGridViewAdapter uploadGridViewAdapter;
    private GridView uploadImgGv;

    private LedStatusAdapter ledStatusAdapter;
    /**
     * Index shared by ledStatus and lightStautuValues. Both arrays have eight entries, so one
     * index pairs a GIF with the field value sent in the ticket. It starts at 0.
     */
    private int ledStatusPos;
    private BottomSheetDialog bottomLedStatusDialog;
    private String sobotToken;
    private String uuid;
    private HttpApi httpClient = HttpApi.getInstance();
    private DisplayImageOptions options;
    /**
     * Grid cell that the current camera or album pick fills, taken from the tapped cell's tag.
     */
    private int updateImgIndex;

    ImageView[] updateImgs ;
    ImageView[] uploadRemoveImgs;
    /**
     * The eight GIF resources shown in the status grid and, after confirmation, in statusGifImg.
     */
    int[] ledStatus = new int[]{R.drawable.led_status_1,R.drawable.led_status_2,R.drawable.led_status_3,R.drawable.led_status_4,R.drawable.led_status_5,
                    R.drawable.led_status_6, R.drawable.led_status_7, R.drawable.led_status_8};
    /**
     * Empty until the cached title list or the server response replaces it.
     */
    String[] titles = new String[0];
    //灯状态对应的字段值
    String[] lightStautuValues = new String[]{"608519956863507","608519956865176","607572840569198","608519956867489","608519956869673","608519956860950","608724160264938","607572840566151"};
    /**
     * Backing list of the upload grid. While fewer than four images are attached, the last entry
     * is an empty placeholder that acts as the add cell.
     */
    List<UploadImage> uploadImages = new ArrayList<>();

    public TicketFragment() {

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A reused root view is still attached to its old parent, and a view can have only one
        // parent. Returning it without detaching would make the framework throw when it adds the
        // view again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.activity_ticket, null);
            initView();
            Log.d("kai..PhotoFragment", "cloudListFragment ..onCreateView.");
        }
        // The token and the title list are refreshed on every view creation, not just on first
        // inflation.
        getSobotToken();
        getTicketTitle();
        // The generated binding makes a tap on the root view call dismiss. A new unbinder is
        // stored on each call and released in onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    private void initView() {

        uploadImgGv = rootView.findViewById(R.id.upload_img_gv);
        // Both listeners depend on the clicked view's tag holding the cell index. The first opens
        // the photo-source sheet and the second removes that cell's image.
        uploadGridViewAdapter = new UploadGridViewAdapter(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUploadBottomDialog(view);

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeUploadImages(view);
            }
        });
        uploadImgGv.setAdapter(uploadGridViewAdapter);
        // Seeds the grid with a single empty entry, so it starts as one add cell.
        UploadImage uploadImage = new UploadImage();
        uploadImages.add(uploadImage);
        uploadGridViewAdapter.setData(uploadImages);

        titleEt = rootView.findViewById(R.id.edit_title);
        uidEt = rootView.findViewById(R.id.edit_uid);
        statusImg = rootView.findViewById(R.id.image_status);
        contentEt = rootView.findViewById(R.id.edit_content);
        titleImg = rootView.findViewById(R.id.image_title);
        uidImg = rootView.findViewById(R.id.image_uid);
        statusGifImg = rootView.findViewById(R.id.image_led_status);
        submitBtn = rootView.findViewById(R.id.submit_btn);

        uidImg.setOnClickListener(this);
        titleImg.setOnClickListener(this);
        statusImg.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        rootView.findViewById(R.id.image_status_rl).setOnClickListener(this);

        updateImgs = new ImageView[]{rootView.findViewById(R.id.upload_img_1), rootView.findViewById(R.id.upload_img_2), rootView.findViewById(R.id.upload_img_3), rootView.findViewById(R.id.upload_img_4)};
        uploadRemoveImgs = new ImageView[]{rootView.findViewById(R.id.upload_remove_1),rootView.findViewById(R.id.upload_remove_2),rootView.findViewById(R.id.upload_remove_3),rootView.findViewById(R.id.upload_remove_4)};

        // The camera writes its full image to temp.jpg in the same folder that later holds
        // upload.jpg.
        photoFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/vistacam/icon/", "temp.jpg");
        uploadFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/vistacam/icon/";
        // the folder is made up front so the camera can write into it
        File file = new File(uploadFilePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        updateFileName = "upload.jpg";
    }
    private void getSobotToken(){
        sobotToken = SharedPreferencesMaganger.getSobotToken(getActivity());
    }

    @Override
    public void onClick(View view) {
        // The camera, album and cancel ids come from the photo sheet, and status_submit_btn comes
        // from the LED sheet, which register this fragment as listener.
        switch (view.getId()) {
            case R.id.image_status:
            case R.id.image_status_rl:
                showLedStatusBottomDialog();
                break;
            case R.id.image_uid:
                List<DeviceInfo2> devices = DeviceRegistry.devices;
                // One extra slot holds the scan entry, which showDialog recognises by its being
                // the last index.
                String[] uids = new String[devices.size()+1];
                for(int i = 0;i<devices.size();i++){
                    // Each entry reads "nickName - uid". showDialog cuts the uid out after the
                    // last "-", e.g. "Door - ABC123" gives lastIndexOf 5, so substring(7) is
                    // "ABC123".
                    uids[i] = devices.get(i).info.nickName+" - "+devices.get(i).uid;
                }
                uids[devices.size()] = getString(R.string.kefu_scan_input_uid);
                showDialog(2,uids, R.id.edit_uid);
                break;
            case R.id.image_title:
                showDialog(1,titles, R.id.edit_title);
                break;
            case R.id.submit_btn:
                submitTicket();
                break;
            case R.id.camera_rl:
                openSysCamera();
                break;
            case R.id.album_rl:
                openSysAlbum();
                break;
            case R.id.cancel_rl:
                dismiss();
                break;
            //亮灯状态确定
            case R.id.status_submit_btn:
                // Showing the chosen GIF also unlocks submission, since submitTicket refuses while
                // statusGifImg is GONE.
                statusGifImg.setVisibility(View.VISIBLE);
                statusGifImg.setGifResource(ledStatus[ledStatusPos]);
                if(bottomLedStatusDialog!=null && bottomLedStatusDialog.isShowing()){
                    bottomLedStatusDialog.dismiss();
                }
                break;
        }
    }

    private GridView stateGv;

    /**
     * The tapped cell's tag is saved in updateImgIndex for onActivityResult to use later. A new
     * sheet is built on each call and replaces the previous reference.
     */
    public void showUploadBottomDialog(View view) {
        updateImgIndex = (int) view.getTag();
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_usephoto, null);
        dialogView.findViewById(R.id.cancel_rl).setOnClickListener(this);
        dialogView.findViewById(R.id.album_rl).setOnClickListener(this);
        dialogView.findViewById(R.id.camera_rl).setOnClickListener(this);
        bottomUpdateDialog = new BottomSheetDialog(getActivity());
        bottomUpdateDialog.contentView(dialogView).inDuration(0).outDuration(0).canceledOnTouchOutside(true).inInterpolator(new BounceInterpolator()).outInterpolator
                (new AnticipateInterpolator()).cancelable(true).show();
    }

    /**
     * Removes the entry at the tapped cell's tag. With four images there is no placeholder, so the
     * check below appends one. For example, removing index 1 from [A,B,C,D] leaves [A,C,D], whose
     * last entry has a bitmap, so an add cell is appended.
     */
    public void removeUploadImages(View view){
        int index = (int) view.getTag();
        uploadImages.remove(index);
        // 四格都满时没有添加格，删掉一张后补回一个
        if (uploadImages.get(uploadImages.size() - 1).getBitmap() != null) {
            uploadImages.add(new UploadImage());
        }
        uploadGridViewAdapter.setData(uploadImages);
    }

    /**
     * Tapping a cell only records ledStatusPos and highlights it. The choice reaches statusGifImg
     * when status_submit_btn is pressed. A new adapter and sheet are built on each call.
     */
    public void showLedStatusBottomDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_led_status, null);

        ledStatusAdapter = new LedStatusAdapter(getActivity(), ledStatus);
        stateGv = view.findViewById(R.id.status_gv);
        stateGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ledStatusAdapter.select(i);
                ledStatusPos = i;
            }
        });
        stateGv.setAdapter(ledStatusAdapter);
        view.findViewById(R.id.status_submit_btn).setOnClickListener(this);

        bottomLedStatusDialog = new BottomSheetDialog(getActivity());
        bottomLedStatusDialog.contentView(view).inDuration(0).canceledOnTouchOutside(true).outDuration(0).inInterpolator(new BounceInterpolator()).outInterpolator
                (new AnticipateInterpolator()).cancelable(true).show();

    }

    /**
     * The intent is sent only when requestPermission returns true. Otherwise
     * onRequestPermissionsResult calls this again once the permission is granted.
     */
    public void openSysCamera() {
        if (requestPermission(BaseActivity.CODE_FOR_CAMREA_PERMISSION)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT < 24) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            } else {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", photoFile));
            }
            startActivityForResult(intent, CAMERA_RESULT_CODE);
            bottomUpdateDialog.dismiss();
        }
    }

    /**
     * No permission check is made here. The sheet is dismissed right after the picker starts.
     */
    public void openSysAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, ALBUM_RESULT_CODE);
        if (bottomUpdateDialog != null) {
            bottomUpdateDialog.dismiss();
        }
    }

    /**
     * Bound to the root view by the generated binding, and also reached from the cancel button. It
     * is a no-op before any photo sheet exists.
     */
    @OnClick
    public void dismiss() {
        if (bottomUpdateDialog != null) {
            bottomUpdateDialog.dismiss();
        }
    }

    /**
     * The cached comma-joined list fills titles at once, so the dropdown works before the reply
     * arrives. The request then asks for app type 1 in "cn" or "en".
     */
    private void getTicketTitle(){
        if(SharedPreferencesMaganger.getTicketTitle(getActivity())!=null) {
            // The trailing comma written at the end of the loop below does no harm: split drops
            // trailing empty strings, so "A,B," gives ["A","B"].
            titles = SharedPreferencesMaganger.getTicketTitle(getActivity()).split(",");
        }
        TicketTitleBean bean = new TicketTitleBean();
        bean.setApp_type(1);
        bean.setLang(UbiaUtil.isCN(getActivity()) ? "cn" : "en");
        httpClient.requestTicketTitle(getActivity(), bean, new JsonHttpResponseHandler(){
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                Log.d("kai..", "getTicketTitle response:" + jsonObject.toString());
                // Only code 0 replaces titles and the cache. Any other reply or a failure keeps
                // the cached list, or the empty array if nothing was cached.
                if (jsonObject.optInt("code") == 0) {
                    Gson gson = new Gson();
                    TicketTitleBean.Resp resp = gson.fromJson(jsonObject.toString(), TicketTitleBean.Resp.class);
                    titles = resp.getData();
                    StringBuilder stringBuilder = new StringBuilder();
                    for (String title: titles){
                        stringBuilder.append(title);
                        stringBuilder.append(",");
                    }
                    SharedPreferencesMaganger.setTicketTitle(getActivity(), stringBuilder.toString());
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                if (e != null)
                    Log.d("kai..", "getTicketTitle onFailure:" + e.getMessage());
                super.onFailure(e, errorResponse);
            }
        });

    }

    private void AddUploadImg(){

    }
    //上传图片到Sobot
    private void uploadFile() {
        // Called from the worker threads in onActivityResult after photoFile points at the
        // compressed image. The cell is taken now: another pick may change updateImgIndex before
        // the reply.
        final UploadImage uploadImage = uploadImages.get(updateImgIndex);
        // Sends the compressed file with the stored token. On failure the entry's URL stays null,
        // and the image is left out of the ticket.
        httpClient.uploadTicketFile(photoFile, sobotToken, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                Log.d("kai..", "uploadTicketFile response:" + response);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    // "000000" means success. The returned URL goes on the entry that was at
                    // updateImgIndex when the upload started. Any parse error is swallowed and
                    // leaves that entry's URL null, so submitTicket leaves it out.
                    if(jsonObject.optString("ret_code").equals("000000")){
                        Gson gson = new Gson();
                        UploadBean.Resp resp = gson.fromJson(response, UploadBean.Resp.class);
                        uploadImage.setUrl(resp.getItem().getFile_url());
                    }
                } catch (Exception e) {
                }
                super.onSuccess(statusCode, headers, responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
            }
        });
    }

    /**
     * Checks title, UID, content and LED status in that order. The first one missing shows its
     * message and stops the submit.
     */
    private void submitTicket(){
        if(StringUtils.isEmpty(titleEt.getText().toString())){
            getHelper().showMessage(R.string.kefu_input_question);
            return;
        }
        if(StringUtils.isEmpty(uidEt.getText().toString())){
            getHelper().showMessage(R.string.kefu_input_uid);
            return;
        }
        if(StringUtils.isEmpty(contentEt.getText().toString())){
            getHelper().showMessage(R.string.kefu_input_question_detail);
            return;
        }
        if(statusGifImg.getVisibility()== View.GONE){
            getHelper().showMessage(R.string.kefu_light_status_tip);
            return;
        }
        TicketBean t = new TicketBean();
        // The company, type and field ids come from ContactActivity's static fields, and the
        // partner id comes from the "USER_UUID" config value.
        t.setCompanyid(ContactActivity.Kefu_Companyid);
        t.setPartnerid(getHelper().getConfig("USER_UUID"));
        t.setTicket_typeid(ContactActivity.Kefu_typeid);
        t.setTicket_from("4");
        t.setTicket_title(titleEt.getText().toString());
        t.setTicket_content(contentEt.getText().toString());

        List<TicketBean.ExtendFieldsBean> ext_fields = new ArrayList<>();
        TicketBean.ExtendFieldsBean uidField = new TicketBean.ExtendFieldsBean();
        uidField.setFieldid(ContactActivity.Kefu_fieldid_uid);
        uidField.setField_value(uidEt.getText().toString());
        ext_fields.add(uidField);
        TicketBean.ExtendFieldsBean stateField = new TicketBean.ExtendFieldsBean();
        stateField.setFieldid(ContactActivity.Kefu_fieldid_light);
        // ledStatusPos picks the field value matching the confirmed GIF.
        stateField.setField_value(lightStautuValues[ledStatusPos]);
        ext_fields.add(stateField);
        t.setExtend_fields(ext_fields);

        StringBuilder sb = new StringBuilder();
        // Only entries with a URL are sent, which skips the placeholder and any upload that failed
        // or has not replied yet. For example, URLs u1 and u2 become "u1;u2;".
        for (UploadImage uploadImage : uploadImages){
            if(uploadImage.getUrl()!=null){
                sb.append(uploadImage.getUrl());
                sb.append(";");
            }
        }
        t.setFile_str(sb.toString());

        httpClient.submitTicket(getActivity(), sobotToken, t, new JsonHttpResponseHandler(){
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                super.onSuccess(statusCode, jsonObject);
                // The wait dialog is closed on both success and failure.
                dismissWaitDialog(getActivity());
                Log.d("kai..", "submitTicket response:" + jsonObject.toString());
                String ret_code = jsonObject.optString("ret_code");
                if(ret_code.equals("000000")){
                    DialogHelper.getInstance().showDialog(getActivity(), getString(R.string.kefu_submit_success), getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The OK action casts the host to ContactActivity, reloads its list
                            // fragment and switches to the list. Any other host would throw
                            // ClassCastException here.
                            ContactActivity activity = (ContactActivity) getActivity();
                            activity.listFragment.loadView();
                            activity.showList();
                            DialogHelper.getInstance().dismiss();
                        }
                    });
                }
                else {
                    // Any code other than "000000" rereads the token from preferences before the
                    // user retries, and appends the code to the failure message.
                    getSobotToken();
                    getHelper().showMessage(getString(R.string.kefu_submit_failed)+ret_code);
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                dismissWaitDialog(getActivity());
                super.onFailure(e, errorResponse);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The photo sheet is closed whatever the outcome. The camera is reopened only when the
        // first result is a grant.
        if (requestCode == BaseActivity.CODE_FOR_CAMREA_PERMISSION) {
            bottomUpdateDialog.dismiss();
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openSysCamera();
            }
        }
    }

    /**
     * This is called from worker threads, so the list and adapter are changed only inside
     * runOnUiThread.
     */
    private void showUploadImages(final String path)
    {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(path != null) {
                    // Decodes the compressed file into the cell chosen at showUploadBottomDialog.
                    uploadImages.get(updateImgIndex).setBitmap(BitmapFactory.decodeFile(path));
                }
               // A placeholder is appended while the list holds fewer than four entries. For
               // example, [A,B,C,placeholder] with the placeholder filled becomes [A,B,C,D] and is
               // left at four.
               if(uploadImages.size()<4){
                   uploadImages.add(new UploadImage());
               }
                uploadGridViewAdapter.setData(uploadImages);
            }
        });
    }


    /**
     * Type 1 fills the title field. Any other type treats items as the device list, where the last
     * item starts CaptureActivity with request code 100. The focusable popup is x800 wide and
     * drops down under the view with targetId.
     */
    public void showDialog(final int type, final String[] items, int targetId) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_area, null);
        final PopupWindow popup = new PopupWindow(view,  (int) getResources().getDimension(R.dimen.x800),ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setContentView(view);
        ListView listView = view.findViewById(R.id.family_lv);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(type==1)
                    titleEt.setText(items[i]);
                else {
                    if(i==items.length-1){
                        Intent intent = new Intent(getActivity(), CaptureActivity.class);
                        startActivityForResult(intent, 100);
                    }
                    else {
                        int index = items[i].lastIndexOf("-");
                        String uid = items[i].substring(index+2);
                        uidEt.setText(uid);
                    }
                }
                popup.dismiss();
            }
        });
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items));
        popup.showAsDropDown(rootView.findViewById(targetId));
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.d("kai..","requestCode="+requestCode+",resultCode="+resultCode);
        // Cancelled or failed results are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // Camera and album results are handled on new threads, because reading, rotating,
            // saving and compressing bitmaps is slow. Both write the same upload file, repoint
            // photoFile, then show and upload the image.
            case CAMERA_RESULT_CODE:
                new Thread() {
                    @Override
                    public void run() {
                        // Reads the camera's full-size temp file. A null bitmap drops the pick
                        // silently.
                        Bitmap imageBitmap = BitmapUtil.readPictureDegree(photoFile.getAbsolutePath());
                        if (imageBitmap != null) {
                            BitmapUtil.saveFile(getActivity(),uploadFilePath,updateFileName,imageBitmap);

                            String path = uploadFilePath + updateFileName;
                            path = BitmapUtil.compressBitmap(path,getActivity());
                            photoFile = new File(path);
                            Log.d("kai..face", "相册图片：" + path);

                            showUploadImages(path);
                            // uploadFile runs after photoFile is reassigned above, so it sends the
                            // compressed file rather than the camera temp file.
                            uploadFile();
                        }
                        super.run();
                    }
                }.start();

                break;
            case ALBUM_RESULT_CODE:
                new Thread() {
                    @Override
                    public void run() {
                        Uri mediaUri = data.getData();
                        String filePath = null;
                        String orientation = "0";
                        // Looks up the picked item's file path and its orientation. An empty or
                        // null cursor ends the pick with nothing shown.
                        Cursor cursor = getActivity().getContentResolver().query(mediaUri, null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            filePath = cursor.getString(column_index);
                            orientation = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
                            // The orientation column holds degrees as text, e.g. "90" becomes 90.
                            // A null value means no rotation.
                            int rotate = orientation == null ? 0 : Integer.valueOf(orientation);
                            Bitmap imageBitmap = BitmapFactory.decodeFile(filePath);
                            Bitmap bitmap = BitmapUtil.rotaingImageView(rotate, imageBitmap);
                            if (bitmap != null) {
                                BitmapUtil.saveFile(getActivity(),uploadFilePath,updateFileName, bitmap);

                                String path = uploadFilePath + updateFileName;
                                path = BitmapUtil.compressBitmap(path,getActivity());
                                photoFile = new File(path);
                                Log.d("kai..face", "相册图片：" + path);

                                showUploadImages(path);
                                uploadFile();
                            }
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        super.run();
                    }
                }.start();
                break;
            case 100:
                // The scanner's "result" extra becomes the UID field. A missing extra leaves the
                // field as it was.
                String result = data.getStringExtra("result");
                if(result!=null)
                    uidEt.setText(result);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

}
