/*
 * Runs a camera barcode scanner. The camera opens only once a preview surface exists: either
 * surfaceCreated opens it, or onResume opens it directly when the surface is still alive. A
 * CaptureActivityHandler built on the open CameraManager then feeds decoded results to
 * handleDecode. That method drops repeats within two seconds, beeps and vibrates, and takes the
 * text after the first '?' as a work number to look up the driver. On success it opens
 * DriverInfoActivity with the driver's details and closes itself; onPause stops the handler before
 * closing the camera.
 */
package cn.obbetor.android.client.module.park.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.order.park.scan.camera.CameraManager;
import cn.obbetor.android.client.module.park.data.ParkRequestFactory;
import cn.obbetor.android.client.module.park.data.response.DriverInfo;
import cn.obbetor.android.client.module.park.scan.android.BeepManager;
import cn.obbetor.android.client.module.park.scan.android.CaptureActivityHandler;
import cn.obbetor.android.client.module.park.scan.android.InactivityTimer;
import cn.obbetor.android.client.module.park.scan.view.ViewfinderView;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.util.AppUtil;

import com.android.volley.VolleyError;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Collection;

/**
 * 描述:在后台线程上使用相机进行barcode识别
 */
@ViewMapping(R.layout.activity_scan_park)
public final class CaptureActivity extends BaseActivity implements
        SurfaceHolder.Callback {

    private CameraManager cameraManager;

    private CaptureActivityHandler captureHandler;

    @ViewMapping(R.id.viewfinder)
    private ViewfinderView viewfinderView;

    /**
     * True while the preview surface exists. onResume reads it to choose between opening the
     * camera at once and waiting for surfaceCreated, and onPause reads it to decide whether to
     * unregister the callback.
     */
    private boolean hasSurface;

    /**
     * decodeFormats and characterSet are reset to null on each resume and passed unchanged to the
     * CaptureActivityHandler constructor.
     */
    private Collection<BarcodeFormat> decodeFormats;

    private String characterSet;

    private InactivityTimer inactivityTimer;

    private BeepManager beepManager;

    @ViewMapping(R.id.scanner_view)
    private SurfaceView scannerView;

    private MediaPlayer mediaPlayer;

    /**
     * Decided in initBeepSettings from the ringer mode; both initBeepSound and
     * playBeepSoundAndVibrate check it.
     */
    private boolean playBeep;

    private boolean vibrate;

    private static final float BEEP_VOLUME = 0.10f;

    private static final long VIBRATE_DURATION_MS = 200L;

    /**
     * Time in milliseconds when the last driver lookup finished. It starts at 0, so the first
     * decoded result is never held back by the two-second window.
     */
    private long lastResultTime;

    @ViewMapping(R.id.iv_light)
    private ImageView lightImage;

    @ViewMapping(R.id.tv_light)
    private TextView lightText;

    /**
     * Camera the torch listener acts on; initFlashlight refreshes it after each successful open,
     * so a click always uses the latest camera.
     */
    private Camera camera;

    /**
     * Rewinds the beep after it finishes so the next start() plays it from the beginning.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaplayer) {
            mediaplayer.seekTo(0);
        }
    };

    /**
     * Builds the beep player at most once, and only when beeping is allowed. On IOException the
     * player is dropped to null, so later scans vibrate without sound.
     */
    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            // 使用音乐流播放提示音
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                // Synchronous prepare, so start() can be called straight away when a result
                // arrives.
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        // Vibration does not depend on the ringer check; initBeepSettings always sets vibrate to
        // true.
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION_MS);
        }
    }

    /**
     * Launches from the app's top activity; if there is none, nothing happens.
     */
    public static void start() {
        Activity activity = EDJApp.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, CaptureActivity.class));
    }

    public void refreshViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * 得到相机的实例
     */
    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * 得到处理结果的handler
     */
    public Handler getHandler() {
        return captureHandler;
    }

    /**
     * 得到扫描框视图
     */
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * 初始化提示音
     */
    public void initBeepSettings() {
        playBeep = true;
        AudioManager manager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // 2 is AudioManager.RINGER_MODE_NORMAL, so silent and vibrate modes both turn the beep
        // off.
        if (manager.getRingerMode() != 2) {
            playBeep = false;
        }
        // Must run after playBeep is decided; otherwise the player would be built even when the
        // ringer is off.
        initBeepSound();
        vibrate = true;
    }

    /**
     * 初始化手电筒设置
     */
    public void initFlashlight() {
        // initCamera calls this right after openCamera, so getCamera returns the newly opened
        // camera.
        camera = cameraManager.getCamera();

        lightImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (camera != null) {
                    Camera.Parameters cameraParams = camera.getParameters();
                    // Toggles only between OFF and TORCH. Any other flash mode, or null on a
                    // camera without flash, makes the click do nothing.
                    if (Camera.Parameters.FLASH_MODE_OFF.equals(cameraParams.getFlashMode())) {
                        lightImage.setImageResource(R.drawable.scan_light_on);
                        cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(cameraParams);
                        lightText.setText("关闭手电筒");
                    } else if (Camera.Parameters.FLASH_MODE_TORCH.equals(cameraParams.getFlashMode())) {
                        lightImage.setImageResource(R.drawable.scan_light_off);
                        cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(cameraParams);
                        lightText.setText("打开手电筒");
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        applyMapView();

        setTitleText("扫码下单");
        setLeftButtonBackground(R.drawable.btn_title_back);
        // Starts false so the first onResume registers for surfaceCreated instead of opening the
        // camera.
        hasSurface = false;
        // 初始化定时器
        inactivityTimer = new InactivityTimer(this);
        // 初始化音频播放
        beepManager = new BeepManager(this);
        cameraManager = new CameraManager(getApplication());

        // Runs once per creation, so a ringer change made while this screen stays open does not
        // affect the beep.
        initBeepSettings();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onPause() {
        // The handler is stopped and cleared before the camera closes. initCamera builds a new
        // handler only when captureHandler is null.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        inactivityTimer.onPause();
        beepManager.close();
        cameraManager.closeCamera();
        // When no surface exists, the callback added in onResume is removed so surfaceCreated
        // cannot open the camera while paused.
        if (!hasSurface) {
            SurfaceView sView = (SurfaceView) findViewById(R.id.scanner_view);
            SurfaceHolder sHolder = sView.getHolder();
            sHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The viewfinder is re-bound and given the camera manager on every resume, before the
        // camera can open.
        viewfinderView = ((ViewfinderView) findViewById(R.id.viewfinder));
        viewfinderView.setCameraManager(cameraManager);
        // Cleared so the next initCamera builds a fresh handler.
        captureHandler = null;
        SurfaceHolder surfaceHolder = scannerView.getHolder();
        if (hasSurface) {
            // SurfaceHolder已经初始化，surfaceCreated不会再被调用，因此主动初始化相机
            initCamera(surfaceHolder);
        } else {
            // 等待 surfaceCreated 回调后再初始化相机
            surfaceHolder.addCallback(this);
        }
        beepManager.updatePrefs();
        inactivityTimer.onResume();

        // Set after initCamera may already have run; nothing else in this class assigns these, so
        // the handler receives null in either order.
        decodeFormats = null;
        characterSet = null;

    }

    /**
     * 初始化照相机，创建处理扫描结果的handler
     *
     * @param surfaceHolder
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // An open camera means this resume or surface callback came second; returning also skips
        // creating a second handler.
        if (cameraManager.isOpen()) {
            return;
        }
        try {
            cameraManager.openCamera(surfaceHolder);

            if (captureHandler == null) {
                captureHandler = new CaptureActivityHandler(this, decodeFormats,
                        null, characterSet, cameraManager);
            }
            initFlashlight();
        } catch (Exception e) {
            AppUtil.logException(e);
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int i, int j, int k) {

    }

    public void surfaceCreated(SurfaceHolder holder) {
        // The guard means repeated surfaceCreated calls open the camera once per surface lifetime.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * A barcode has been decoded: give feedback and look up the driver by the
     * work number it contains.
     *
     * @param result The contents of the barcode.
     */
    public void handleDecode(Result result) {
        // Counts as user activity even for results that are dropped below.
        inactivityTimer.onActivity();

        // lastResultTime is set only when a lookup answers, so the window runs from the end of the
        // previous request. For example, a lookup finished at 10000 ms makes a result at 11500 ms
        // be ignored and one at 12000 ms be accepted.
        if (result == null || System.currentTimeMillis() - lastResultTime < 2000) {
            // 解析到的结果为null或者与上一次解析到的结果时间小于2秒的话，return了
            return;
        }

        playBeepSoundAndVibrate();

        final String workNo;
        if (!TextUtils.isEmpty(result.getText())) {
            // Keeps the text after the first '?', so "abc?12345" gives "12345". With no '?',
            // indexOf returns -1 and the whole text is used.
            workNo = result.getText().substring(result.getText().indexOf("?") + 1);
        } else {
            workNo = null;
        }

        // Both response callbacks below release this waiting view.
        showWaiting2();
        ParkRequestFactory.getDriverInfoByWorkNo(workNo, new ResponseListener<DriverInfo>() {

            @Override
            public void onSuccess(RequestHandle handle, DriverInfo info) {
                releaseBaseViews();
                lastResultTime = System.currentTimeMillis();
                Intent intent = new Intent(CaptureActivity.this, DriverInfoActivity.class);
                // DriverInfoActivity reads this key back with getSerializableExtra in its
                // onCreate.
                intent.putExtra("driverInfo", info);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(RequestHandle handle, VolleyError e) {
                // The scanner stays open, and a later scan is accepted once 2000 ms have passed
                // from now.
                lastResultTime = System.currentTimeMillis();
                releaseBaseViews();
            }
        });

    }
}
