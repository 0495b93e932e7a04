/*
 * Callback that receives a new size together with the previous one.
 */
package cn.obbetor.android.client.ui.view;

public interface OnSizeChangedListener {

    void onSizeChanged(int newSize, int oldSize);
}
