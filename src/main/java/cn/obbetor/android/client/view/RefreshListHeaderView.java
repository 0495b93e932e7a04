/*
 * Pull-to-refresh header for a RefreshListView that shows an arrow image and a progress bar,
 * driven by the parent calling updateState with its pull state. The arrow is shown in the normal,
 * dropdown and release states. It turns half a turn only when the state moves between dropdown and
 * release. The refreshing state swaps it for the progress bar. prevState keeps the last state
 * between calls so the direction of the flip can be chosen.
 */
package cn.obbetor.android.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.widgets.RefreshListView;

public class RefreshListHeaderView extends RefreshListView.RefreshListViewHeader {

	private ImageView ivLoading;

	private ProgressBar progressBar;
	
	private RotateAnimation animation, reverseAnimation;
	
	/**
	 * Last state passed to updateState; starting as normal means the first dropdown never plays
	 * the reverse flip.
	 */
	private int prevState = STATE_NORMAL;

	public RefreshListHeaderView(Context context) {
		super(context);
		init();
	}

	public RefreshListHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_refresh_list_header, this);

		ivLoading = (ImageView) findViewById(R.id.iv_loading);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		// Turns the arrow half a turn about its own centre in 250 ms; fillAfter keeps it pointing
		// the new way after the animation ends, because the view itself is never rotated.
		animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(250);
        animation.setFillAfter(true);

        reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseAnimation.setInterpolator(new LinearInterpolator());
        reverseAnimation.setDuration(200);
        reverseAnimation.setFillAfter(true);
	}

	@Override
	protected void updateState(int state) {
		// Any running or held rotation is dropped first, so each state starts from the unrotated
		// arrow unless a flip is started below.
		ivLoading.clearAnimation();
		
		// 正常状态
		if (state == STATE_NORMAL) {
			changeByLoadingState(false);
		}
		// 准备释放
		else if (state == STATE_DROPDOWN) {
			changeByLoadingState(false);
			
			if (prevState == STATE_RELEASE) {
				ivLoading.startAnimation(reverseAnimation);
			}
		}
		// 正在加载
		else if (state == STATE_REFRESHING) {
			changeByLoadingState(true);
		}
		// 松手释放
		else if (state == STATE_RELEASE) {
			changeByLoadingState(false);
			
			if (prevState == STATE_DROPDOWN) {
				ivLoading.startAnimation(animation);
			}
		}
		
		prevState = state;
	}

	private void changeByLoadingState(boolean isLoading) {
		if (isLoading) {
			ivLoading.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}
		else {
			ivLoading.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}
	}

}
