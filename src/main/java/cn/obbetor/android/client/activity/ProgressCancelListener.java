package cn.obbetor.android.client.activity;

import android.content.DialogInterface;

import cn.obbetor.android.client.inquiry.InquiryBase;

/** Back on the waiting dialog: marks it cancelled and cancels the running request. */
class ProgressCancelListener implements DialogInterface.OnCancelListener {
    private final InquiryBase activity;

    ProgressCancelListener(InquiryBase activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.progressCancelled = true;
        activity.onCancel(dialog);
    }
}
