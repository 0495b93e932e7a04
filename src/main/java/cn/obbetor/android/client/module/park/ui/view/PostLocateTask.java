/*
 * Runs after postLocate's 200 ms delay and passes a LocateRunnable to the map's postRunnable,
 * which shows these stored coordinates.
 */
package cn.obbetor.android.client.module.park.ui.view;

class PostLocateTask implements Runnable {
    final ParkMapView parkMapView;
    final int lat;
    final int lng;

    PostLocateTask(ParkMapView parkMapView, int lat, int lng) {
        this.parkMapView = parkMapView;
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public void run() {
        parkMapView.postRunnable(new LocateRunnable(this));
    }
}
