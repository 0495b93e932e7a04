/*
 * Fires after SQMapView's 200 ms delay and hands a MapPaddingCallback to the view's postRunnable,
 * which then applies the stored padding pair.
 */
package cn.obbetor.android.client.module.shouqi.ui.history;

// 延时结束后，把设置padding的任务交给地图View执行
class DelayedMapPadding implements Runnable {
    final SQMapView view;
    final int       first;
    final int       second;

    DelayedMapPadding(SQMapView view, int first, int second) {
        this.view = view;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        view.postRunnable(new MapPaddingCallback(this));
    }
}
