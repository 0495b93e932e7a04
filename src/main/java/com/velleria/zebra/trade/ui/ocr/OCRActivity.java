/*
 * Runs a landscape capture-and-recognize screen. The user either shoots a photo through a camera
 * fragment or starts from an image file shown in a preview fragment, uploads it for recognition,
 * and hands the outcome back over the EventBus. Whichever fragment is showing is held as the
 * CameraController. Its callback passes the confirmed photo to OCRPresenter, which reports back
 * through onOCRResult or onOCRError. An integer state drives both an inflated status overlay and
 * the set of visible buttons, and the launch action (camera or file) picks which button variant
 * each state gets. One-shot timers show a bad-network notice or tips shortly after start and
 * remove them three seconds later, but only if nothing has replaced them.
 */
package com.velleria.zebra.trade.ui.ocr;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleria.zebra.trade.R;
import com.velleria.zebra.trade.base.BaseActivity;
import com.velleria.zebra.trade.common.event.EventBus;
import com.velleria.zebra.trade.common.util.LogUtil;
import com.velleria.zebra.trade.common.util.NetworkUtil;
import com.velleria.zebra.trade.common.util.StringUtil;
import com.velleria.zebra.trade.common.util.ToastUtil2;
import com.velleria.zebra.trade.common.camera.CameraCallback;
import com.velleria.zebra.trade.common.camera.CameraController;
import com.velleria.zebra.trade.common.camera.CameraFragment;
import com.velleria.zebra.trade.common.camera.PhotoPreviewFragment;
import com.velleria.zebra.trade.common.camera.util.FilePathUtil;
import com.velleria.zebra.trade.data.upload.FileUpload.UploadProgressListener;
import com.velleria.zebra.trade.data.entities.OCRResult;
import com.velleria.zebra.trade.data.http.Result;
import com.velleria.zebra.trade.data.http.error.ApiError;
import com.velleria.zebra.trade.data.http.error.ErrorHandler;
import com.velleria.zebra.trade.ui.ocr.presenter.OCRPresenter;
import com.velleria.zebra.trade.ui.ocr.presenter.OCRView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Implements OCRView so the presenter can report results and errors back, and OnClickListener so
 * one onClick dispatches every button.
 */
public class OCRActivity extends BaseActivity implements View.OnClickListener, OCRView {
    TextView takeAgainButton;
    TextView selectAgainButton;
    ImageView takeImageButton;
    View confirmUploadButton;
    ImageView confirmResultButton;
    TextView backButton;
    TextView cancelButton;
    FrameLayout statusContainer;
    /**
     * Not bound in initViews, because it lives inside the loading layout that exists only while
     * STATE_TAKE_LOADING is inflated. It is looked up lazily on the first progress report and
     * cleared by dismissLoading.
     */
    LoadingView loadingView;

    private int action = OCR_START_TAG_DEFAULT;//启动标识，默认是拍照进入，还可以直接从文件开始
    /**
     * Written only when a fragment is shown; later transitions pass their state straight to
     * showState without updating this field.
     */
    private int state = STATE_PREVIEW;//预览状态

    /**
     * Either the CameraFragment or the PhotoPreviewFragment currently in fragment_container.
     * Capture, confirm, cancel and release calls all go through it, and handleIntent sets it
     * during onCreate.
     */
    CameraController cameraController;

    /**
     * Filled by onOCRResult and posted by confirmResult; confirmUpload resets ocrResult to null
     * before each new upload, while result and picFile keep the last response until overwritten.
     */
    OCRResult ocrResult;
    Result<OCRResult> result;
    File picFile;

