/*
 * Single callback that reports whether the submit action should currently be clickable.
 */
package cn.obbetor.android.client.module.park.data;

public interface ParkStatusListener {
    public void onSubmitStatusChanged(boolean clickable);
}
