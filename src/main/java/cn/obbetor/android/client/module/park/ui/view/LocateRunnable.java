/*
 * Shows the user's location on the map, using the coordinates held by a PostLocateTask.
 */
package cn.obbetor.android.client.module.park.ui.view;

class LocateRunnable implements Runnable {
    final PostLocateTask task;

    LocateRunnable(PostLocateTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.parkMapView.showMyLocation(task.lat, task.lng);
    }
}
