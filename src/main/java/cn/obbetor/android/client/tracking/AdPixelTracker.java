/*
 * Sends ad-channel tracking pings through a pixel SDK instance held in static state. init must run
 * first to create and configure that instance. Until then, every send path still builds and logs
 * the URL but sends nothing. fireIfEnabled checks the cached TrackingConfig and sends on a
 * background thread, logging the SDK's integer result. fireEvent sends on the caller's thread and
 * ignores the response.
 */
package cn.obbetor.android.client.tracking;

import android.content.Context;

import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.data.config.model.TrackingConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sdk.PixelFire;

/**
 * 投放渠道数据采集
 */
public class AdPixelTracker {

    /**
     * Null until init runs; both send paths check it before use.
     */
    private static PixelFire pixelFire;

    private static final String TAG = "PixelFireUtil";

    /**
     * Set once init has finished, so later init calls change nothing, even ones with a different
     * channel name.
     */
    private static boolean initialized;

    private static final String URL_TEMPLATE =
            "http://test.sdk.cn.jikedata.com/?"+
                    "cid=YOUR_CID&"+
                    "ip=__IP__&"+
                    "imei=__IMEI__&"+
                    "mac=__MAC__&"+
                    "mac1=__MAC1__&"+
                    "rmac=__MACR__&"+
                    "idfa=__IDFA__&"+
                    "tvid=__TVID__&"+
                    "androidid=__ANDROIDID__&"+
                    "openudid=__OPENUDID__";

    private static void fireNow(final String adType, final String adAction, String declaration) {
        final String url = buildUrl(adType, adAction);

        Logger.create(TAG).debug("fireNow url: " + url);
        // Each call gets a new single-thread executor; calling shutdown right after submitting
        // lets the one task finish and then ends the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if(pixelFire != null) {
                    int result = pixelFire.fireNow(url, declaration);
                    Logger.create(TAG).debug("result: " + result);
                }
            }
        });
        executor.shutdown();
    }

    private static String buildUrl(String adType, String adAction) {
        // The time is whole seconds, so 12,345,678 ms becomes 12345. All values are appended as
        // given, without URL encoding.
        return URL_TEMPLATE+
                "&time="+System.currentTimeMillis()/1000+
                "&os="+"ANDROID"+
                "&adType="+adType+
                "&adAction="+adAction+
                "&appKey=10000002";
    }

    public static void init(Context context, String channelName) {
        if(!initialized) {
            pixelFire = PixelFire.getInstance(context);
            pixelFire.initialize();
            pixelFire.setChannel(channelName);
            initialized = true;
        }
    }

    /**
     * 发生adType,adAction之后 如果开关开启，则采集数据
     */
    public static void fireIfEnabled(String adType, String adAction) {
        TrackingConfig config = (TrackingConfig) ConfigManager.getInstance().getCached(TrackingConfig.class);
        // A missing cached config counts as disabled, so nothing is sent.
        if(config != null && config.enabled) {
            fireNow(adType, adAction, "");
        }
    }


    /**
     * Fire and Ignore Response
     */
    private static void fire(final String adType, final String adAction, String ext) {
        final String url = buildUrl(adType, adAction);

        Logger.create(TAG).debug("fire url: " + url);

        // Without init the URL is still built and logged, but nothing is sent.
        if (pixelFire != null) {
            pixelFire.fire(url, ext);
        }
    }

    public static void fireEvent(String view, String action) {
        fire(view, action, "");
    }

}
