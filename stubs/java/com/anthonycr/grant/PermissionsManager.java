// Stand-in for the Grant permissions library: requests missing permissions and answers pending actions when results arrive.
package com.anthonycr.grant;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PermissionsManager {
    private static final PermissionsManager INSTANCE = new PermissionsManager();
    private final List<Pending> pending = new ArrayList<>();

    private static class Pending {
        final Set<String> waiting;
        final PermissionsResultAction action;

        Pending(Set<String> waiting, PermissionsResultAction action) {
            this.waiting = waiting;
            this.action = action;
        }
    }

    public static PermissionsManager getInstance() {
        return INSTANCE;
    }

    public boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public synchronized void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions, PermissionsResultAction action) {
        Set<String> missing = new HashSet<>();
        for (String p : permissions) {
            if (!hasPermission(activity, p)) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            if (action != null) {
                action.onGranted();
            }
            return;
        }
        if (action != null) {
            pending.add(new Pending(missing, action));
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), 1);
    }

    public void notifyPermissionsChange(String[] permissions, int[] results) {
        List<String> names = Arrays.asList(permissions);
        List<Pending> done = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        synchronized (this) {
            for (Iterator<Pending> it = pending.iterator(); it.hasNext(); ) {
                Pending p = it.next();
                String deniedOne = null;
                for (int i = 0; i < names.size() && i < results.length; i++) {
                    if (p.waiting.contains(names.get(i))) {
                        if (results[i] != PackageManager.PERMISSION_GRANTED) {
                            deniedOne = names.get(i);
                            break;
                        }
                        p.waiting.remove(names.get(i));
                    }
                }
                if (deniedOne != null || p.waiting.isEmpty()) {
                    it.remove();
                    done.add(p);
                    denied.add(deniedOne);
                }
            }
        }
        for (int i = 0; i < done.size(); i++) {
            if (denied.get(i) != null) {
                done.get(i).action.onDenied(denied.get(i));
            } else {
                done.get(i).action.onGranted();
            }
        }
    }
}
