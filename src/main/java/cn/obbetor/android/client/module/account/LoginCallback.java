/*
 * Finishes a login after the user-info fetch started by doLogin. On success it posts a login
 * event, saves the token, sets RESULT_OK, then runs the pending afterLogin runnable if one was set
 * or else opens the home screen, and finishes the activity. On failure it retries through
 * RetryLoginRunnable two seconds later while the activity's attempt count is below 2; otherwise it
 * restores the form.
 */
package cn.obbetor.android.client.module.account;

import android.app.Activity;
import android.content.Context;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.api.request.ApiError;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.module.account.event.LoginEvent;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback2;

import com.android.volley.VolleyError;

class LoginCallback implements
        ResultCallback2<Boolean, VolleyError> {
    final LoginActivity activity;
    final String token;

    LoginCallback(LoginActivity aActivity, String aToken) {
        activity = aActivity;
        token = aToken;
    }

    @Override
    public void onResult(Boolean success,
                  VolleyError error) {
        if (success) {

            AppGlobals.adEventBus.post(new LoginEvent(""));

            activity.releaseBaseViews();

            UserSession.saveToken(token);
            StatisticsHelper.onEvent(activity,
                    "id.login", UserSession.getUserInfo().phone);
            UserSession.postUserInfoChanged();
            activity.setResult(Activity.RESULT_OK);
            // Cleared before it runs so a later login cannot reuse it.
            Runnable afterLogin = LoginActivity.pendingAfterLogin;
            LoginActivity.pendingAfterLogin = null;
            if (afterLogin != null) {
                afterLogin.run();
            } else {
                EDJApp.startHomeActivity((Context) EDJApp
                        .getInstance().getTopActivity());
            }
            activity.finish();
        } else {
            // loginAttempts is 1 after the first fetch, so exactly one retry follows; the second
            // failure reports the error and unlocks the login button.
            if (activity.loginAttempts >= 2) {
                activity.releaseBaseViews();
                ToastUtil.showMessage(error.getLocalizedMessage());
                if (error instanceof ApiError) {
                    ApiError apiError = (ApiError) error;
                    if (apiError.code != -1) {
                        activity.verifyCodeEdit.setText("");
                    }
                }
                activity.loginButton.setEnabled(true);
                activity.loggingIn = false;
            } else {
                activity.handler
                        .postDelayed(new RetryLoginRunnable(this), 2000);
            }
        }
    }
}
