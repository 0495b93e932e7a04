/*
 * A base LinearLayout for intro screens. It keeps one animation listener, reachable through the
 * protected field or the accessors, and gives empty start and disappear animation methods for
 * subclasses to override.
 */
package cn.obbetor.android.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class IntroduceBaseVIew extends LinearLayout implements IntroduceViewInterface {
	public IntroduceViewAnimationListener getAnimationListener() {
		return animationListener;
	}

	protected IntroduceViewAnimationListener animationListener;

	public void setAnimationListener(IntroduceViewAnimationListener animationListener) {
		this.animationListener = animationListener;
	}

	public IntroduceBaseVIew(Context context) {
		super(context);
	}

	public IntroduceBaseVIew(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Does nothing here, so subclasses without animations need not override it.
	 */
	@Override
	public void startAnimations() {
	}

	@Override
	public void disappearAnimations() {
	}

}
