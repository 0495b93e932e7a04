package cn.obbetor.android.base.viewmapping;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.obbetor.android.base.BaseApplication;

import java.lang.reflect.Field;

public class ViewMapUtil {

    /**
     * Inflates the layout named by the @ViewMapping of the target's class (or nearest superclass
     * that has one), fills every @ViewMapping field of the target with the view of that id, and
     * returns the inflated root without attaching it. A view that maps itself lends itself as the parent, so the
     * root keeps its layout's size when added to it.
     */
    public static View map(Object target) {
        ViewMapping layout = null;
        for (Class<?> c = target.getClass(); c != null && layout == null; c = c.getSuperclass()) {
            layout = c.getAnnotation(ViewMapping.class);
        }
        if (layout == null) {
            throw new IllegalArgumentException(target.getClass().getName() + " has no @ViewMapping layout");
        }
        View root = LayoutInflater.from(contextOf(target)).inflate(layout.value(),
                target instanceof ViewGroup ? (ViewGroup) target : null, false);
        mapFields(target, root);
        return root;
    }

    private static void mapFields(Object target, View root) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewMapping mapping = field.getAnnotation(ViewMapping.class);
                if (mapping == null) continue;
                View view = root.findViewById(mapping.value());
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    throw new IllegalStateException("cannot map view to " + c.getName() + "." + field.getName(), e);
                }
            }
        }
    }

    /** The context of the target, or of its enclosing instance, or else the application context. */
    private static Context contextOf(Object target) {
        for (Object o = target; o != null; o = outerOf(o)) {
            if (o instanceof Context) return (Context) o;
            if (o instanceof View) return ((View) o).getContext();
            if (o instanceof Dialog) return ((Dialog) o).getContext();
        }
        return BaseApplication.getGlobalContext();
    }

    private static Object outerOf(Object o) {
        for (Field field : o.getClass().getDeclaredFields()) {
            if (field.isSynthetic() && field.getName().startsWith("this$")) {
                try {
                    field.setAccessible(true);
                    return field.get(o);
                } catch (IllegalAccessException e) {
                    return null;
                }
            }
        }
        return null;
    }
}
