package cn.obbetor.android.base.jumper;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.Method;

/** Holds the intent built for one jumper call and starts it. */
public class IntentHandler {
    protected final Intent intent;
    protected final Method method;

    public IntentHandler(Intent intent, Method method) {
        this.intent = intent;
        this.method = method;
    }

    public Intent getIntent() {
        return intent;
    }

    public void startActivity(Activity activity) {
        activity.startActivity(intent);
    }
}
