/*
 * A serializable start location (address, city and coordinates) that CarWashListActivity receives
 * as its start_address extra and passes to the shop search.
 */
package cn.obbetor.android.client.module.order.ui.packagetime;

import java.io.Serializable;

public class StartAddress implements Serializable {
	private static final long serialVersionUID = 6174157255552967313L;

	public String address;
	public String city;
	public double latitude;
	public double longitude;
}
