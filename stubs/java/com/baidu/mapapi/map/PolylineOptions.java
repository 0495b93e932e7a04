// Stand-in for Baidu Map SDK: builder of a Polyline.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions extends OverlayOptions {
    List<LatLng> points = new ArrayList<>();
    int width = 5, color = 0xff0000ff;
    boolean dottedLine, focus = true;
    BitmapDescriptor customTexture;
    List<BitmapDescriptor> customTextureList;
    List<Integer> textureIndex;

    public PolylineOptions points(List<LatLng> points) { this.points = points; return this; }
    public PolylineOptions width(int width) { this.width = width; return this; }
    public PolylineOptions color(int color) { this.color = color; return this; }
    public PolylineOptions dottedLine(boolean dottedLine) { this.dottedLine = dottedLine; return this; }
    public PolylineOptions focus(boolean focus) { this.focus = focus; return this; }
    public PolylineOptions customTexture(BitmapDescriptor t) { this.customTexture = t; return this; }
    public PolylineOptions customTextureList(List<BitmapDescriptor> l) { this.customTextureList = l; return this; }
    public PolylineOptions textureIndex(List<Integer> l) { this.textureIndex = l; return this; }
    public PolylineOptions zIndex(int zIndex) { this.zIndex = zIndex; return this; }
    public PolylineOptions visible(boolean visible) { this.visible = visible; return this; }
    public PolylineOptions extraInfo(Bundle extraInfo) { this.extraInfo = extraInfo; return this; }

    public List<LatLng> getPoints() { return points; }

    /**
     * Only the points, width and colour reach the Polyline; dottedLine and the texture settings
     * are stored but not drawn, whereas the SDK renders dotted and textured lines.
     */
    @Override
    Overlay newOverlay() {
        Polyline p = new Polyline();
        p.points = new ArrayList<>(points);
        p.width = width;
        p.color = color;
        return p;
    }
}
