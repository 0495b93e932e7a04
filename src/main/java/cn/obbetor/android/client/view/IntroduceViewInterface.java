/*
 * Contract for intro pages that play an entrance animation and an exit animation when asked.
 */
package cn.obbetor.android.client.view;

public interface IntroduceViewInterface {
    public void startAnimations();

    public void disappearAnimations();
}