    OCRPresenter presenter;
    /**
     * Set when a gallery image is accepted in onActivityResult.
     */
    File pickedFile;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){

        }else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to landscape before the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_camera_preview);
        // initViews must come first, because handleIntent calls showState, which touches the
        // buttons and statusContainer.
        initViews();
        initPresenter();
        handleIntent();
    }

    private void initViews() {
        statusContainer = (FrameLayout) findViewById(R.id.status_container);
        takeAgainButton = (TextView) findViewById(R.id.btnTakeAgain);
        selectAgainButton = (TextView) findViewById(R.id.btnSelectAgain);
        takeImageButton = (ImageView) findViewById(R.id.btnImgTake);
        confirmUploadButton = findViewById(R.id.btnImgConfirmUpload);
        confirmResultButton = (ImageView) findViewById(R.id.btnImgConfirmResult);
        backButton = (TextView) findViewById(R.id.btnBack);
        cancelButton = (TextView) findViewById(R.id.btnCancel);

        takeAgainButton.setOnClickListener(this);
        selectAgainButton.setOnClickListener(this);
        takeImageButton.setOnClickListener(this);
        confirmUploadButton.setOnClickListener(this);
        confirmResultButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTakeAgain:
                retake();
                break;
            case R.id.btnSelectAgain:
                pickFromGallery();
                break;
            case R.id.btnImgTake:
                takePhoto();
                break;
            case R.id.btnImgConfirmUpload:
                confirmUpload();
                break;
            case R.id.btnImgConfirmResult:
                confirmResult();
                break;
            case R.id.btnBack:
                goBack();
                break;
            case R.id.btnCancel:
                cancel();
                break;
        }
    }

    /**
     * Clears the overlay and resets the buttons to the preview set, then asks the controller to
     * restart its preview.
     */
    void retake() {
        showState(STATE_PREVIEW);
        cameraController.restartPreview();
    }

    void pickFromGallery() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The chosen image comes back in onActivityResult under REQUEST_CODE_GALLERY_PAD.
        startActivityForResult(galleryIntent, REQUEST_CODE_GALLERY_PAD);
    }

    void takePhoto() {
        cameraController.takePicture();
    }

    /**
     * Drops the old recognition result and the cached LoadingView before showing the loading
     * overlay. The overlay is freshly inflated, so the old reference would point into a removed
     * layout. confirmPhoto then leads to onPhotoReady, which starts the upload.
     */
    void confirmUpload() {
        this.ocrResult = null;
        dismissLoading();
        showState(STATE_TAKE_LOADING);
        cameraController.confirmPhoto();
    }

    /**
     * Its button is visible only in STATE_TAKE_SUCCESS_FILE. Each non-null piece is posted under
     * its own event key before the activity finishes.
     */
    void confirmResult() {
        if (ocrResult != null) {
            EventBus.getInstance().post(EVENT_OCR_RESULT, ocrResult);
        }
        if (result != null) {
            EventBus.getInstance().post(EVENT_OCR_COMPLETE_RESULT, result);
        }

        if (picFile != null) {
            EventBus.getInstance().post(EVENT_OCR_FILE, picFile);
        }
        finish();
    }

    void goBack() {
        // Releases the controller before finishing the activity.
        cameraController.release();
        finish();
    }

    /**
     * Returns to the file-show buttons first, then stops both the controller's upload and the
     * presenter's request.
     */
    void cancel() {
        showState(STATE_FILE_SHOW);
        cameraController.cancelUpload();
        presenter.cancel();
    }

    /**
     * Keeps the overlay and the buttons in step; the timed notices call showStatus alone so the
     * current buttons stay.
     */
    private void showState(int state) {
        showStatus(state);
        updateButtons(state);
    }


    /**
     * Empties the container, makes it visible for any non-preview state, then inflates the layout
     * mapped to the state. Preview and file-show map to no layout and end hidden. For example,
     * STATE_TAKE_LOADING leaves the container visible with layout_ocr_status_loading as its only
     * child.
     */
    void showStatus(int state) {
        hideStatusView();
        if (state != STATE_PREVIEW) {
            statusContainer.setVisibility(View.VISIBLE);
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        // -1 marks a state that has no overlay layout, so nothing is inflated.
        int layoutId = -1;
        switch (state) {
            case STATE_PREVIEW:
                hideStatusView();
                break;
            case STATE_TAKE_TIPS:
                layoutId = R.layout.layout_ocr_status_tips;
                break;
            case STATE_TAKE_SUCCESS_FILE:
                layoutId = R.layout.layout_ocr_status_recog_success;
                break;
            case STATE_TAKE_LOADING:
                layoutId = R.layout.layout_ocr_status_loading;
                break;
            case STATE_TAKE_FAIL:
                layoutId = R.layout.layout_ocr_status_recog_fail;
                break;
            case STATE_BAD_NET:
                layoutId = R.layout.layout_ocr_status_bad_net;
                break;
            case STATE_FILE_SHOW:
                hideStatusView();
                break;
            case STATE_UPLOAD_FAIL:
                layoutId = R.layout.layout_ocr_status_upload_fail;
                break;
        }
        if (layoutId != -1) {
            // Inflating against statusContainer without attaching gives the root the container's
            // layout params; addView then attaches it.
            ViewGroup statusView = (ViewGroup) inflater.inflate(layoutId, statusContainer, false);
            statusContainer.addView(statusView);
        }
    }

    private void hideStatusView() {
        statusContainer.setVisibility(View.GONE);
        if (statusContainer.getChildCount() > 0) {
            statusContainer.removeAllViews();
        }
    }

    /**
     * Starts from every button hidden and enabled, then shows the set for the state.
     * OCR_START_TAG_FILE swaps the take and retake buttons for select-again. For example,
     * STATE_TAKE_LOADING from the camera shows retake and confirm-upload, both disabled, plus
     * cancel; back stays hidden, so cancel is the only way out during an upload.
     */
    void updateButtons(int state) {
        hideButtons();
        switch (state) {
            case STATE_BAD_NET:
                if (action == OCR_START_TAG_FILE) {
                    selectAgainButton.setVisibility(View.VISIBLE);
                    confirmUploadButton.setVisibility(View.VISIBLE);
                } else {
                    takeImageButton.setVisibility(View.VISIBLE);
                }

                backButton.setVisibility(View.VISIBLE);
                break;
            case STATE_PREVIEW:
                if (action == OCR_START_TAG_FILE) {
                    selectAgainButton.setVisibility(View.VISIBLE);
                    confirmUploadButton.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    takeImageButton.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                }
                break;
            case STATE_FILE_SHOW:
                if (action == OCR_START_TAG_FILE) {
                    selectAgainButton.setVisibility(View.VISIBLE);
                } else {
                    takeAgainButton.setVisibility(View.VISIBLE);
                }
                confirmUploadButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);

                break;
            case STATE_TAKE_LOADING:
                if (action == OCR_START_TAG_FILE) {
                    selectAgainButton.setVisibility(View.VISIBLE);
                    selectAgainButton.setEnabled(false);
                } else {
                    takeAgainButton.setVisibility(View.VISIBLE);
                    takeAgainButton.setEnabled(false);
                }
                confirmUploadButton.setVisibility(View.VISIBLE);
                confirmUploadButton.setEnabled(false);
                cancelButton.setVisibility(View.VISIBLE);
                break;
            case STATE_TAKE_FAIL:
            case STATE_UPLOAD_FAIL:
                if (action == OCR_START_TAG_FILE) {
                    selectAgainButton.setVisibility(View.VISIBLE);
                } else {
                    takeAgainButton.setVisibility(View.VISIBLE);
                }
                confirmUploadButton.setVisibility(View.VISIBLE);
                confirmUploadButton.setEnabled(false);
                backButton.setVisibility(View.VISIBLE);
                break;
            case STATE_TAKE_TIPS:
                if (action == OCR_START_TAG_FILE) {
                    selectAgainButton.setVisibility(View.VISIBLE);
                }
                backButton.setVisibility(View.VISIBLE);
                takeImageButton.setVisibility(View.VISIBLE);
                break;
            case STATE_TAKE_SUCCESS_FILE:
                if (action == OCR_START_TAG_FILE) {
                    selectAgainButton.setVisibility(View.VISIBLE);
                } else {
                    takeAgainButton.setVisibility(View.VISIBLE);
                }
                confirmResultButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
                break;
        }
    }


    private void hideButtons(){
        hideView(takeAgainButton);
        hideView(selectAgainButton);
        hideView(takeImageButton);
        hideView(confirmUploadButton);
        hideView(confirmResultButton);
        hideView(backButton);
        hideView(cancelButton);
    }

    /**
     * INVISIBLE keeps each button's space in the layout. Re-enabling here stops a button disabled
     * by STATE_TAKE_LOADING or a fail state from staying disabled in the next state.
     */
    private void hideView(View view){
        view.setVisibility(View.INVISIBLE);
        view.setEnabled(true);
    }

    private void handleIntent() {
        // A missing extra falls back to the camera start.
        action = getIntent().getIntExtra(DATAKEY_TAG_ACTION, OCR_START_TAG_DEFAULT);
        if (action == OCR_START_TAG_DEFAULT) {
            openCameraFragment();
        } else if (action == OCR_START_TAG_FILE) {
            File pickedFile = (File) getIntent().getSerializableExtra(DATAKEY_PIC_FILE);
            showFileFragment(pickedFile);
        }

        // Any network type other than ConnectivityManager.TYPE_WIFI gets the bad-network notice
        // after 500 ms; Wi-Fi gets the tips after 500 ms instead.
        if (NetworkUtil.getNetworkType(this) != ConnectivityManager.TYPE_WIFI) {
            scheduleBadNet(500L);
        } else {
            scheduleShowTips(500L);
        }
    }

    /**
     * Used both at file launch and after a gallery pick; the new fragment replaces the old one and
     * becomes the controller that later clicks talk to.
     */
    private void showFileFragment(File pickedFile) {
        PhotoPreviewFragment fragment = PhotoPreviewFragment.newInstance(pickedFile);
        fragment.setCallback(cameraCallback);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        cameraController = fragment;

        state = STATE_FILE_SHOW;
        showState(state);
    }

    private void openCameraFragment() {
        CameraFragment fragment = CameraFragment.newInstance();
        fragment.setCallback(cameraCallback);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        cameraController = fragment;

        state = STATE_PREVIEW;
        showState(state);
    }


    /**
     * One-shot timer delivered on the main thread, composed with bindLifecycle from the base
     * activity.
     */
    private void scheduleBadNet(long delay) {
        Observable.timer(delay, TimeUnit.MILLISECONDS)
                .compose(this.<Long>bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object aLong) {
                        showBadNet();
                    }
                });
    }

    private void showBadNet() {
        // Only the status layout changes; the buttons keep whatever the current state set.
        // Skipped while another status layout, e.g. loading, is shown.
        if (statusContainer.getChildCount() > 0) {
            return;
        }
        showStatus(STATE_BAD_NET);
        // Keeps the inflated notice so the timer below can tell whether it is still the one on
        // screen.
        final View badNetView = statusContainer.getChildAt(0);
        Observable.timer(3, TimeUnit.SECONDS)
                .compose(this.<Long>bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object aLong) {
                        // Clears only if the same notice is still showing; if an upload started
                        // meanwhile, the loading overlay is left alone. Traced without Wi-Fi:
                        // notice at 500 ms, cleared 3 s later, then tips after another 800 ms,
                        // shown for 3 s.
                        if (statusContainer.getChildAt(0) == badNetView) {
                            showStatus(STATE_PREVIEW);
                            scheduleShowTips(800L);
                        }
                    }
                });
    }

    private void scheduleShowTips(long delay) {
        if (action == OCR_START_TAG_FILE) {//从文件进入的时候不显示这个
            return;
        }
        // Same one-shot timer pattern as scheduleBadNet.
        Observable.timer(delay, TimeUnit.MILLISECONDS)
                .compose(this.<Long>bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object aLong) {
                        showTips();
                    }
                });
    }

    private void showTips() {
        // Status only; the buttons of the current state stay as they are.
        // Skipped while another status layout, e.g. loading, is shown.
        if (statusContainer.getChildCount() > 0) {
            return;
        }
        showStatus(STATE_TAKE_TIPS);
        // Captured so the timer removes only this tips view and not a later overlay.
        final View tipsView = statusContainer.getChildAt(0);
        Observable.timer(3, TimeUnit.SECONDS)
                .compose(this.<Long>bindLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object aLong) {
                        if (statusContainer.getChildAt(0) == tipsView) {
                            showStatus(STATE_PREVIEW);
                        }
                    }
                });
    }


    private void initPresenter() {
        presenter = new OCRPresenter(this);
    }

    /**
     * Created with the activity, so it exists before onCreate hands it to either fragment. A
     * failure or cancel from the controller returns to the file-show buttons so the user can
     * retry.
     */
    CameraCallback cameraCallback = new CameraCallback() {
        @Override
        public void onPhotoReady(File photo) {
            // The activity itself is passed along with the upload listener so progress and
            // completion reach the handlers below.
            presenter.uploadAndRecognize(photo, uploadListener, OCRActivity.this);
        }

        @Override
        public void onFailure() {
            showState(STATE_FILE_SHOW);
        }

        @Override
        public void onCancel() {
            showState(STATE_FILE_SHOW);
        }
    };

    @Override
    public void onOCRResult(File photo, Result<OCRResult> result) {
        // The raw response and photo are stored whatever the code, so confirmResult can post them
        // later.
        this.result = result;
        this.picFile = photo;
        // codes 1 and 305003 both carry a recognition result
        if (result.code == 1 || result.code == 305003) {
            this.ocrResult = result.data;
            showState(STATE_TAKE_SUCCESS_FILE);
            // tv_ocr_result sits in the success layout, so it can only be found after showState
            // has inflated that layout; the null check covers a layout without it.
            TextView ocrResultView = (TextView) findViewById(R.id.tv_ocr_result);
            if (ocrResultView != null) {
                // Builds five lines: carNo, carModelNo, carVin and engineNo, with null shown as
                // empty, then registerTime. registerTime is read as epoch milliseconds and printed
                // as, for example, 2020-01-31.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                StringBuilder builder = new StringBuilder();
                builder.append(ocrResult.carNo == null ? "" : ocrResult.carNo).append("\n");
                builder.append(ocrResult.carModelNo == null ? "" : ocrResult.carModelNo).append("\n");
                builder.append(ocrResult.carVin == null ? "" : ocrResult.carVin).append("\n");
                builder.append(ocrResult.engineNo == null ? "" : ocrResult.engineNo).append("\n");
                builder.append(format.format(new Date(ocrResult.registerTime)));
                ocrResultView.setText(builder.toString());
            }
        } else {
            // Other codes go to ErrorHandler; this branch leaves the overlay and buttons as they
            // were.
            ApiError error = new ApiError(result);
            ErrorHandler.handle(this, error);
        }
    }

    private void dismissLoading() {
        // Releases the view's bitmap and forgets the reference, so the next progress report looks
        // the view up again.
        if (loadingView != null) {
            loadingView.releaseBitmap();
            loadingView = null;
        }
    }

    @Override
    public void onOCRError(int errorCode, String errorMsg) {
        // 305002: the picture could not be recognized
        if (errorCode == 305002) {
            // This code shows the recognition-fail overlay, where confirm-upload is disabled until
            // a retake or new selection.
            showState(STATE_TAKE_FAIL);
        } else {
            // Any other error returns to the file-show buttons and shows the message as a toast.
            showState(STATE_FILE_SHOW);
            ToastUtil2.show(OCRActivity.this, errorMsg);
        }
    }

    /**
     * Drives the loading overlay during the upload started from onPhotoReady.
     */
    private UploadProgressListener uploadListener = new UploadProgressListener() {
        @Override
        public void onProgress(long currentLength, long totalLength) {
            if (loadingView == null) {
                loadingView = (LoadingView) findViewById(R.id.loadingView);
            }
            if (loadingView != null) {
                // Float division gives the fraction: 512 of 2048 bytes is 0.25, logged below as
                // 25.00%. A totalLength of 0 yields NaN or Infinity under float rules.
                loadingView.setProgress(currentLength * 1.0f / totalLength);
            }

            LogUtil.debug("OCRActivity", "current = " + currentLength + ", max = " + totalLength + ", 百分比 = " + new DecimalFormat("00.00%").format(currentLength * 1.0f / totalLength));
        }

        @Override
        public void onUploadComplete() {
            LogUtil.debug("OCRActivity", "上传完成，开始识别");
            // Posting to the main looper makes the label update run on the UI thread whichever
            // thread reports completion; the label switches to the recognizing message.
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    TextView textView = (TextView) findViewById(R.id.tv_loading_status);
                    if (textView != null) {
                        textView.setText("识别中，请稍等...");
                    }
                }
            });
        }
    };


    /**
     * State codes shared by showStatus and updateButtons; the switches only rely on their being
     * distinct.
     */
    static final int STATE_PREVIEW = 0x00;
    static final int STATE_BAD_NET = 0x01;
    static final int STATE_TAKE_LOADING = 0x2;
    static final int STATE_TAKE_FAIL = 0x03;
    static final int STATE_TAKE_TIPS = 0x04;
    static final int STATE_UPLOAD_FAIL = 0x05;
    static final int STATE_FILE_SHOW = 0x06;
    static final int STATE_TAKE_SUCCESS_FILE = 0x07;

    /**
     * Intent extra keys written by launch and read back in handleIntent.
     */
    static final String DATAKEY_TAG_ACTION = "DATAKEY_TAG_ACTION";
    static final String DATAKEY_PIC_FILE = "DATAKEY_PIC_FILE";
    /**
     * Event keys under which confirmResult posts the recognition, the full response and the photo
     * file.
     */
    public static final String EVENT_OCR_RESULT = "EVENT_OCR_RESULT";
    public static final String EVENT_OCR_COMPLETE_RESULT = "EVENT_OCR_COMPLETE_RESULT";
    public static final String EVENT_OCR_FILE = "EVENT_OCR_FILE";

    /**
     * Launch modes stored in action; handleIntent picks the fragment from them and updateButtons
     * picks the button variant.
     */
    static final int OCR_START_TAG_FILE = 0x23;
    static final int OCR_START_TAG_DEFAULT = 0x21;

    static final int REQUEST_CODE_GALLERY_PAD = 0x2001;//从相册中选择

    public static void start(Context context) {
        launch(context, OCR_START_TAG_DEFAULT, null);
    }

    /**
     * A null file is only logged, and no activity is started.
     */
    public static void startWithFile(Context context, File file) {
        if (file == null) {
            LogUtil.warn("OCRActivity", "pic file can not be null");
        } else {
            launch(context, OCR_START_TAG_FILE, file);
        }
    }

    /**
     * The File travels as a Serializable extra and comes back through getSerializableExtra. The
     * camera mode passes no file, so no picture extra is added.
     */
    private static void launch(Context context, int tag, File file) {
        Intent intent = new Intent(context, OCRActivity.class);
        intent.putExtra(DATAKEY_TAG_ACTION, tag);
        if (file != null) {
            intent.putExtra(DATAKEY_PIC_FILE, file);
        }

        context.startActivity(intent);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored, leaving the current state untouched.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_CODE_GALLERY_PAD:
                if (data != null && data.getData() != null) {
                    File imgFile = null;
                    try {
                        // FilePathUtil turns the returned content Uri into a filesystem path. An
                        // empty path, a missing file or any exception falls through to the retry
                        // toast below.
                        String selPicPath = FilePathUtil.getPath(this, data.getData());
                        if (StringUtil.isNotEmpty(selPicPath)) {
                            imgFile = new File(selPicPath);
                        }
                        if (imgFile != null && imgFile.exists()) {
                            pickedFile = imgFile;
                            showFileFragment(imgFile);
                            // Success breaks out of the switch before the failure toast is
                            // reached.
                            break;
                        }
                    } catch (Exception e) {
                        //ignore exception
                    }
                    ToastUtil2.show(this,"获取图片失败，请重新选择");
                } else {
                    // Reached when the picker returned no Uri at all; the toast suggests another
                    // way to choose a picture or taking a photo.
                    ToastUtil2.show(this,"获取图片失败，请从相册中选择其他方式选取图片或者拍照上传");
                }

                break;
            default:
                break;
        }
    }
}
