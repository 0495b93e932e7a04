/*
 * Hosts a share fragment inside this frame layout. The first call adds the fragment and retries up
 * to three times, a second apart, if the transaction throws. The content is then passed to the
 * fragment after a short delay, and the attached flag stops later calls from adding a second one.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.share.ShareFragment;
import cn.obbetor.android.client.util.ThreadUtils;

public class EDJWebView extends FrameLayout {

    private boolean attached = false;
    private ShareFragment shareFragment;

    /**
     * Counts failed add attempts and is never reset, so at most three retries happen over the
     * view's life.
     */
    private int retryCount = 0;

    public EDJWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This fixed id is the container the fragment transaction adds into.
        setId(R.id.id_edj_webview_groupview);
    }

    public void showShareFragment(final FragmentActivity activity, final String content) {

        if (!attached) {
            attached = true;
            final FragmentManager fm = activity.getSupportFragmentManager();
            shareFragment = new ShareFragment();
            try {
                fm.beginTransaction().add(getId(), shareFragment).commit();
            } catch (Exception e) {
                e.printStackTrace();
                // Cleared so that the delayed retry enters the add branch again.
                attached = false;
                retryCount += 1;
                // try again a second later if adding the fragment failed
                if (retryCount <= 3) {
                    postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            showShareFragment(activity, content);
                        }
                    }, 1000L);
                }
                return;
            }
        }

        // Commit is asynchronous, so the content is set 100 ms later to give the fragment time to
        // be added.
        ThreadUtils.postDelayed(new Runnable() {

            @Override
            public void run() {
                shareFragment.setShareContent(content);
            }
        }, 100);

    }
}
