/*
 * Shows the signed-in user's account page: name and bound account text from stored config, a face
 * image read from a fixed file on external storage, a friend QR code dialog, and links to the
 * safety and password screens. A new face photo comes from a bottom sheet leading to the camera or
 * the gallery. onActivityResult then saves and compresses the image on a background thread and
 * uploads it, and uiHandler handles 0 and -1 messages to close the wait dialog and report the
 * result. A child screen returning RESULT_OK for request 99 makes this screen finish with
 * RESULT_OK as well.
 */
package cn.sylato.activity.my.account;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sylato.base.BaseActivity;
import cn.sylato.soliom.R;
import cn.sylato.util.ActivityHelper;
import cn.sylato.util.BitmapUtil;
import cn.sylato.widget.DialogUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.rey.material.app.BottomSheetDialog;

import java.io.File;

public class MyAccountActivity extends BaseActivity {
    @BindView(R.id.faceImg)
    public ImageView faceImg;
    @BindView(R.id.user_name_tv)
    public TextView userNameTv;
    @BindView(R.id.account_bind_tv)
    public TextView accountBindTv;
    @BindView(R.id.qrcode_img)
    public ImageView qrcode_img;

    String account;
    boolean isChecked = true;
    /**
     * Request codes for startActivityForResult that onActivityResult matches on; 99 is used
     * separately for the two child screens.
     */
    private final int CAMERA_RESULT_CODE = 1;
    private final int ALBUM_RESULT_CODE = 2;
    private final int CROP_RESULT_CODE = 3;

    /**
     * Camera output file; after a photo is processed it is replaced with the compressed file.
     */
    private File photoFile;

