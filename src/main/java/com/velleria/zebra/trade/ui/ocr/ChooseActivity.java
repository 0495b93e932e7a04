/*
 * Dialog-style activity that lets the user capture a photo with the camera or pick one from the
 * gallery. The chosen image is then compressed off the main thread and handed on as an upload
 * result. The order id and file key arrive in the launching intent, and both are copied into the
 * EventBus event. Camera capture writes into tempImageFile. That path is saved in
 * onSaveInstanceState and restored in onCreate, so the result can still be found if the activity
 * is recreated while the camera app is open. After the result is posted, the activity finishes.
 */
package com.velleria.zebra.trade.ui.ocr;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velleria.zebra.trade.R;
import com.velleria.zebra.trade.base.BaseActivity;
import com.velleria.zebra.trade.common.event.EventBus;
import com.velleria.zebra.trade.common.util.StoragePaths;
import com.velleria.zebra.trade.common.util.StringUtil;
import com.velleria.zebra.trade.common.util.ToastUtil2;
import com.velleria.zebra.trade.common.camera.ImageCompressor;
import com.velleria.zebra.trade.common.camera.util.FilePathUtil;
import com.velleria.zebra.trade.common.widget.launch.CameraLaunchHelper;
import com.velleria.zebra.trade.ui.webview.WebFileUpload;

