/*
 * Callbacks for when a view's start or finish animations end; IntroduceView4 calls
 * finishAnimationEnd.
 */
package cn.obbetor.android.client.view;

public interface IntroduceViewAnimationListener {

	public void startAnimationEnd();

	public void finishAnimationEnd();
}
