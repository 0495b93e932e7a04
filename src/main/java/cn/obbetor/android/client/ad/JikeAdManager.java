/*
 * Decides when the Jike carousel popup should open by itself, and sends the Jike SDK's log
 * messages to a file. Callers use the one shared instance from getInstance(). showIfDue reads the
 * start city and the last popup time saved in ad preferences, then runs the caller's callback when
 * the popup is due. setUserId passes the user id on to the SDK, but only when the start config
 * turns Jike ads on.
 */
package cn.obbetor.android.client.ad;

import androidx.annotation.NonNull;

import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.config2.StartConfigManager;
import cn.obbetor.android.client.core.config.model.CityData;
import cn.obbetor.android.client.common.log.LogFiles;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.TimeUtils;

import com.jk.ad.listener.OnLogListener;
import com.jk.ad.manage.AdManage;

import java.util.Date;

/**
 * 基客广告管理
 */
public class JikeAdManager {
    public static final String LOG_DIR = LogFiles.BASE_DIR + "/JikeLog";
    /**
     * Worked out once, when the class loads, so every log line goes into the file named after the
     * day the process started, even if the app runs past midnight.
     */
    static String todayDate = TimeUtils.formatDateWithPattern(new Date(), "yyyy-MM-dd");
    private static final JikeAdManager INSTANCE = new JikeAdManager();
    public long lastShowTime;
    /**
     * If the file write fails, the failure is only logged, so an SDK log call never throws back
     * into the SDK.
     */
    public OnLogListener logListener = msg -> {
        try {
            LogFiles.write(LOG_DIR, todayDate, msg);
        } catch (Exception e) {
            Logger.d("JIKEAD", ">>> 写jike日志异常：" + e.getMessage());
        }
    };

    private JikeAdManager() {
    }

    public static JikeAdManager getInstance() {
        return INSTANCE;
    }

    public OnLogListener getLogListener() {
        return logListener;
    }

    public void setLastShowTime(long lastShowTime) {
        this.lastShowTime = lastShowTime;
    }

    /**
     * Does nothing when the start config has not loaded yet or has Jike ads turned off, so the SDK
     * gets no user id in those cases.
     */
    public void setUserId(String userId) {
        if (StartConfigManager.getInstance().getStartConfig() != null && StartConfigManager.getInstance().getStartConfig().isJikeAdEnabled()) {
            AdManage.getInstance().setUserId(userId);
        }
    }

    public long getLastShowTime() {
        return lastShowTime;
    }

    /**
     * 基客广告满足自动弹窗
     */
    public void showIfDue(CityData city, @NonNull ShowCallback callback) {
        // With a null city nothing happens. A changed city opens the popup right away and ignores
        // the spacing. Otherwise the spacing is read in days. A saved time of 0 counts as never
        // shown. Any other saved time opens the popup only once more than the spacing has passed
        // since it. This method only reads the saved time and never updates it.
        if (city != null) {
            if (AppState.cityChanged) {
                // 城市发生改变，自动弹窗
                Logger.d("JIKEAD", ">>> 城市发生改变，自动弹出jike轮播图");
                callback.run();
            } else {
                float spacingTime;
                if (city.getSpacing() <= 0) {
                    spacingTime = 0;
                } else {
                    spacingTime = city.getSpacing();
                }
                // The value saved under this key is in milliseconds, since it is subtracted from
                // System.currentTimeMillis().
                Logger.d("JIKEAD", ">>> spacingTime：" + spacingTime + ",last:" + AppGlobals.adPrefs.getLong("daytime_tip_last_show_time", 0));
                if (spacingTime >= 0) {

                    if (AppGlobals.adPrefs.getLong("daytime_tip_last_show_time", 0) != 0) {
                        long between = System.currentTimeMillis() - AppGlobals.adPrefs.getLong("daytime_tip_last_show_time", 0);
                        // The cast comes before the multiply, so the fraction is dropped. A
                        // spacing of 1.5 becomes 1 day, which is 86,400,000 ms. A spacing of 2
                        // gives 172,800,000 ms, so a popup last shown 50 hours ago (180,000,000
                        // ms) is due.
                        long spacing = (long) spacingTime * 24 * 3600 * 1000;
                        Logger.d("JIKEAD", ">>> between：" + between + "，spacing：" + spacing);
                        // 自定义时常内才提示,间隔时间为0时，每次在主页打开都提示
                        if (between > spacing) {
                            // With a spacing of 0, any time that has passed since the last popup
                            // is enough, so the popup opens on every check.
                            Logger.d("JIKEAD", ">>> 超过自动弹出间隔，自动弹出jike轮播图");
                            callback.run();
                        }
                    } else {
                        Logger.d("JIKEAD", ">>> 从未自动弹出过，自动弹出jike轮播图");
                        callback.run();
                    }
                }
            }
        }
    }

    /**
     * Run with no arguments when showIfDue finds the popup due. The caller decides what showing
     * the popup means.
     */
    public interface ShowCallback {
        void run();
    }
}
