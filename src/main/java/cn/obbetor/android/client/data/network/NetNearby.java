/*
 * Wraps two location-based API calls: one turns a coordinate into a street name, and one fetches
 * drivers near a pair of coordinates. Each builds a parameter table, sends it as GET through
 * AsynTaskManager, and parses the JSON result in onTaskFinish before calling an optional Action3
 * callback. The NEARBY_STATUS constants are the codes checked or substituted: parse failures
 * become -1, and a successful driver reply with an empty list becomes 2.
 */
package cn.obbetor.android.client.data.network;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.beans.DriverInfo;
import cn.obbetor.android.client.beans.LatLng;
import cn.obbetor.android.client.util.actions.Action3;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取附近司机实现类
 */

public class NetNearby {

	/**
	 * 请求成功
	 */
	public static final int NEARBY_STATUS_SUCCESS = 0;
	/**
	 * 请求错误
	 */
	public static final int NEARBY_STATUS_ERROR = -1;
	/**
	 * 当前区域暂无司机
	 */
	public static final int NEARBY_STATUS_NODRIVER = 2;
	/**
	 * 当前城市不在服务范围内
	 */
	public static final int NEARBY_STATUS_NO_OPEN_CITY = 4;


	public static final int NEARBY_STATUS_LOCATEERROR = 5;


	/**
	 * 通过gps请求具体地址（根据具体经纬度，转换成具体的一个address字符串）
	 * 
	 * @param point 地址经纬度
	 * @param action3 需要返回的参数列表
	 */
	public static void getAddressWithPoint(LatLng point, final Action3<Integer, String, String> action3) {

		// Coordinates are sent as decimal strings from String.valueOf, with gps_type naming the
		// baidu coordinate system.
		Hashtable<String, String> pamras = new Hashtable<String, String>();
		pamras.put("method", "c.gps.location");
		pamras.put("lat", "" + String.valueOf(point.latitude));
		pamras.put("lng", "" + String.valueOf(point.longitude));
		pamras.put("os", "android");
		pamras.put("gps_type", "baidu");

		AsynTaskManager.execute(pamras, AsynTaskManager.GET, new AsynTaskListener() {

			@Override
			public void onTaskFinish(Object result) {
				int code = NEARBY_STATUS_ERROR;
				String address = "";
				String msg = EDJApp.getInstance().getString(R.string.check_network);

				if (result != null) {
					try {

						JSONObject json = new JSONObject(result.toString());
						code = json.optInt("code");
						msg = json.optString("message");
						if (code == NEARBY_STATUS_SUCCESS) {
							// The address sits two levels deep. location is read as a string and
							// parsed again, then street the same way, and its name becomes the
							// address. A missing key throws, so the catch resets code to -1 and
							// address to empty while msg keeps the server's message.
							String location = json.getString("location");
							JSONObject jsonObj = new JSONObject(location);
							String street = jsonObj.getString("street");
							jsonObj = new JSONObject(street);
							address = jsonObj.optString("name");
						}
					} catch (Exception e) {
						code = NEARBY_STATUS_ERROR;
						address = "";
						e.printStackTrace();
					}
				}

				// The callback is optional. For a null result it receives -1, an empty address and
				// the network-check text.
				if (action3 != null) {
					action3.run(code, address, msg);
				}

			}
		});

	}

	/**
	 * 请求当前选择的地址或系统获取到的当前的常用地址附近的司机
	 * 
	 * @param token 默认token
	 * @param customerPoint 当前常用地址的经纬度
	 * @param selectedPoint 当前选择的地址或系统获取到的当前的常用地址的经纬度
	 * @param action3 返回的参数列表
	 */
	public static void reqNearby(String token, LatLng customerPoint, LatLng selectedPoint,
			final Action3<Integer, List<DriverInfo>, String> action3) {
		// customer_* carry customerPoint and latitude/longitude carry selectedPoint. Both points
		// must be non-null, since their fields are read before the request is queued.
		Hashtable<String, String> params = new Hashtable<String, String>();

		params.put("gps_type", "baidu");
		params.put("customer_lat", String.valueOf(customerPoint.latitude));
		params.put("customer_lng", String.valueOf(customerPoint.longitude));
		params.put("latitude", String.valueOf(selectedPoint.latitude));
		params.put("longitude", String.valueOf(selectedPoint.longitude));
		params.put("token", token);
		params.put("method", "c.nearby");
		AsynTaskManager.execute(params, AsynTaskManager.GET, new AsynTaskListener() {

			@Override
			public void onTaskFinish(Object result) {
				int code = NEARBY_STATUS_ERROR;
				String msg = EDJApp.getInstance().getString(R.string.check_network);
				List<DriverInfo> driverList = null;
				if (result != null) {
					try {
						JSONObject jsobj = new JSONObject(result.toString());
						code = jsobj.optInt("code");
						msg = jsobj.optString("message");

						// driverList stays null when result is null or not valid JSON; past this
						// line the callback gets a list, empty for a non-zero code. If parsing
						// fails partway, the list keeps the drivers parsed so far while code
						// becomes -1.
						driverList = new ArrayList<DriverInfo>();

						if (code == NEARBY_STATUS_SUCCESS) {

							// getJSONArray throws when driverList is absent, which turns a success
							// code into -1.
							JSONArray jsarr = jsobj.getJSONArray("driverList");
							int lenth = jsarr.length();
							for (int i = 0; i < lenth; ++i) {

								JSONObject jo = jsarr.getJSONObject(i);
								// DriverInfo reads its own fields from the object; booking_id is
								// set separately and is an empty string when absent.
								DriverInfo dr = new DriverInfo(jo);
								dr.setBooking_id(jo.optString("booking_id"));
								driverList.add(dr);
							}

							// A success with zero drivers is reported as NODRIVER. For example,
							// "driverList": [] gives code 2 and an empty list.
							if (driverList.isEmpty()) {
								code = NEARBY_STATUS_NODRIVER;
							}
						}

					} catch (Exception e) {
						code = NEARBY_STATUS_ERROR;
						e.printStackTrace();
					}
				}

				if (action3 != null) {
					action3.run(code, driverList, msg);
				}

			}

		});

	}

}
