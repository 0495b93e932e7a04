/*
 * Runs when a submit view's hide animation ends and sets that view to GONE. When the flag is set,
 * it posts a RemoveSubmitViewTask to detach the view 1 ms later.
 */
package cn.obbetor.android.client.module.carlife.ui;

import android.view.View;

import cn.obbetor.android.client.module.order.ui.submit.SubmitOrderCore;

class DelayedHideTask implements Runnable {

    final CarlifeOrderView view;
    final SubmitOrderCore core;
    final boolean animate;

    DelayedHideTask(CarlifeOrderView view, SubmitOrderCore present, boolean delayed) {
        this.view = view;
        this.core = present;
        this.animate = delayed;
    }

    @Override
    public void run() {
        View p = (View) core;
        p.setVisibility(View.GONE);

        if (animate) {
            // Posting moves the removal out of the animation callback, into a later message on the
            // view's thread.
            view.postDelayed(new RemoveSubmitViewTask(this), 1);
        }
    }
}
