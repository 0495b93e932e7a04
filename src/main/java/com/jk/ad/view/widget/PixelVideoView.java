/*
 * A FrameLayout that plays a video through ExoPlayer. init builds one SimpleExoPlayer, a full-size
 * SimpleExoPlayerView bound to it, and the factories that display later uses to turn a path or URL
 * into a progressive media source. display only prepares the source; startAd and resumeAd set
 * play-when-ready, pauseAd clears it, stopAd stops without releasing, and releaseAd frees the
 * player. The player is created once per view, and nothing here builds a new one after releaseAd.
 */
package com.jk.ad.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.media.AudioManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.jk.ad.utils.LogUtils;
import com.jk.ad.view.ad.AdView;
import com.jk.ad.view.widget.video.SimpleExoPlayerView;

public class PixelVideoView extends FrameLayout implements IPixelView{

    private SimpleExoPlayerView playerView;
    private SimpleExoPlayer player;
    private DefaultDataSourceFactory dataSourceFactory;
    private ExtractorsFactory extractorsFactory;

    // 弧度
    private float radius;

    public PixelVideoView(Context context) {
        super(context);
        init();
    }

    public PixelVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PixelVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Same rounded clip as PixelImageView, based on this view's measured size.
     */
    private void clipRound(Canvas canvas) {
        if (radius<=0) {
            return;
        }
        // 圆角矩形
        float[] rids = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        // 通过Path剪切画布
        Path path = new Path();
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        RectF rect = new RectF(0, 0, width, height); //左上角和右下角的坐标设置为圆角

        path.addRoundRect(rect, rids, Path.Direction.CCW);
        canvas.clipPath(path); // 相交
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipRound(canvas);
        super.onDraw(canvas);
    }

    /**
     * Reads the current level of the system music stream from the AudioManager.
     */
    private int getSystemMediaVolume() {
        Context context = getContext();
        AudioManager am = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        return am.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private void init() {
        // A background makes the view draw itself, and transparent keeps the area clear until
        // video frames show.
        setBackgroundColor(Color.TRANSPARENT);
        player = new SimpleExoPlayer.Builder(getContext(), new DefaultRenderersFactory(getContext()))
                .setTrackSelector(new DefaultTrackSelector()).setLoadControl(new DefaultLoadControl()).build();
        playerView = new SimpleExoPlayerView(getContext());
        addView(playerView);

        // addView without params gives the child FrameLayout's default params, so this cast holds;
        // they are then set to fill this view.
        FrameLayout.LayoutParams playViewParams = (FrameLayout.LayoutParams) playerView.getLayoutParams();
        playViewParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        playViewParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        playerView.setLayoutParams(playViewParams);
        playerView.setPlayer(player);

        // The user agent is built from the given application name; the same factory is reused for
        // every display call.
        dataSourceFactory = new DefaultDataSourceFactory(getContext(),
                Util.getUserAgent(getContext(), "MyApplication"));
        // Produces Extractor instances for parsing the media data.
        extractorsFactory = new DefaultExtractorsFactory();
    }

    public void display(String advertUrl) {
        // Uri.parse accepts both a plain file path and a URL; PixelView passes the material's file
        // name here.
        Uri uri = Uri.parse(advertUrl);
        MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(uri);
        // prepare loads the source but does not start it; playback begins only once startAd or
        // resumeAd sets playWhenReady.
        player.prepare(videoSource);
    }

    @Override
    public void pauseAd() {
        player.setPlayWhenReady(false);
    }

    @Override
    public void resumeAd() {
        player.setPlayWhenReady(true);
    }

    @Override
    public void setRadius(float radius) {
        this.radius = radius;
    }

    @Override
    public void setScaleType(int scaleType) {
        if (playerView==null) {
            return;
        }
        // Maps PixelView constants to resize modes of the player view; FIT_CENTER and the two
        // FIT_*_ALIGN_* constants fall to the default.
        switch (scaleType) {
            case PixelView.FIT_XY:
                // 填充
                playerView.setResizeMode(3);
                break;
            case PixelView.CENTER_CROP:
                // 铺满
                playerView.setResizeMode(4);
                break;
            default:
                // 广告比例大小
                playerView.setResizeMode(0);
                break;
        }
    }

    @Override
    public void setVolume(boolean audioOn) {
        LogUtils.i("JK-SDK","设置广告视频音量：" + audioOn);
        // When on, the player volume follows the system music stream level, so a muted stream at 0
        // also mutes the ad.
        if (audioOn) {
            // 根据系统音量设置手机媒体音量
            int currentVolume = getSystemMediaVolume();
            player.setVolume(currentVolume);
        } else {
            player.setVolume(0);

        }
    }

    /**
     * The listener is not used here; PixelView reports the show itself.
     */
    @Override
    public void startAd(AdView.OnAdPlayListener onAdPlayListener) {
        player.setPlayWhenReady(true);
    }

    @Override
    public void startAd(int startTime, AdView.OnAdPlayListener onAdPlayListener) {
        player.setPlayWhenReady(true);
        // 跳到指定位置播放
        player.seekTo(startTime);
    }

    /**
     * 停止（不在释放）
     */
    @Override
    public void stopAd() {
        // After stop, the player keeps its instance but needs display to prepare a source again
        // before it can play.
        player.stop();
    }

    @Override
    public void releaseAd() {
        // After release the player must not be used again; PixelView calls this from
        // onDetachedFromWindow.
        player.release();
    }

}
