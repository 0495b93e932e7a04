/*
 * Checks the grants first. If any permission is missing, it adds a fragment with no UI once under
 * a fixed tag, which asks the system and turns the answer into one boolean followed by completion.
 * Before Android M, or when all permissions are already granted, true is emitted at once. Call
 * request on the main thread while the activity can still take fragment transactions, because
 * commitNow requires it.
 */
package com.telvolia.agent.h5.permissions;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import rx.Observable;
import rx.subjects.PublishSubject;

// Asks for runtime permissions through a headless fragment; emits true once when all are granted.
public class WlbRxPermissions {
    private static final String TAG = "WlbRxPermissions";
    private final FragmentActivity activity;

    public WlbRxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || isGranted(permissions)) {
            return Observable.just(true);
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        // Reuses the fragment left by an earlier request, so repeated calls do not stack
        // fragments.
        RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            // commitNow attaches the fragment synchronously, so it can request permissions
            // straight away.
            fm.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment.request(permissions);
    }

    private boolean isGranted(String[] permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 42;
        private PublishSubject<Boolean> subject;

        Observable<Boolean> request(String[] permissions) {
            // Each call makes a new subject, and only the latest one receives the result. A
            // PublishSubject does not replay, so subscribe to the returned value before the result
            // arrives.
            subject = PublishSubject.create();
            requestPermissions(permissions, REQUEST_CODE);
            return subject;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || subject == null) {
                return;
            }
            // An empty result, which the system gives when the request is cancelled, counts as not
            // granted. Otherwise every entry must be granted: [GRANTED, DENIED] gives false.
            boolean granted = grantResults.length > 0;
            for (int r : grantResults) {
                granted &= r == PackageManager.PERMISSION_GRANTED;
            }
            // The subject is cleared before emitting, so a second callback for the same request
            // stops at the null check above.
            PublishSubject<Boolean> s = subject;
            subject = null;
            s.onNext(granted);
            s.onCompleted();
        }
    }
}
