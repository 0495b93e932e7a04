/*
 * Wraps an Intent and the jumper method it was built for, and guards the launch. When that method
 * carries TrackedMethod, startActivity opens the target only while UserSession reports a login,
 * and opens the login screen otherwise.
 */
package cn.obbetor.android.client.config;

import android.app.Activity;
import android.content.Intent;

import cn.obbetor.android.base.jumper.IntentHandler;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.util.ActivityNavigator;
import cn.obbetor.android.client.util.TrackedMethod;

import java.lang.reflect.Method;

public class ActivityIntentHandler extends IntentHandler {

    public final static int DEFAULT_REQUEST_CODE = 1025;

    public ActivityIntentHandler(Intent commonIntent, Method method) {
        super(commonIntent, method);
        // Read once per handler from the method's annotation; startActivity checks only this flag
        // and never looks at the method again.
        needsLogin = method.getAnnotation(TrackedMethod.class) != null;
    }

    final boolean needsLogin;

    public ActivityIntentHandler addFlag(int flag) {
        getIntent().addFlags(flag);
        return this;
    }

    @Override
    public void startActivity(Activity activity) {
        if (!needsLogin) {            // 无需检测登录
            super.startActivity(activity);
            return;
        }

        if (UserSession.isLoggedIn()) {
            super.startActivity(activity);
        } else {  // 跳转登录页面
            ActivityNavigator.startLogin(activity);
        }
    }
}
