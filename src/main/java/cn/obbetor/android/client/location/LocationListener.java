/*
 * Callbacks through which LocationManager reports a fix, a finished city lookup, or a final
 * failure.
 */
package cn.obbetor.android.client.location;

import com.baidu.location.BDLocation;

public interface LocationListener {
	public void onGetLocation(BDLocation location);

	public void onGetCityName();

	public void onFailed();
}
