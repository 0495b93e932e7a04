/*
 * Fetches the current activity info (title and url) for the user's city and phone, at most once
 * per city, phone and calendar day, and hands it to one listener. The singleton's constructor
 * subscribes to an app-foreground broadcast, token changes and city-name updates. Each of these
 * calls tryUpdateWithCity, which asks shouldUpdate before posting a request through
 * AsynTaskManager. A reply with code 0 goes to updateSuccess, which records city, phone and time
 * in a private preferences file so the once-a-day rule survives restarts. The city is only known
 * after the location callback, so no request goes out before it.
 */
package cn.obbetor.android.client.data.network;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.beans.ActivityInfo;
import cn.obbetor.android.client.beans.MessageListInfo;
import cn.obbetor.android.client.module.account.model.UserInfo;
import cn.obbetor.android.client.data.ApplicationStatusManager;
import cn.obbetor.android.client.data.UserStatusListener;
import cn.obbetor.android.client.data.UserStatusManager;
import cn.obbetor.android.client.location.LocationListener;
import cn.obbetor.android.client.location.LocationManager;
import cn.obbetor.android.client.common.log.Logger;

import com.baidu.location.BDLocation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONObject;

public class NetActivity {

    public interface NetActivityListener {
        void onActivityUpdate(ActivityInfo activityInfo);
    }

    private static final String NET_ACTIVITY_CACHE_PREFERENCE_NAME = "net_activity_manager_cache";
    private static final String LAST_CITY_NAME_KEY = "last_city_name_key";
    private static final String LAST_UPDATE_TIME_KEY = "last_update_time_key";
    private static final String LAST_UPDATE_MOBILE_KEY = "last_update_mobile_key";

    private static NetActivity instance;

    /**
     * Only one listener is held; setting a new one replaces the old one.
     */
    private NetActivityListener listener;
    
    private ActivityInfo currentActivity;
    private String lastUpdateCityName;
    /**
     * Null until the first city-name callback; shouldUpdate refuses to update while it is null.
     */
    private String currentCityName;
    private String lastUpdateMobile;
    /**
     * Phone of the current user, or empty when there is none; it is compared with lastUpdateMobile
     * to detect a user switch.
     */
    private String currentMobile = "";
    private Date lastUpdateTime;
    private Context context;
    
    private static Logger logger = Logger.create(NetActivity.class.getSimpleName());


    private NetActivity() {
        context = EDJApp.getInstance().getApplicationContext();
        IntentFilter filter = new IntentFilter();
        filter.addAction("APP_ENTER_FOREGROUND_BROADCAST");
        context.registerReceiver(new AppEnterForegroundBroadcastReceiver(), filter);
        
        UserStatusManager.addListener(new UserStatusListenerImpl());
        LocationManager.addLocationListener(new LocationListenerImpl());
        
        // Loads the last city, phone and time first, so the first trigger is compared against the
        // previous run.
        loadUpdateCacheInfo();
        
        if (UserStatusManager.getUserInfo() != null) {
            currentMobile = UserStatusManager.getUserInfo().getPhone();
        } else {
            currentMobile = "";
        }
    }
    
