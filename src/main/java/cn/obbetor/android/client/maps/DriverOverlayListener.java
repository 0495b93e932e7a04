/*
 * Callback that DriverOverlay calls with the driver whose map marker was tapped.
 */
package cn.obbetor.android.client.maps;

import cn.obbetor.android.client.beans.DriverInfo;

public interface DriverOverlayListener {
    public abstract void onDriverTaped(DriverInfo driver);
}
