/*
 * Base for notification-handling activities. On create it initializes the application and, if no
 * activity is on top, starts HomeActivity and sets isNewApp. Subclasses read isNewApp after
 * super.onCreate and start their targets through startNewActivity.
 */
package cn.obbetor.android.client.module.push.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;

public class PushBaseActivity extends Activity {

    /**
     * Set only in onCreate, so it is valid only after super.onCreate has run.
     */
    protected boolean isNewApp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EDJApp.getInstance().init();
        if (EDJApp.getInstance().getTopActivity() == null) {
            final Intent homeActivityIntent = new Intent(this, HomeActivity.class);
            homeActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeActivityIntent);
            isNewApp = true;
        }
    }

    /**
     * On a cold start the target is posted 500 ms later, so the home screen is started before it.
     */
    protected void startNewActivity(final Intent intent) {
        if (isNewApp) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(intent);
                }
            }, 500);
        } else {
            startActivity(intent);
        }
    }
}
