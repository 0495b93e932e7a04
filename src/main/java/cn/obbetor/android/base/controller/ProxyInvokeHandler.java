package cn.obbetor.android.base.controller;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;

/**
 * Proxies every interface of a controller implementation. Methods that return Return are not run
 * at call time: the proxy hands back a Return that runs the implementation when the caller asks
 * for the result (get or asyncUI). All other methods run directly.
 */
public class ProxyInvokeHandler<T> implements InvocationHandler {
    private final T target;

    public ProxyInvokeHandler(T target) {
        this.target = target;
    }

    public Object createProxy() {
        Class<?> c = target.getClass();
        return Proxy.newProxyInstance(c.getClassLoader(), allInterfaces(c), this);
    }

    @Override
    public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
        if (Return.class.isAssignableFrom(method.getReturnType())) {
            return new Return<Object>(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    Return<?> result = (Return<?>) invokeTarget(method, args);
                    return result == null ? null : result.get();
                }
            });
        }
        return invokeTarget(method, args);
    }

    private Object invokeTarget(Method method, Object[] args) throws Exception {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Exception) throw (Exception) cause;
            throw (Error) cause;
        }
    }

    private static Class<?>[] allInterfaces(Class<?> c) {
        java.util.LinkedHashSet<Class<?>> result = new java.util.LinkedHashSet<>();
        for (; c != null; c = c.getSuperclass()) {
            java.util.Collections.addAll(result, c.getInterfaces());
        }
        return result.toArray(new Class<?>[0]);
    }
}
