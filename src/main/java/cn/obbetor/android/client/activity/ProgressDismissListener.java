/*
 * Sets the inquiry screen's progressDismissed flag when its waiting dialog goes away, by any
 * route, so the screen can later tell the dialog is gone.
 */
package cn.obbetor.android.client.activity;

import android.content.DialogInterface;

import cn.obbetor.android.client.inquiry.InquiryBase;

/** Records that the waiting dialog is gone. */
class ProgressDismissListener implements DialogInterface.OnDismissListener {
    private final InquiryBase activity;

    ProgressDismissListener(InquiryBase activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.progressDismissed = true;
    }
}
