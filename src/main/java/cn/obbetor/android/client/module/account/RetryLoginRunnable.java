/*
 * Re-runs doLogin with the callback's activity and token when LoginCallback schedules a retry.
 */
package cn.obbetor.android.client.module.account;

class RetryLoginRunnable implements Runnable {

    final LoginCallback callback;

    RetryLoginRunnable(LoginCallback aCallback) {
        callback = aCallback;
    }

    @Override
    public void run() {
        callback.activity.doLogin(callback.token);
    }

}