import java.io.File;
import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChooseActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Request codes that onActivityResult uses to tell a camera capture from a gallery pick.
     */
    private static final int TAKE_PIC = 8194;
    private static final int SELECT_PIC = 8193;
    /**
     * Extra keys shared by start and onCreate; both must use the same strings.
     */
    private static final String INTENT_EXTRA_FILE_KEY = "DATAKEY_FILE_KEY";
    private static final String INTENT_EXTRA_FILE_ORDER_ID = "DATAKEY_FILE_ORDER_ID";

    View layoutController;
    View layoutCancel;
    View layoutParent;

    /**
     * Target of the camera capture. It must survive recreation, which is why it is written to the
     * saved state bundle.
     */
    File tempImageFile;

    private String orderId;
    private String fileKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_logo_dialog_new);
        bindViews();
        // Both panels are sized to 75% of the display width; on a 1080-pixel-wide screen that is
        // 810 pixels.
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) layoutController.getLayoutParams();
        LinearLayout.LayoutParams lp2= (LinearLayout.LayoutParams) layoutCancel.getLayoutParams();

        Display display = getWindowManager().getDefaultDisplay();
        lp1.width = (int) (display.getWidth() * 0.75);
        lp2.width = (int) (display.getWidth() * 0.75);

        layoutController.setLayoutParams(lp1);
        layoutCancel.setLayoutParams(lp2);

        orderId = getIntent().getStringExtra(INTENT_EXTRA_FILE_ORDER_ID);
        fileKey = getIntent().getStringExtra(INTENT_EXTRA_FILE_KEY);

        // Recovers the capture path after the activity was destroyed while the camera app was in
        // front. Without this, the TAKE_PIC result would find tempImageFile null and be dropped.
        if (savedInstanceState != null) {
            String tempPath = savedInstanceState.getString("temp_image_file");
            if (tempPath != null) {
                tempImageFile = new File(tempPath);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tempImageFile != null) {
            outState.putString("temp_image_file", tempImageFile.getAbsolutePath());
        }
    }

    private void bindViews(){
        layoutController = findViewById(R.id.layout_controller);
        layoutCancel = findViewById(R.id.layout_cancel);
        layoutParent = findViewById(R.id.layout_parent);
        findViewById(R.id.open_camera).setOnClickListener(this);
        findViewById(R.id.open_alblum).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        layoutController.setOnClickListener(this);
        layoutCancel.setOnClickListener(this);
        layoutParent.setOnClickListener(this);
    }

    /**
     * layoutController and layoutCancel have listeners but no branch here. Taps inside the panels
     * are consumed without effect, and only a tap on the surrounding parent closes the activity.
     */
    @Override
    public void onClick(View v) {
         int id = v.getId();
        if (id == R.id.layout_parent) {
            closeActivity();
        }
        if (id == R.id.open_camera) {
            openCamera();
        }

        if (id == R.id.open_alblum) {
            openAlbum();
        }
        if (id == R.id.cancel) {
            closeDialog();
        }
    }

    void closeActivity() {
        finish();
    }

    void openCamera() {
        // Creates the cache directory if it is missing. Each capture reuses the same file name, so
        // a new photo overwrites the previous one.
        File rootDir = new File(StoragePaths.rootPath + "/cache");
        if (!rootDir.getParentFile().exists() || (!rootDir.exists()))  {
            rootDir.mkdirs();
        }
        tempImageFile = new File(rootDir, "temp_img.jpeg");
        Uri uri = Uri.fromFile(tempImageFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Asks the camera app to write the full image to tempImageFile. The result intent is then
        // not needed, and TAKE_PIC reads the file directly.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, TAKE_PIC);
        CameraLaunchHelper.onCameraLaunched(this);
    }

    void openAlbum() {
        // If no app can handle the pick intent, startActivityForResult throws. The catch turns
        // that into a toast suggesting the camera instead.
        try {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, SELECT_PIC);
        } catch (Exception e) {
            ToastUtil2.show(this, "无法打开相册，请选择拍照。", Toast.LENGTH_SHORT);
        }
    }

    void closeDialog() {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick or capture is ignored without a message.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case SELECT_PIC:
                // A content URI is resolved to a file path. A blank path, a missing file or any
                // exception falls through to the "choose again" toast. A result with no URI at all
                // gets the longer toast instead.
                if (data != null && data.getData() != null) {
                    try {
                        String path = FilePathUtil.getPath(this, data.getData());
                        if (StringUtil.isNotEmpty(path)) {
                            File file = new File(path);
                            if (file.exists()) {
                                compressAndUpload(file);
                                return;
                            }
                        }
                    } catch (Exception e) {
                    }
                    ToastUtil2.show(this, "获取图片失败，请重新选择");
                } else {
                    ToastUtil2.show(this, "获取图片失败，请从相册中选择其他方式选取图片或者拍照上传");
                }
                break;
            case TAKE_PIC:
                // If the file is absent, for example because the camera saved nothing, the result
                // is dropped with no message.
                if (tempImageFile != null && tempImageFile.exists()) {
                    compressAndUpload(tempImageFile);
                }
                break;
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity.
     */
    public static void start(Context context, String orderId, String fileKey) {
        Intent i = new Intent(context, ChooseActivity.class);
        i.putExtra(INTENT_EXTRA_FILE_ORDER_ID, orderId);
        i.putExtra(INTENT_EXTRA_FILE_KEY, fileKey);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Shows a loading flag, compresses on an io thread and delivers results on the main thread.
     * The subscription goes through the base class's bindLifecycle. onNext publishes and finishes
     * the activity before onCompleted dismisses the loading flag. Any compression exception
     * reaches onError, which dismisses the flag and shows a retry toast.
     */
    private void compressAndUpload(final File file) {
        loadingWidget.show(this, "flag_compress_img");
        Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> subscriber) {
                try {
                    subscriber.onNext(compressFile(getApplicationContext(), file));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).compose(this.<File>bindLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<File>() {
                    @Override
                    public void onCompleted() {
                        loadingWidget.dismiss("flag_compress_img");
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingWidget.dismiss("flag_compress_img");
                        ToastUtil2.show(getApplicationContext(), "图片处理失败，请返回重试");
                    }

                    @Override
                    public void onNext(File file) {
                        publishUploadResult(file);
                    }
                });
    }

    /**
     * orderId and fileKey come from the launching intent and are null if it lacked those extras.
     * Receivers listening for "EVENT_FILE_UPLOAD_COMPLETE" get the compressed file, not the
     * original.
     */
    private void publishUploadResult(File file) {
        WebFileUpload.UploadResult result = new WebFileUpload.UploadResult();
        result.orderId = orderId;
        result.fileKey = fileKey;
        result.file = file;
        EventBus.getInstance().post("EVENT_FILE_UPLOAD_COMPLETE", result);

        finish();
    }

    /**
     * Leaves the source file untouched and writes to a new file created by ImageCompressor. An
     * IOException propagates to the caller, which in compressAndUpload becomes onError.
     */
    public static File compressFile(Context context, File f) throws IOException {
        File destFile = ImageCompressor.createOutputFile(context.getApplicationContext());
        ImageCompressor.compress(f, destFile);
        return destFile;
    }
}
