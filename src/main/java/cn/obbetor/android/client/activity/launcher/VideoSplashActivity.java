/*
 * Full-screen video splash that shows its layout with no title bar. gotoLoading hands off to
 * LoadingActivity and finishes itself.
 */
package cn.obbetor.android.client.activity.launcher;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.VideoView;

import cn.obbetor.android.client.R;

public class VideoSplashActivity extends cn.obbetor.android.base.app.Activity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; Android throws if it is
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video_splash);
    }

    protected void gotoLoading() {
        Intent intent = new Intent(this, LoadingActivity.class);
        // NEW_TASK lets LoadingActivity start its own task, and finish removes the splash from the
        // back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
