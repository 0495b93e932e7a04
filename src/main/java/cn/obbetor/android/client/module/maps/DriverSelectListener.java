package cn.obbetor.android.client.module.maps;

import cn.obbetor.android.client.model.beans.DriverInfo;

/** Told when a driver marker on the map is tapped. */
public interface DriverSelectListener {
    void onDriverSelected(DriverInfo driver);
}
