/*
 * Gives screens a transformer that ends any Rx stream when the activity is destroyed, and a
 * LoadingWidget that keeps at most one non-cancelable progress dialog per flag. onDestroy first
 * emits on the destroy subject and then dismisses all open dialogs.
 */
package com.velleria.zebra.trade.base;

import android.app.ProgressDialog;
import android.content.Context;
import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.subjects.PublishSubject;

// Base of the library's screens: loading dialogs keyed by a flag, and Rx streams that end with the screen.
public class BaseActivity extends AppCompatActivity {
    private final PublishSubject<Void> destroyed = PublishSubject.create();
    protected final LoadingWidget loadingWidget = new LoadingWidget();

    public <T> Observable.Transformer<T, T> bindLifecycle() {
        // takeUntil completes the stream at the first onNext of destroyed, so a stream subscribed
        // after onDestroy never gets that signal.
        return source -> source.takeUntil(destroyed);
    }

    @Override
    protected void onDestroy() {
        // Emits before the dialogs are dismissed and before the superclass runs, so bound streams
        // stop while the activity is still alive.
        destroyed.onNext(null);
        loadingWidget.dismissAll();
        super.onDestroy();
    }

    public static class LoadingWidget {
        private final Map<String, ProgressDialog> dialogs = new HashMap<>();

        public void show(Context context, String flag) {
            // A second show with the same flag does nothing while that flag's dialog is stored.
            // dismiss removes the flag so it can be shown again.
            if (dialogs.containsKey(flag)) {
                return;
            }
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage("请稍候...");
            dialog.setCancelable(false);
            dialog.show();
            dialogs.put(flag, dialog);
        }

        public void dismiss(String flag) {
            ProgressDialog dialog = dialogs.remove(flag);
            // The map entry is removed even when the dialog is no longer showing.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        void dismissAll() {
            // The flags are copied to an array first because dismiss removes entries from the map
            // being walked.
            for (String flag : dialogs.keySet().toArray(new String[0])) dismiss(flag);
        }
    }
}
