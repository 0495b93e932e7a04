// Stand-in for Baidu Map SDK: base of the overlay builders given to BaiduMap.addOverlay.
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class OverlayOptions {
    int zIndex;
    boolean visible = true;
    Bundle extraInfo;

    abstract Overlay newOverlay();

    Overlay build() {
        Overlay o = newOverlay();
        o.zIndex = zIndex;
        o.visible = visible;
        o.extraInfo = extraInfo;
        return o;
    }
}
