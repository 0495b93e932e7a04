// Stand-in for Baidu Map SDK: the camera of the map (centre, zoom, rotation, overlook) and its screen window.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatus {
    public final LatLng target;
    public final float zoom;
    public final float rotate;
    public final float overlook;
    public final Point targetScreen;
    public LatLngBounds bound;
    public WinRound winRound = new WinRound();
    private boolean[] given = {true, true, true, true};   // target, zoom, rotate, targetScreen: which its Builder was given

    /** As an update (MapStatusUpdateFactory.newMapStatus): what its Builder was not given stays as the map has it. */
    MapStatus over(MapStatus cur) {
        return new MapStatus(given[0] ? target : cur.target, given[1] ? zoom : cur.zoom, given[2] ? rotate : cur.rotate, cur.overlook,
                given[3] ? targetScreen : cur.targetScreen);
    }

    MapStatus(LatLng target, float zoom, float rotate, float overlook, Point targetScreen) {
        this.target = target;
        this.zoom = Math.max(4f, Math.min(21f, zoom));
        this.rotate = rotate;
        this.overlook = overlook;
        this.targetScreen = targetScreen;
    }

    public static class WinRound {
        public int left, right, top, bottom;
    }

    public static final class Builder {
        private LatLng target = new LatLng(39.915, 116.404);
        private float zoom = 12, rotate, overlook;
        private Point targetScreen;
        private final boolean[] given = new boolean[4];

        public Builder() {
        }

        public Builder(MapStatus s) {
            target = s.target;
            zoom = s.zoom;
            rotate = s.rotate;
            overlook = s.overlook;
            targetScreen = s.targetScreen;
            java.util.Arrays.fill(given, true);
        }

        public Builder target(LatLng target) { this.target = target; given[0] = true; return this; }
        public Builder zoom(float zoom) { this.zoom = zoom; given[1] = true; return this; }
        public Builder rotate(float rotate) { this.rotate = rotate; given[2] = true; return this; }
        public Builder targetScreen(Point p) { this.targetScreen = p; given[3] = true; return this; }

        public MapStatus build() {
            MapStatus s = new MapStatus(target, zoom, rotate, overlook, targetScreen);
            s.given = given.clone();
            return s;
        }
    }
}
