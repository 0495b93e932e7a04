/*
 * Runs one API request per call on an AsyncTask and returns the response text to the caller's
 * listener on the main thread. The base address comes from UrlConfig when it is set, otherwise
 * from the build mode or a stored override. Before the listener runs, the response is checked for
 * an error code of 1. Such a response shows a dialog, logs the user out and is never passed on.
 */
package cn.obbetor.android.client.data.network;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.data.AppPreferences;
import cn.obbetor.android.client.data.UserStatusManager;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.common.log.Logger;

import java.util.Hashtable;

import org.json.JSONObject;

public class AsynTaskManager {

    public static final int POST = 0;
    public static final int GET = POST + 1;

    private static Logger logger = Logger.create(AsynTaskManager.class.getSimpleName());

    private AsynTaskManager() {
    }
    
    /**
     * Default base address; the static block below swaps it for the test or pre-release one
     * according to AppInfo.currentContextMode.
     */
    public static String host = "http://api.service.example/rest/";
    static {
        if (AppInfo.currentContextMode == AppInfo.ContextMode.TEST) {
            host = "http://api02.test.service.example/rest/";
        } else if(AppInfo.currentContextMode == AppInfo.ContextMode.PRE_ONLINE) {
           host = "http://203.0.113.10/rest/";
        }
    }
    
    public static void saveHost(String host){
        AppPreferences pre = new AppPreferences(EDJApp.getInstance().getApplicationContext());
        pre.setHostText(host);
    }
    @TargetApi(9)
    public static String getOldHost(){
        AppPreferences pre = new AppPreferences(EDJApp.getInstance().getApplicationContext());
        String preHost = pre.getHostText();
        if (preHost != null && !preHost.isEmpty()) {
            host=preHost;
        }
        return host;
    }

    @SuppressWarnings("unchecked")
    public static AsyncTask execute(final Hashtable<String, String> params,
            final int method, final AsynTaskListener listener) {
        if (Logger.isLoggerEnable()) {
            logger.debug("execute:" + params.toString());
        }
        AsyncTask<String, String, Object> task = null;
        // Any method other than POST (0) or GET (1) creates no task, and the method returns null.
        if (method == POST || method == GET) {
            task = new AsyncTask<String, String, Object>() {

                NetManager oNet = null;

                @Override
                protected Object doInBackground(String... ps) {
                    // UrlConfig wins whenever its apiHost is non-empty; the host field is only a
                    // fallback.
                    String url = TextUtils.isEmpty(UrlConfig.apiHost) ? host : UrlConfig.getApiUrl();
                    if (method == POST) {
                        oNet = new NetManager(url, params, "POST");
                    } else {
                        oNet = new NetManager(url, params, "GET");
                    }
                    // getData runs here, off the main thread. Its result is read later through
                    // getResult in onPostExecute.
                    oNet.getData();
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    // A cancelled task or a missing listener gets nothing, not even the bad-token
                    // check.
                    if (!isCancelled() && listener != null) {
                        String r = null;
                        if (oNet != null) {
                            r = oNet.getResult();
                            if (Logger.isLoggerEnable()) {
                            	String method = params.get("method");
                                logger.debug(method + ",result:" + r);
                            }
                            try {
                            	String method = params.get("method");
                            	if (method != null) {
	                            	Logger.d("NETWORK", "response: method:" + method + "   result:" + (r == null ? "null" : r));
                            	} else {
                            		Logger.d("NETWORK", "result:" + (r == null ? "null" : r));
                            	}
                            } catch (Exception e) {
                            	e.printStackTrace();
                            }
                            // A bad-token response returns early, so the listener is not called
                            // for it.
                            if (checkIsBadToken(r)) {
                                return;
                            }
                        }

                        // Any response that is not a bad token, including unparsable text, reaches
                        // the listener unchanged.
                        listener.onTaskFinish(r);
                    }
                    super.onPostExecute(result);
                }
            };
            task.execute("");

        }
        return task;
    }

    /**
     * 检测是否异常token, 如果是异常token, 退出登录并提示用户
     * 
     * @param result
     *            需要检测的字符串
     * @return 如果为异常token返回true, 否则为false
     */
    private static boolean checkIsBadToken(String result) {
        try {
            // Text that fails to parse as JSON lands in the catch and counts as a valid token.
            // With optInt, a missing code reads as 0.
            JSONObject obj = new JSONObject(result);
            int code = obj.optInt("code");
            if(code == 1)
            {
                Logger.d("USER", "back token");
                // The alert comes before logout because it only shows while a token is still
                // stored. After logout the token is empty and no dialog would appear.
                showBadtokenAlert();
                UserStatusManager.logout();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // 异常Token提示框
    private static void showBadtokenAlert() {
        if (!TextUtils.isEmpty(UserStatusManager.getToken())) {
            Activity mainHomeActivity = EDJApp.getInstance().getFirstActivity();
            if (mainHomeActivity != null) {
                DialogUtils.showOKDialog(mainHomeActivity, null,
                        EDJApp.getInstance().getString(R.string.badtoken_title), "确定", null);
            }
        }
    }
}