    private class AppEnterForegroundBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // App进入前台再判断是否需要更新
            tryUpdateWithCity();
        }
    }
    
    private class UserStatusListenerImpl implements UserStatusListener {

        @Override
        public void onLastUnReadMessageChanged(MessageListInfo messageInfo) {
            
        }

        @Override
        public void onTokenChanged(String token) {
            // Logout also lands here, because UserStatusManager fires onTokenChanged after
            // resetting the profile. The phone then becomes the empty default, and a changed phone
            // forces a fresh request.
            if (UserStatusManager.getUserInfo() != null) {
                currentMobile = UserStatusManager.getUserInfo().getPhone();
            } else {
                currentMobile = "";
            }
            tryUpdateWithCity();
        }

        @Override
        public void onUserInfoUpdated(UserInfo userInfo) {
            
        }
    }
    
    private class LocationListenerImpl implements LocationListener {

        @Override
        public void onFailed() {
            
        }

        @Override
        public void onGetLocation(BDLocation location) {
        }

        @Override
        public void onGetCityName() {
            // A null name becomes an empty string, which is non-null and so still lets
            // shouldUpdate allow a request.
            currentCityName = ApplicationStatusManager.getCurrentAddress().getName();
            if (currentCityName == null) {
                currentCityName = "";
            }
            tryUpdateWithCity();
        }
    }

    public static NetActivity getInstance() {
        if (instance == null) {
            instance = new NetActivity();
        }
        return instance;
    }

    public NetActivityListener getListener() {
        return listener;
    }

    public void setListener(NetActivityListener listener) {
        this.listener = listener;
    }
    
    public ActivityInfo getCurrentActivity() {
        return currentActivity;
    }

    private void loadUpdateCacheInfo() {
        SharedPreferences preferences = context.getSharedPreferences(
                NET_ACTIVITY_CACHE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        lastUpdateCityName = preferences.getString(LAST_CITY_NAME_KEY, null);
        lastUpdateMobile = preferences.getString(LAST_UPDATE_MOBILE_KEY, "");
        long time = preferences.getLong(LAST_UPDATE_TIME_KEY, 0);
        // A stored time of 0 means no update was ever saved. lastUpdateTime then stays null, which
        // isOutOfDate treats as out of date.
        if (time != 0) {
            lastUpdateTime = new Date();
            lastUpdateTime.setTime(time);
        }
    }

    private void cacheUpdateInfo() {
        SharedPreferences preferences = context.getSharedPreferences(
                NET_ACTIVITY_CACHE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(LAST_CITY_NAME_KEY, lastUpdateCityName);
        // Only called from updateSuccess after lastUpdateTime is set, so it is non-null here.
        editor.putLong(LAST_UPDATE_TIME_KEY, lastUpdateTime.getTime());
        editor.putString(LAST_UPDATE_MOBILE_KEY, lastUpdateMobile);
        editor.commit();
    }
    
    private void tryUpdateWithCity() {
        if (shouldUpdate()) {
            doUpdate();
        }
    }

    private void doUpdate() {
        Hashtable<String, String> params = new Hashtable<String, String>();
        // Null values are kept out of the Hashtable, which rejects them. currentCityName can go in
        // directly because shouldUpdate already required it to be non-null.
        if (UserStatusManager.getToken() != null) {
            params.put("token", UserStatusManager.getToken());
        }
        params.put("platform", "2"); // Android平台为2
        params.put("city", currentCityName);
        if (currentMobile.length() > 0) {
            params.put("phone", currentMobile);
        }
        params.put("method", "open.customer.activity");
        
        AsynTaskManager.execute(params, AsynTaskManager.POST, new AsynTaskListener() {
            
            @Override
            public void onTaskFinish(Object result) {
                ActivityInfo activityInfo = new ActivityInfo();
                // A null result, a non-zero code or unparsable text changes nothing, so the last
                // stored update stays and the next trigger tries again.
                if (result != null) {
                    try {
                        JSONObject json = new JSONObject(result.toString());
                        if (json.optInt("code") == 0) {
                            activityInfo.setTitle(json.optString("title"));
                            activityInfo.setUrl(json.optString("url"));
                            updateSuccess(activityInfo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    
    private void updateSuccess(ActivityInfo activityInfo) {
        currentActivity = activityInfo;
        // Recording the city, phone and time used for this request is what lets shouldUpdate skip
        // repeats.
        lastUpdateCityName = currentCityName;
        lastUpdateMobile = currentMobile;
        lastUpdateTime = new Date();
        cacheUpdateInfo();
        
        if (getListener() != null) {
            getListener().onActivityUpdate(activityInfo);
        }
    }

    private boolean shouldUpdate() {
        boolean result = true;
        if(Logger.isLoggerEnable()) {
            logger.debug("lastUpdateCityName:" + lastUpdateCityName);
            logger.debug("lastUpdateMobile:" + lastUpdateMobile);
            logger.debug("lastUpdateTime:" + lastUpdateTime);
            logger.debug("currentCityName:" + currentCityName);
            logger.debug("currentMobile:" + currentMobile);
        }
        // Skips only when all three hold: the same city ignoring case, the same calendar day and
        // the same phone ignoring case. For example, an update in city A at 23:00 followed by a
        // trigger at 08:00 the next day in A with the same phone gives different dates, so a
        // request is sent.
        if (currentCityName == null) {
            result = false;
        } else if (lastUpdateCityName != null
                && lastUpdateCityName.equalsIgnoreCase(currentCityName)
                && !isOutOfDate()
                && currentMobile.equalsIgnoreCase(lastUpdateMobile)) {
            result = false;
        }
        return result;
    }

    private boolean isOutOfDate() {
        return !isSameDay(lastUpdateTime, new Date());
    }

    @SuppressLint("SimpleDateFormat")
    public boolean isSameDay(Date d1, Date d2) {
        if (d1 == null || d2 == null) {
            return false;
        }
        long t1 = d1.getTime();
        long t2 = d2.getTime();
        // Pairs more than 24 hours apart are rejected without formatting. Closer pairs are
        // compared by year, month and day in the default time zone, so 23:59 and 00:01 on the next
        // day count as different days.
        if (Math.abs(t1 - t2) > DateUtils.DAY_IN_MILLIS) {
            return false;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        String strDate1 = sdf.format(d1);
        String strDate2 = sdf.format(d2);
        return strDate1.equalsIgnoreCase(strDate2);
    }
}
