/*
 * Calls on a jumper proxy arrive at invoke. It builds an explicit intent from the stored context
 * and the method's annotations, and putExtra chooses the Intent.putExtra overload by each
 * argument's runtime type. Nothing is started here.
 */
package cn.obbetor.android.base.jumper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import cn.obbetor.android.base.annotation.jumper.ActivityInfo;
import cn.obbetor.android.base.annotation.jumper.Extra;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Backs a jumper interface through java.lang.reflect.Proxy: each call builds an intent for the
 * method's @ActivityInfo class, puts every @Extra argument under its key, and returns it wrapped in
 * the method's return type, an IntentHandler built with (Intent, Method).
 */
public class JumperInvokeHandler implements InvocationHandler {
    private final Context context;

    public JumperInvokeHandler(Context context) {
        this.context = context;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // equals, hashCode and toString run on this handler itself.
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        ActivityInfo info = method.getAnnotation(ActivityInfo.class);
        if (info == null) {
            throw new UnsupportedOperationException(method.getName() + " has no @ActivityInfo");
        }
        Intent intent = new Intent(context, info.clz());
        Annotation[][] annotations = method.getParameterAnnotations();
        // args is null for methods without parameters; arguments without @Extra are ignored.
        for (int i = 0; args != null && i < args.length; i++) {
            for (Annotation a : annotations[i]) {
                if (a instanceof Extra) putExtra(intent, ((Extra) a).value(), args[i]);
            }
        }
        // The return type needs a public (Intent, Method) constructor. Without one, the reflective
        // failure leaves the proxy wrapped in UndeclaredThrowableException, unless the interface
        // method declares it.
        return method.getReturnType().getConstructor(Intent.class, Method.class).newInstance(intent, method);
    }

    private static void putExtra(Intent intent, String key, Object value) {
        if (value == null) return;
        // Order matters: Bundle is tested before Parcelable, which it implements, and Parcelable
        // before Serializable. Other boxed types such as Short are Serializable; only objects
        // matching nothing are put as toString() text. A null argument puts no extra.
        if (value instanceof String) intent.putExtra(key, (String) value);
        else if (value instanceof Integer) intent.putExtra(key, (Integer) value);
        else if (value instanceof Long) intent.putExtra(key, (Long) value);
        else if (value instanceof Boolean) intent.putExtra(key, (Boolean) value);
        else if (value instanceof Double) intent.putExtra(key, (Double) value);
        else if (value instanceof Float) intent.putExtra(key, (Float) value);
        else if (value instanceof Bundle) intent.putExtra(key, (Bundle) value);
        else if (value instanceof Parcelable) intent.putExtra(key, (Parcelable) value);
        else if (value instanceof Serializable) intent.putExtra(key, (Serializable) value);
        else intent.putExtra(key, value.toString());
    }
}
