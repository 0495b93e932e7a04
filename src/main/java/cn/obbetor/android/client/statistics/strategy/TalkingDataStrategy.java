/*
 * Forwards the app's statistics events to the TalkingData SDKs. The constructor initializes
 * TCAgent and TalkingDataAppCpa only when running in the main process, and onEvent then routes
 * each event by its data id: activity resume and pause, login, a custom event and payment go to
 * dedicated SDK calls, and any other id becomes a generic TCAgent event carrying label and params.
 */
package cn.obbetor.android.client.statistics.strategy;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import cn.obbetor.android.base.statistics.StatisticsData;
import cn.obbetor.android.base.statistics.StatisticsEvent;
import cn.obbetor.android.base.statistics.StatisticsStrategy;
import cn.obbetor.android.client.AppHelper;

import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;

import java.util.Map;

/**
 * Disc: TalkingData
 */

public class TalkingDataStrategy implements StatisticsStrategy {

    public static final String APP_ID = "YOUR_TALKINGDATA_APP_ID";

    public TalkingDataStrategy(Context context) {
        // The SDKs are set up only in the process named after the package and skipped in any other
        // process of the app.
        if (isMainProcess(context)) {
            TCAgent.LOG_ON = true;
            TCAgent.init(context, "YOUR_TALKINGDATA_APP_KEY", AppHelper.getChannel());
            TalkingDataAppCpa.init(context, APP_ID, "internal");
        }
    }

    /**
     * 主进程
     */
    private boolean isMainProcess(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Finds this pid among running processes and accepts it only when its name equals the
        // package name; a null ActivityManager or no matching entry means false.
        if (activityManager != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : activityManager
                    .getRunningAppProcesses()) {
                if (processInfo.pid == pid) {
                    return processInfo.processName.equals(context.getPackageName());
                }
            }
        }
        return false;
    }



    @Override
    public void onEvent(StatisticsEvent event) {
        StatisticsData data = event.getData();
        if ("id.activity.resumed".equals(data.getId())) {
            // The resume and pause ids require the event context to be an Activity; any other
            // Context fails the cast.
            TCAgent.onResume((Activity) data.getContext());
        } else if ("id.activity.paused".equals(data.getId())) {
            TCAgent.onPause((Activity) data.getContext());
        } else if ("id.login".equals(data.getId())) {
            TalkingDataAppCpa.onLogin(data.getLabel());
        } else if ("id.custom.event".equals(data.getId())) {
            TalkingDataAppCpa.onCustEvent1();
        } else if ("id.pay".equals(data.getId())) {
            Map<String, Object> params = data.getParams();
            // money must be boxed as an Integer for its cast; when absent it defaults to 0.
            TalkingDataAppCpa.onPay(
                    (String) params.get("phoneNumber"),
                    (String) params.get("currentTimes"),
                    params.get("money") != null ? (int) params.get("money") : 0,
                    (String) params.get("unit"));
        } else {
            TCAgent.onEvent(data.getContext(), data.getId(), data.getLabel(), data.getParams());
        }
    }

}