    private String uuid;
    /**
     * updateFilePath plus updateFileName (the user's uuid with a .jpg suffix) is the one file the
     * face image is saved to, loaded from in onResume and uploaded from.
     */
    private String updateFilePath;
    private String updateFileName;

    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_account);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.my_account));
        initData();
    }

    private void initData() {
        account = String.format(getString(R.string.my_account_bind),
                getHelper().getConfig("USER_NAME"));
        accountBindTv.setText(account);
        userNameTv.setText(getHelper().getConfig("USER_NAME"));
        uuid = getHelper().getConfig("USER_UUID");
        // The camera writes temp.jpg into the same icon folder that holds the saved face image.
        photoFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/soliomplus/icon/", "temp.jpg");
        updateFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/soliomplus/icon/";
        File file = new File(updateFilePath);
        // The folder is created up front so that later saves into it have a directory to write to.
        if (!file.exists()) {
            file.mkdirs();
        }
        updateFileName = uuid + ".jpg";
        // Memory and disk caching are off, so each displayImage call reads the file again and a
        // replaced face image shows at once; decoding samples by powers of two and applies EXIF
        // orientation.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.com_yuan)
                .cacheInMemory(false)
                .delayBeforeLoading(0)
                .resetViewBeforeLoading(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                .handler(new Handler()).build();
    }

    @OnClick(R.id.upload_ll)
    public void upload() {
        showBottomDialog();
    }

    @OnClick(R.id.qrcode_img)
    public void showFriendQrcode() {
        DialogUtil.getInstance().showQrcodeDialog(this, getHelper().getConfig("USER_NAME"),
                getString(R.string.my_friend_scan));
    }

    @OnClick(R.id.safe_center_ll)
    public void gotoSafe() {
        // Both child screens use request code 99; onActivityResult treats an OK result from either
        // one as a reason to finish this screen too.
        startActivityForResult(new Intent(this, MyAccountActivitySafe.class), 99);
    }

    @OnClick(R.id.alert_ver_code_password_ll)
    public void gotoEdit() {
        startActivityForResult(new Intent(this, AccountPasswordActivity.class), 99);
    }
    @Override
    public void onResume() {
        // Reloading on every resume picks up a face image saved while another screen was in front.
        String path= updateFilePath + updateFileName;
        Log.d("dbg..loadFaceImg",path);
        ImageLoader.getInstance().displayImage("file://" +path,faceImg,options);
        super.onResume();
    }

    private BottomSheetDialog bottomPhotoDialog;
    /**
     * Each call builds a new sheet and stores it in bottomPhotoDialog, which dismiss,
     * openSysCamera, openSysAlbum and onRequestPermissionsResult close later; it is set not
     * cancelable, so it stays up until one of those methods dismisses it.
     */
    private void showBottomDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_usephoto, null);
        bottomPhotoDialog = new BottomSheetDialog(this);
        bottomPhotoDialog.contentView(view).inDuration(0).outDuration(0).inInterpolator(new BounceInterpolator()).outInterpolator(new AnticipateInterpolator())
                .cancelable(false).show();
    }
    /**
     * Takes a View so it can serve as a click handler; it closes the most recently shown photo
     * sheet.
     */
    public void dismiss(View v){
        bottomPhotoDialog.dismiss();
    }

    /**
     * Sends the file at updateFilePath plus updateFileName to object storage with uiHandler as the
     * callback target; the wait dialog from onActivityResult stays up until that handler gets 0 or
     * -1.
     */
    private void uploadPhoto() {
        Log.d("dbg..face", "uploadPhoto：" + updateFilePath + updateFileName);
        new ActivityHelper(this).initOSS("http://oss-us-west-1.aliyuncs.com", "soliomplusphoto-us")
                .asyncPutIconImg(updateFilePath, updateFileName, uiHandler);
    }

    /**
     * Created with the activity, so it runs on the main thread; message codes other than 0 and -1
     * are ignored and leave the wait dialog showing.
     */
    Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    getHelper().showMessage(R.string.my_account_upload_success);
                    dismissWaitDialog();
                    break;
                case -1:
                    getHelper().showMessage(R.string.my_account_upload_failed);
                    dismissWaitDialog();
                    break;
            }
            return false;
        }
    });

    public void openSysCamera(View view) {
        // When requestPermission returns false no capture starts here; if permission is granted
        // later, onRequestPermissionsResult calls this method again with a null view.
        if (requestPermission(CODE_FOR_CAMREA_PERMISSION)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // From API 24 a file Uri cannot be handed to another app, so the camera gets a content
            // Uri from the FileProvider registered under the package name plus .provider, with
            // read permission granted.
            if (android.os.Build.VERSION.SDK_INT < 24) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            } else {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri uriForFile = FileProvider.getUriForFile(this, getPackageName() + ".provider", photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
            }

            startActivityForResult(intent, CAMERA_RESULT_CODE);
            bottomPhotoDialog.dismiss();
        }
    }

    /**
     * 打开系统相册
     */
    public void openSysAlbum(View view) {
        Intent photo_intent_for_album = new Intent(Intent.ACTION_PICK);
        photo_intent_for_album.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(photo_intent_for_album, ALBUM_RESULT_CODE);
        bottomPhotoDialog.dismiss();
    }
    /**
     * The sheet is dismissed whatever the outcome; only a granted first permission retries the
     * camera.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CODE_FOR_CAMREA_PERMISSION) {
            bottomPhotoDialog.dismiss();
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openSysCamera(null);
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        Log.d("dbg..", "requestCode=" + requestCode + ",resultCode=" + resultCode);
        // Cancelled or failed results are ignored entirely
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case CAMERA_RESULT_CODE:
                // This wait dialog is closed only by uiHandler, when the upload reports 0 or -1.
                showWaitDialog();

                // Decoding, saving and compressing run off the main thread: readPictureDegree
                // gives the bitmap that is written over the face file, and compressBitmap returns
                // the path of the copy that is displayed and kept in photoFile.
                new Thread() {
                    @Override
                    public void run() {
                        Bitmap userBitmap = BitmapUtil.readPictureDegree(photoFile.getAbsolutePath());

                        BitmapUtil.saveFile(MyAccountActivity.this, updateFilePath,
                                updateFileName, userBitmap);

                        String icon = updateFilePath + updateFileName;
                        String path = BitmapUtil.compressBitmap(icon, MyAccountActivity.this);
                        photoFile = new File(path);
                        Log.d("dbg..face", "相册图片：" + path);
                        ImageLoader.getInstance().displayImage("file://" + path, faceImg, options);
                        // The upload sends the file at updateFilePath plus updateFileName, not the
                        // compressed path just computed.
                        uploadPhoto();
                        super.run();
                    }
                }.start();

                break;
            case ALBUM_RESULT_CODE:
                showWaitDialog();
                new Thread() {
                    @Override
                    public void run() {
                        Uri uri = data.getData();
                        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                        // If the picked image cannot be queried, the thread ends without saving or
                        // uploading and reports a failed upload, which closes the wait dialog.
                        if (cursor == null || !cursor.moveToFirst()) {
                            if (cursor != null) {
                                cursor.close();
                            }
                            uiHandler.sendEmptyMessage(-1);
                            return;
                        }
                        // The file path comes from the DATA column; a non-null orientation value
                        // gives the rotation in degrees, so "90" becomes 90 for rotaingImageView,
                        // while null leaves 0.
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        String orientation = cursor.getString(cursor.getColumnIndex("orientation"));
                        cursor.close();
                        int degre = 0;
                        if (orientation != null) {
                            degre = Integer.valueOf(orientation);
                        }
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        Bitmap photoBitmap = BitmapUtil.rotaingImageView(degre, bitmap);
                        // Nothing is saved or uploaded when the rotated bitmap is null; that
                        // reports a failed upload too.
                        if (photoBitmap != null) {
                            BitmapUtil.saveFile(MyAccountActivity.this, updateFilePath,
                                    updateFileName, photoBitmap);
                            String icon = updateFilePath + updateFileName;
                            String imgPath = BitmapUtil.compressBitmap(icon, MyAccountActivity.this);
                            photoFile = new File(imgPath);

                            ImageLoader.getInstance().displayImage("file://" + imgPath, faceImg, options);
                            Log.d("dbg..face", "相册图片：" + imgPath);
                            uploadPhoto();
                        } else {
                            uiHandler.sendEmptyMessage(-1);
                        }
                        super.run();
                    }
                }.start();
                break;
            // A child screen finishing with RESULT_OK (password changed, or account removed
            // through the safety screen) makes this screen finish with RESULT_OK so its caller
            // sees it.
            case 99:
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
