/*
 * Callbacks declared for a map view: nearby drivers listed by type, a changed address, and a
 * tapped driver.
 */
package cn.obbetor.android.client.view;

import cn.obbetor.android.client.beans.Address;
import cn.obbetor.android.client.beans.DriverInfo;

import java.util.List;

public interface EDJMapViewListener {

	public void onNearby(int type, List<DriverInfo> list);

	public void onAddressChanged(Address addr);

	public void onDriverTaped(DriverInfo driverInfo);
}
