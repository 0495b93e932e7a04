/*
 * Calls removeSubmitView with the view and core held by the DelayedHideTask that posted it.
 */
package cn.obbetor.android.client.module.carlife.ui;

class RemoveSubmitViewTask implements Runnable {
    final DelayedHideTask task;

    RemoveSubmitViewTask(DelayedHideTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.view.removeSubmitView(task.core);
    }
}
