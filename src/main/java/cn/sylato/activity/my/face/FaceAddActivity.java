/*
 * Lets the user pick or shoot a face photo for a device, upload it, and then either create a named
 * face record or rename an existing one. initData reads the device uid from the intent and the
 * zone from the local device store, and an optional FaceResult switches the screen to rename mode.
 * A chosen image goes through a worker thread in onActivityResult that writes face.jpg, compresses
 * it and posts uploadPhoto to the UI thread. The upload callback fills imgName and
 * isUploadSuccess. uploadFace then routes to createFaceName, which needs those two fields, or to
 * modifyFaceName, and a server flag of 1 ends the screen with RESULT_OK.
 */
package cn.sylato.activity.my.face;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import cn.sylato.base.BaseActivity;
import cn.sylato.bean.FaceResult;
import cn.sylato.soliom.R;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.BitmapUtil;

import com.cysatec.DeviceInfo2;
import com.cysatec.db.DeviceDao;
import com.cysatec.dialog.DialogHelper;
import com.api.ApiClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.rey.material.app.BottomDialog;
import com.service.face.FaceApiClient;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceAddActivity extends BaseActivity {

    @BindView(R.id.add_phone_btn)
    public ImageView addPhotoBtn;

    @BindView(R.id.face_name_et)
    public EditText faceNameEt;

    @BindView(R.id.add_face_btn)
    public Button addFaceBtn;

    @BindView(R.id.ring_progress_bar)
    public RingProgressBar mRingProgressBar;

    /**
     * Message 1 shows the ring progress bar and message 0 hides it and resets it to 0. Worker
     * threads and the ring's completion listener send these, so the view changes run on the main
     * thread where initData creates this handler.
     */
    Handler uiHandler;

    /**
     * Camera output target, first temp.jpg in the upload folder. After each processed image it is
     * replaced by the compressed file returned from BitmapUtil, so later captures write to that
     * path instead.
     */
    private File photoFile;
    /**
     * Always the upload folder's face.jpg. This is the file uploadPhoto sends.
     */
    private File uploadFile;
    /**
     * Request codes that match each startActivityForResult call to its branch in onActivityResult.
     */
    private final int CAMERA_RESULT_CODE = 1;
    private final int ALBUM_RESULT_CODE = 2;
    private final int CROP_RESULT_CODE = 3;
    private BottomDialog bottomPhotoDialog; // 底部弹出窗口
    /**
     * Folder under external storage that holds temp.jpg and face.jpg; fileHandler deletes the
     * plain files in it.
     */
    private String updateFilePath; // 图片保存路径
    private String updateFileName; // 图片名称路径
    /**
     * Message text from the latest parsed upload response.
     */
    private String uploadMessage;

    /**
     * Set to true when the typed name differs from faceName or when an upload returns a body.
     * uploadFace refuses to send anything while it is false, and nothing sets it back to false.
     */
    private boolean isModifyed;
    /**
     * True once the latest upload attempt has finished, failed or not. imgName tells the two apart.
     */
    private Boolean isUploadSuccess = false;
    ApiClient httpClient = ApiClient.getInstance();

    FaceApiClient faceHttpService = FaceApiClient.getInstance(this);

    private String imgName;//上传图片返回的图片名字
    /**
     * Name loaded from FaceResult; stays null for a new face, so any typed text counts as a
     * change.
     */
    private String faceName;
    private FaceResult faceResult;
    private ProgressDialog progressDialog;
    /**
     * Device uid from the intent and its zone id from DeviceDao; every face API call here sends
     * both.
     */
    private String faceUid;
    private int zoneId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityManager.getAppManager().addActivity(this);
        setContentView(R.layout.p90);
        setTitle(getString(R.string.face));
        super.onCreate(savedInstanceState);

        // initData reads the bound view fields, so they must already be bound once super.onCreate
        // returns.
        initData();
        setTitle(getString(R.string.face));

    }

    // Deletes the cached image files in the upload folder
    private Handler fileHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // listFiles is called on the upload folder, so this runs on the main thread after
            // createFaceName queues message 0.
            File dir = new File(updateFilePath);
            File[] photos = dir.listFiles();
            for (int i = 0; i < photos.length; i++) {
                // Only regular files are deleted; subfolders are left in place.
                if (photos[i].isFile()) {
                    photos[i].delete();
                }
            }
            return false;
        }
    });

    private void initData() {
        // photoFile and uploadFile share this folder, and mkdirs creates it on first run so the
        // camera and saveFile have somewhere to write.
        photoFile = new File(Environment.getExternalStorageDirectory() + "/soliomplus/face/", "temp.jpg");
        updateFilePath = Environment.getExternalStorageDirectory() + "/soliomplus/face/";
        updateFileName = "face.jpg";
        uploadFile = new File(updateFilePath + updateFileName);
        File path = new File(updateFilePath);
        if (!path.exists()) {
            path.mkdirs();
        }

        // zoneId is read from the locally stored device for faceUid, so that device must already
        // be in DeviceDao.
        faceUid = getIntent().getStringExtra("faceUid");
        DeviceDao devDao = new DeviceDao(this);
        DeviceInfo2 deviceInfo2 = devDao.getDevice(faceUid);
        zoneId = deviceInfo2.info.zoneid;
        Log.d("guo..face uploadface", "faceUid=" + faceUid + ".zoneId=" + zoneId);

        // A FaceResult extra means an existing face is being renamed: its thumbnail and name are
        // shown, faceName is set for change detection, and the photo button is marked
        // non-clickable.
        faceResult = (FaceResult) getIntent().getSerializableExtra("face");
        if (faceResult != null) {
            DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.camera_thumbnail)
                    .displayer(new SimpleBitmapDisplayer())
                    .cacheOnDisk(true)
                    .build();

            ImageLoader.getInstance().displayImage(faceResult.getFaceThumburl(), addPhotoBtn, options);
            faceName = faceResult.getFaceName();
            faceNameEt.setText(faceResult.getFaceName());
            addPhotoBtn.setClickable(false);
            addPhotoBtn.setFocusable(false);
        }
        // When the ring reaches full, message 0 hides it and sets it back to 0 for the next
        // upload.
        mRingProgressBar.setOnProgressListener(new RingProgressBar.OnProgressListener() {

            @Override
            public void progressToComplete() {
                uiHandler.sendEmptyMessage(0);
            }
        });
        uiHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        mRingProgressBar.setVisibility(View.GONE);
                        mRingProgressBar.setProgress(0);
                        break;
                    case 1:
                        mRingProgressBar.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // One spinner dialog shared by modifyFaceName and goBack; createFaceName uses the base
        // class wait dialog instead.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.face_uploading));
    }

    @OnClick(R.id.add_phone_btn)
    public void addPhoto() {
        showBottomDialog();
    }

    @OnClick(R.id.add_face_btn)
    public void uploadFace() {
        // Example: when renaming "Ann" with the text still "Ann", isModifyed stays false unless an
        // upload set it. Typing "Bob" sets it. For a new face faceName is null, so any text, even
        // empty, sets it.
        if (!faceNameEt.getText().toString().equals(faceName) && !isModifyed) {
            isModifyed = true;
        }
        // Empty text or no change shows the name message. Otherwise a new face goes to
        // createFaceName, which then checks the photo upload, and an existing face goes to
        // modifyFaceName.
        if (faceNameEt.getText().toString().length() == 0 || !isModifyed) {
            getHelper().showMessage(R.string.face_name_empty);
        } else if (faceResult == null) {
            createFaceName();
        } else {
            modifyFaceName();
        }
    }

    /**
     * Sends uploadFile (the folder's face.jpg), not photoFile. photoFile is only checked for null.
     * The worker threads in onActivityResult post it to the UI thread, where its handler is made.
     */
    public void uploadPhoto() {


        // initData sets photoFile, and every later assignment is a new File, so this check passes
        // once onCreate has run.
        if (photoFile != null) {
            // 新照片上传中或失败时不能沿用上一张的图片名
            imgName = null;
            isUploadSuccess = false;
            // isUploadSuccess turns true only after the body parses and has an int flag. If
            // parsing throws, it stays false. Only flag 1 supplies imgName.
            faceHttpService.uploadFaceImage(faceUid, zoneId, uploadFile, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (responseBody != null) {
                        // Any non-null body counts as a change, so uploadFace accepts an unchanged
                        // name after a new photo.
                        isModifyed = true;
                        String result = new String(responseBody);
                        Date d = new Date();
                        Log.d("guo..face uploadface", "返回=" + result + " 返回时间：" + d.getTime());
                        try {
                            JSONObject obj = new JSONObject(result);
                            int flag = obj.getInt("flag");
                            uploadMessage = obj.optString("message");
                            isUploadSuccess = true;
                            if (flag == 1) {
                                JSONObject resultData = obj.getJSONObject("data");
                                imgName = resultData.getString("imagename");
                                Log.d("guo..face uploadPhoto", "imgName=" + imgName);
                            } else if (flag == 100002) {
                                DialogHelper.getInstance().showDialog(FaceAddActivity.this, getString(R.string.face_add_fail_invalid), getString(R.string.ok), null);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                    super.onSuccess(statusCode, headers, responseBody);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    super.onFailure(statusCode, headers, responseBody, error);
                    // Marks the attempt finished with imgName still null, so createFaceName shows
                    // the retry toast rather than the no-photo toast.
                    isUploadSuccess = true;
                    Log.d("guo..face uploadface", "fail Throwable=" + error.toString());

                }

                @Override
                public void onProgress(int currentBytes, int totalBytes) {
                    super.onProgress(currentBytes, totalBytes);
                    // Doubles keep the ratio from truncating to 0 in integer division: 512 of 2048
                    // bytes gives 0.25 × 100 = 25.
                    mRingProgressBar.setProgress((int) ((currentBytes * 1.0) / (totalBytes * 1.0) * 100));

                }

            });


        }

    }

    public void openSysCamera(View view) {
        // requestPermission comes from the base class. When it returns false the sheet stays open,
        // and onRequestPermissionsResult calls this method again after a grant for
        // CODE_FOR_CAMREA_PERMISSION.
        if (requestPermission(CODE_FOR_CAMREA_PERMISSION)) {

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Below API 24 a file Uri is passed directly. From 24 on, a file Uri handed to another
            // app throws FileUriExposedException, so a FileProvider content Uri with authority
            // packageName.provider and a read grant is used.
            if (Build.VERSION.SDK_INT < 24) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            } else {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                Uri photoURI = FileProvider.getUriForFile(this,
                        getPackageName() + ".provider",
                        photoFile);

                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

            }
            startActivityForResult(intent, CAMERA_RESULT_CODE);
            bottomPhotoDialog.dismiss();
        }
    }

    public void openSysAlbum(View view) {
        // ACTION_PICK over external MediaStore images; onActivityResult resolves the returned Uri
        // to a file path.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, ALBUM_RESULT_CODE);
        bottomPhotoDialog.dismiss();
    }

    public void dismiss(View view) {
        bottomPhotoDialog.dismiss();
    }

    /**
     * Builds a new sheet from dialog_usephoto on each call and keeps it in bottomPhotoDialog for
     * the dismiss calls. With setCancelable(false) it closes only through openSysCamera,
     * openSysAlbum, dismiss or onRequestPermissionsResult.
     */
    private void showBottomDialog() {
        LayoutInflater factory = getLayoutInflater();
        final View view = factory.inflate(R.layout.dialog_usephoto, null);
        bottomPhotoDialog = new BottomDialog(this);
        bottomPhotoDialog.setContent(view)
                .setLeftPadding(0)
                .setRightPadding(0)
                .setEnterInterpolator(new BounceInterpolator())
                .setExitInterpolator(new AnticipateInterpolator())
                .setCancelable(false)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // A cancelled or failed pick returns here, which also skips the super call at the end.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case CAMERA_RESULT_CODE:
                // Image work runs off the main thread. The order matters: the bitmap is saved as
                // face.jpg before compressBitmap reads that path, and only then is the upload
                // posted.
                new Thread() {
                    @Override
                    public void run() {
                        // Shows the ring before the slow decode and save, so upload progress can
                        // fill it.
                        uiHandler.sendEmptyMessage(1);
                        Bitmap bitmap = BitmapUtil.readPictureDegree(photoFile.getAbsolutePath());
                        BitmapUtil.saveFile(FaceAddActivity.this, updateFilePath, updateFileName, bitmap);
                        String fileName = BitmapUtil.compressBitmap(updateFilePath + updateFileName, FaceAddActivity.this);
                        ImageLoader.getInstance().displayImage("file://" + fileName, addPhotoBtn);
                        // From here on photoFile points at the compressed file, which the next
                        // camera capture will overwrite.
                        photoFile = new File(fileName);
                        // 在主线程上传：回调跟随创建它的线程，结果里的对话框要在主线程显示
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                uploadPhoto();
                            }
                        });
                        super.run();
                    }
                }.start();

                break;

            case ALBUM_RESULT_CODE:

                new Thread() {
                    @Override
                    public void run() {
                        // Reads the picked row's DATA path and ORIENTATION. A null orientation
                        // counts as 0, and "90" becomes angle 90 for rotaingImageView.
                        Uri selectedImage = data.getData();
                        Cursor c = getContentResolver().query(selectedImage, null, null, null, null);
                        // If the query yields no row, nothing is saved or uploaded; the cursor is
                        // still closed below when it exists.
                        if (c != null && c.moveToFirst()) {
                            String path = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                            String extraInfo = c.getString(c.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
                            int angle = (extraInfo == null) ? 0 : Integer.valueOf(extraInfo);
                            Bitmap bitmap = BitmapUtil.rotaingImageView(angle, BitmapFactory.decodeFile(path));
                            BitmapUtil.saveFile(FaceAddActivity.this, updateFilePath, updateFileName, bitmap);
                            String fileName = BitmapUtil.compressBitmap(updateFilePath + updateFileName, FaceAddActivity.this);
                            ImageLoader.getInstance().displayImage("file://" + fileName, addPhotoBtn);
                            photoFile = new File(fileName);
                            Log.d("guo..face","相册图片："+fileName);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    uploadPhoto();
                                }
                            });
                        }
                        if (c != null) {
                            c.close();
                        }

                        super.run();
                    }
                }.start();


                break;

            case CROP_RESULT_CODE:
                try {
                    Uri uri = data.getData();
                    Bitmap croppedImage = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
                    addPhotoBtn.setImageBitmap(croppedImage);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void addFace() {
        if (isUploadSuccess) {
            createFaceName();
        } else {
            Toast.makeText(this, uploadMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks run in order. No finished upload gives the no-photo toast. A finished upload without
     * imgName gives the retry toast. Otherwise the face is created from imgName and the typed
     * name.
     */
    private void createFaceName() {
        if (isUploadSuccess) {
            if (imgName == null) {
                Toast.makeText(this, getString(R.string.face_add_fail_again), Toast.LENGTH_LONG).show();

            } else {
                showWaitDialog();
                // Clears the cached images once the request starts; the request itself carries
                // imgName, not the files.
                fileHandler.sendEmptyMessage(0);
                faceHttpService.createFaceName(faceUid, zoneId, imgName, faceNameEt.getText().toString(), new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        dismissWaitDialog();
                        Date d = new Date();
                        String resultStr = result.toString();
                        Log.d("guo..face createFace", "返回=" + resultStr + " 返回时间：" + d.getTime());
                        if (resultStr != null) {
                            result.optString("message");
                            int flag = result.optInt("flag");
                            // Flag 1 closes the screen with RESULT_OK. Any other flag shows the
                            // retry toast.
                            if (flag == 1) {
                                goBack();
                            } else {
                                Toast.makeText(FaceAddActivity.this, getString(R.string.face_add_fail_again), Toast.LENGTH_LONG).show();
                            }
                        }
                        super.onSuccess(result);
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable e, String errorResponse) {
                        // The String failure variant delegates to the JSONObject variant, so both
                        // failure paths close the wait dialog and show the error.
                        onFailure(e, (JSONObject) null);
                    }

                    @Override
                    public void onFailure(Throwable e, JSONObject errorResponse) {
                        super.onFailure(e, errorResponse);
                        dismissWaitDialog();
                        getHelper().showMessage(getString(R.string.status_fail) + ":" + e.getMessage());
                    }

                    @Override
                    public void onProgress(int currentBytes, int totalBytes) {
                        super.onProgress(currentBytes, totalBytes);
                        Log.d("guo..face ", "" + (int) ((currentBytes * 1.0) / (totalBytes * 1.0) * 100));
                    }
                });
            }
        } else {
            Toast.makeText(this, getString(R.string.face_phone_empty), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Renames the existing face by its token. Unlike createFaceName it needs no upload and uses
     * progressDialog. Flag 1 goes back, which closes the dialog; any other flag closes it and
     * shows the server's message.
     */
    private void modifyFaceName() {
        progressDialog.show();
        faceHttpService.modifyFaceName(faceUid, zoneId, faceResult.getFaceToken(), faceNameEt.getText().toString(), this, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject result) {
                String resultStr = result.toString();
                Log.d("guo..face createFace", "result=" + resultStr);
                if (resultStr != null) {
                    String message = result.optString("message");
                    int flag = result.optInt("flag");
                    if (flag == 1) {
                        goBack();
                    } else {
                        progressDialog.dismiss();
                        getHelper().showMessage(message);
                    }
                }
                super.onSuccess(result);
            }

            @Override
            public void onFailure(int statusCode, Throwable e, String errorResponse) {
                // Delegating here makes both failure variants close progressDialog and show the
                // error text.
                onFailure(e, (JSONObject) null);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                Log.d("guo..face uploadface", "fail=" + errorResponse);
                progressDialog.dismiss();
                getHelper().showMessage(getString(R.string.status_fail) + ":" + e.getMessage());
            }

            @Override
            public void onProgress(int currentBytes, int totalBytes) {
                super.onProgress(currentBytes, totalBytes);
                Log.d("guo..face ", "" + (int) ((currentBytes * 1.0) / (totalBytes * 1.0) * 100));
            }
        });

    }

    /**
     * Only the camera request code is handled. The sheet closes either way, and the camera opens
     * only when the first result is a grant.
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

    /**
     * Shared by both flows. It closes progressDialog, which does nothing if the dialog is not
     * showing, reports RESULT_OK to the caller and finishes.
     */
    private void goBack() {
        progressDialog.dismiss();
        setResult(RESULT_OK);
        finish();
    }
}
