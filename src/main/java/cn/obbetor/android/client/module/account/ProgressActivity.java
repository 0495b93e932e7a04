/*
 * Shows a RatingProgressBar with four labelled levels, only the third marked as selected, and a
 * maximum progress of 80. Each time the screen resumes, the bar's progress is animated to 70, and
 * tapping the bar closes the screen.
 */
package cn.obbetor.android.client.module.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.nineoldandroids.animation.ObjectAnimator;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.view.RatingProgressBar;

import java.util.ArrayList;
import java.util.List;

public class ProgressActivity extends Activity {

    private RatingProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_aaa);

        progressBar = (RatingProgressBar) findViewById(R.id.progressbar_test);
        // The animation target of 70 sits below this maximum of 80.
        progressBar.setMaxProgress(80);

        List<RatingProgressBar.BarItem> barItems = new ArrayList<>();

        RatingProgressBar.BarItem barItem = new RatingProgressBar.BarItem();
        barItem.value = 0;
        barItem.label = "普通";
        barItem.selected = false;
        barItems.add(barItem);

        barItem = new RatingProgressBar.BarItem();
        barItem.value = 1;
        barItem.label = "白银";
        barItem.selected = false;
        barItems.add(barItem);

        barItem = new RatingProgressBar.BarItem();
        barItem.value = 2;
        barItem.label = "黄金";
        // Only this third level is marked as selected.
        barItem.selected = true;
        barItems.add(barItem);

        barItem = new RatingProgressBar.BarItem();
        barItem.value = 3;
        barItem.label = "白金";
        barItem.selected = false;
        barItems.add(barItem);

        progressBar.setBarItems(barItems);

        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The property is set by name through setter reflection. With a single value, the start is
        // read from the bar's current progress, so each resume animates from wherever it stands to
        // 70 over one second, slowing toward the end.
        ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "CurrentProgress", 70);
        animator.setDuration(1000L);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();

    }
}
