// Stand-in for Baidu Map SDK (v2): a Geometry with its Symbol, kept by a GraphicsOverlay.
package com.baidu.mapapi.map;

public class Graphic {
    final Geometry geometry;
    final Symbol symbol;

    public Graphic(Geometry geometry, Symbol symbol) {
        this.geometry = geometry;
        this.symbol = symbol;
    }

}
