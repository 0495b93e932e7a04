/*
 * Each method here wraps one order-related server call. It builds a Hashtable of parameters that
 * names the server "method" and carries the token, passes it to AsynTaskManager.execute as POST or
 * GET, and parses the JSON reply in an AsynTaskListener. Every listener starts with state -1 and
 * the check_network string as the message, reads "code" and "message" from a non-null reply,
 * touches "data" only when code is 0, and sets state back to -1 if parsing throws. The booking
 * calls build an OrderSubmitInfo before sending and return that same object to the callback.
 * getTrace and getPoints both use convertOrderPoints.
 */
package cn.obbetor.android.client.data.network;

import android.os.AsyncTask;
import android.text.TextUtils;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.order.DriverPositionResponse;
import cn.obbetor.android.client.api.order.MyDriversResponse;
import cn.obbetor.android.client.api.order.OrderPollingResponse;
import cn.obbetor.android.client.beans.Address;
import cn.obbetor.android.client.beans.LatLng;
import cn.obbetor.android.client.beans.OrderPointsInfo;
import cn.obbetor.android.client.beans.OrderTraceInfo;
import cn.obbetor.android.client.data.ApplicationStatusManager;
import cn.obbetor.android.client.module.order.OrderBookingType;
import cn.obbetor.android.client.module.order.OrderSubmitInfo;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.TimeUtils;
import cn.obbetor.android.client.util.actions.Action3;
import cn.obbetor.android.client.util.actions.Action4;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetOrder {
	/**
	 * Books through "c.order.single". A non-empty driverId sends type "1" and records the booking
	 * as Single; an empty or null driverId sends type "2" and records it as Change. The callback
	 * gets the state, the server's booking_id, the locally built OrderSubmitInfo and the message.
	 */
	public static void singleBooking(String token, final String cityId,
	        final String driverId, final String driverName,
	        final LatLng point, final String gps_type, String coupons_sn,
	        final Action4<Integer, String, OrderSubmitInfo, String> callback) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("token", token);
		params.put("city_id", cityId);
		params.put("driver_id", driverId);
		params.put("lat", String.valueOf(point.latitude));
		params.put("lng", String.valueOf(point.longitude));
		// The same emptiness test is repeated below for the booking type, so the two must stay in
		// step. For example, driverId "" gives type "2" here and OrderBookingType.Change there.
		params.put("type", TextUtils.isEmpty(driverId) ? "2" : "1");

		params.put("gps_type", gps_type);
		params.put("method", "c.order.single");

		// A coupon is sent only when coupons_sn is non-empty, with is_use_bonus "1". A null or ""
		// coupon sends only is_use_bonus "0", yet it is still copied into submitInfo as given.
		if (!TextUtils.isEmpty(coupons_sn)) {
			params.put("bonus_sn", coupons_sn);
			params.put("is_use_bonus", "1");
		} else {
			params.put("is_use_bonus", "0");
		}

		// The object is final so the listener can capture it, and the callback receives this same
		// instance. The single-driver path always records an empty address and mobile and a count
		// of 1.
		final OrderSubmitInfo submitInfo = new OrderSubmitInfo();
		submitInfo.setAddress("");
		submitInfo.setAddressEdited(false);
		submitInfo.setBonusSN(coupons_sn);

		if (!TextUtils.isEmpty(driverId)) {
			submitInfo.setBookingType(OrderBookingType.Single);
		} else {
			submitInfo.setBookingType(OrderBookingType.Change);
		}
		submitInfo.setDriverId(driverId);
		submitInfo.setDriverName(driverName);
		submitInfo.setLatitude(point.latitude);
		submitInfo.setLongitude(point.longitude);
		submitInfo.setMobile("");
		submitInfo.setNumber(1);
		// The local time is a placeholder. It is replaced with the server's order_time only when
		// the reply's code is 0.
		submitInfo.setSubmitTime(new Date());

		// The user coordinates come from the app-wide current address, which holds a Baidu map
		// LatLng rather than the app's own LatLng. When there is no current address, the user
		// fields are left unset.
		if (ApplicationStatusManager.getCurrentAddress() != null) {
			com.baidu.mapapi.model.LatLng dp = ApplicationStatusManager.getCurrentAddress().getPoint();
			submitInfo.setUserLatitude(dp.latitude);
			submitInfo.setUserLongitude(dp.longitude);
		}

		AsynTaskManager.execute(params, AsynTaskManager.POST,
		        new AsynTaskListener() {
			        @Override
			        public void onTaskFinish(Object result) {
				        // These defaults are what the callback receives when result is null: state
				        // -1, an empty bookingId and the network-check message.
				        int state = -1;
				        String bookingId = "";
				        String msg = EDJApp.getInstance().getString(
				                R.string.check_network);
				        if (result != null) {
					        try {
						        JSONObject jsobj = new JSONObject(
						                result.toString());
						        state = jsobj.optInt("code");
						        msg = jsobj.optString("message");
						        if (state == 0) {
							        // get throws JSONException when "data" is absent, so a code-0
							        // reply with no data ends up reported as state -1.
							        JSONObject obj = new JSONObject(jsobj.get(
							                "data").toString());
							        bookingId = obj.optString("booking_id");
							        // order_time is in seconds, and appending "000" as text turns
							        // it into milliseconds. For example, "1500000000" becomes
							        // 1500000000000. A missing order_time yields "000", which
							        // parses to 0, the epoch.
							        submitInfo.setSubmitTime(new Date(Long
							                .parseLong(obj.optString("order_time")
							                        + "000")));
						        }
					        } catch (JSONException e) {
						        // Forcing -1 makes the reply count as a failure even if code 0 was
						        // already read. msg keeps whatever message was parsed before the
						        // exception.
						        state = -1;
						        e.printStackTrace();
					        }
				        }
				        if (callback != null) {
					        callback.run(state, bookingId, submitInfo, msg);
				        }

			        }
		        });

	}

	/**
	 * The selected address gives the pickup point and name. The current address gives customer_lat
	 * and customer_lng. A null address sends its values empty. No type is sent when bookingType is
	 * null.
	 */
	public static void multBookingWithType(String token, int number,
	        final String cityId, final String phone,
	        final Address selectedAddress,  Address currentAddress,
	        final String gpsType, String coupons_sn,
	        OrderBookingType bookingType,
	        final Action4<Integer, String, OrderSubmitInfo, String> callback) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("method", "c.order.multi");
		params.put("number", String.valueOf(number));
		params.put("token", token);

		params.put("city_id", cityId);
		params.put("contact_phone", phone);
		params.put("address",
		        selectedAddress == null ? "" : selectedAddress.getName());
		params.put("customer_lat", currentAddress == null ? ""
		        : String.valueOf(currentAddress.getPoint().latitude));
		params.put("customer_lng", currentAddress == null ? ""
		        : String.valueOf(currentAddress.getPoint().longitude));
		params.put("gps_type", gpsType);
		params.put("lat", selectedAddress == null ? ""
		        : String.valueOf(selectedAddress.getPoint().latitude));
		params.put("lng", selectedAddress == null ? ""
		        : String.valueOf(selectedAddress.getPoint().longitude));
		// When bookingType is null, submitInfo below also records a null booking type.
		if (bookingType != null) {
			params.put("type", bookingType.getValue());
		}

		if (!TextUtils.isEmpty(coupons_sn)) {
			params.put("bonus_sn", coupons_sn);
			params.put("is_use_bonus", "1");
		} else {
			params.put("is_use_bonus", "0");
		}

		// The driver fields are always empty on this path. Latitude and longitude stay unset when
		// there is no selected address, matching the empty lat/lng parameters.
		final OrderSubmitInfo submitInfo = new OrderSubmitInfo();
		submitInfo.setAddress(selectedAddress == null ? "" : selectedAddress.getName());
		submitInfo.setAddressEdited(false);
		submitInfo.setBonusSN(coupons_sn);

		submitInfo.setBookingType(bookingType);
		submitInfo.setDriverId("");
		submitInfo.setDriverName("");
		if (selectedAddress != null) {
			submitInfo.setLatitude(selectedAddress.getPoint().latitude);
			submitInfo.setLongitude(selectedAddress.getPoint().longitude);
		}
		submitInfo.setMobile(phone);
		submitInfo.setNumber(number);
		submitInfo.setSubmitTime(new Date());

		// The user coordinates come from ApplicationStatusManager, not from the currentAddress
		// argument, so they can differ from the customer_lat and customer_lng that were sent.
		if (ApplicationStatusManager.getCurrentAddress() != null) {
			com.baidu.mapapi.model.LatLng dp = ApplicationStatusManager.getCurrentAddress().getPoint();
			submitInfo.setUserLatitude(dp.latitude);
			submitInfo.setUserLongitude(dp.longitude);
		}
		Logger.d("ORDER", "multBookingWithType execute");
		AsynTaskManager.execute(params, AsynTaskManager.POST,
		        new AsynTaskListener() {
			        @Override
			        public void onTaskFinish(Object result) {
				        int state = -1;
				        String bookingId = "";
				        String msg = EDJApp.getInstance().getString(
				                R.string.check_network);
				        Logger.d("ORDER", "multBookingWithType onTaskFinish");
				        if (result != null) {
					        Logger.d("ORDER",
					                "multBookingWithType result:" + result);
					        try {
						        JSONObject json = new JSONObject(
						                result.toString());
						        state = json.optInt("code");
						        msg = json.optString("message");
						        if (state == 0) {
							        // optJSONObject returns null when "data" is missing or is not
							        // an object.
							        JSONObject object = json.optJSONObject(
							                "data");
							        bookingId = object.optString("booking_id");
							        // The server gives seconds, and the appended "000" makes
							        // milliseconds, as in singleBooking.
							        submitInfo.setSubmitTime(new Date(Long
							                .parseLong(object.optString("order_time")
							                        + "000")));
						        }
					        } catch (JSONException e) {
						        state = -1;
						        e.printStackTrace();
					        }
				        }
				        if (callback != null) {
					        callback.run(state, bookingId, submitInfo, msg);
				        }

			        }
		        });
	}

	/**
	 * Delegates with OrderBookingType.Multi, so the "type" parameter is always Multi's value.
	 */
	public static void multBooking(String token, int number,
	        final String cityId, final String phone,
	        final Address selectedAddress,  Address currentAddress,
	        final String gpsType, String coupons_sn,
	        final Action4<Integer, String, OrderSubmitInfo, String> callback) {
		multBookingWithType(token, number, cityId, phone, selectedAddress,
		        currentAddress, gpsType, coupons_sn, OrderBookingType.Multi,
		        callback);
	}

	/**
	 * Polls the state of a booking through "c.order.polling". It returns null and sends nothing
	 * when token or bookingId is empty; otherwise it returns the task from
	 * AsynTaskManager.execute. The callback is invoked without a null check, so a caller must
	 * supply one. It receives an OrderPollingResponse built from "data" only when the code is 0.
	 */
	public static AsyncTask pollingOrder(String token,
	        final String bookingId, final String bookingType,
	        final int pollingCount,
	        final Action3<Integer, OrderPollingResponse, String> callback) {
		if (TextUtils.isEmpty(token) || TextUtils.isEmpty(bookingId)) {
			return null;
		}

		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("token", token);
		params.put("booking_id", bookingId);
		params.put("booking_type", bookingType);
		params.put("gps_type", "baidu");
		// A fresh timestamp is taken on every poll, and pollingCount is passed through unchanged
		// for the server to use.
		params.put("polling_start", TimeUtils.formatNow());
		params.put("polling_count", String.valueOf(pollingCount));
		params.put("method", "c.order.polling");

		AsyncTask asyncTask = AsynTaskManager.execute(params,
		        AsynTaskManager.POST, new AsynTaskListener() {
			        @Override
			        public void onTaskFinish(Object result) {
				        int state = -1;
				        String msg = EDJApp.getInstance().getString(
				                R.string.check_network);
				        OrderPollingResponse response = null;
				        if (result != null) {
					        try {
						        JSONObject jsobj = new JSONObject(
						                result.toString());

						        state = jsobj.optInt("code");
						        msg = jsobj.optString("message");
						        if (state == 0) {
							        JSONObject obj = jsobj.optJSONObject("data");
							        response = new OrderPollingResponse(obj);
						        }
					        } catch (JSONException e) {
						        state = -1;
						        e.printStackTrace();
					        }
				        }

				        // When result is null or the reply is not 0, response stays null.
				        callback.run(state, response, msg);
			        }

		        });

		return asyncTask;
	}

	/**
	 * Fetches the user's driver and order list with a GET to "c.my.drivers" and returns the task.
	 * The reply is parsed only when code is 0, into a MyDriversResponse.
	 */
	public static AsyncTask getAllOrders(String token,
	        final Action3<Integer, MyDriversResponse, String> callback) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("token", token);
		params.put("method", "c.my.drivers");
		return AsynTaskManager.execute(params,
		        AsynTaskManager.GET, new AsynTaskListener() {
			        @Override
			        synchronized public void onTaskFinish(Object result) {

				        int state = -1;
				        MyDriversResponse response = null;
				        String msg = EDJApp.getInstance().getString(
				                R.string.check_network);
				        if (result != null) {
					        try {
						        JSONObject jsobj = new JSONObject(
						                result.toString());
						        state = jsobj.optInt("code");
						        msg = jsobj.optString("message");

						        if (state == 0) {
							        // "data" is read as text and parsed again. A missing data
							        // field gives "", which fails to parse; the broad Exception
							        // catch below then reports state -1.
							        JSONObject dataobj = new JSONObject(
							                jsobj.optString("data"));
							        response = new MyDriversResponse(dataobj);
						        }
					        } catch (Exception e) {
						        state = -1;
						        e.printStackTrace();
					        }

				        }
				        if (callback != null) {
					        callback.run(state, response, msg);
				        }

			        }
		        });
	}

	/**
	 * Asks for a driver's position on an order with a GET to "c.driver.position", always with
	 * Baidu coordinates, and returns the task.
	 */
	public static AsyncTask getOrderDriverInfo(String token,
	        String bookingId, String driverId, String orderId,
	        final Action3<Integer, DriverPositionResponse, String> callback) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("token", token);
		params.put("booking_id", bookingId);
		params.put("order_id", orderId);
		params.put("driver_id", driverId);
		params.put("gps_type", "baidu");
		params.put("method", "c.driver.position");
		return AsynTaskManager.execute(params,
		        AsynTaskManager.GET, new AsynTaskListener() {
			        @Override
			        public void onTaskFinish(Object result) {

				        int state = -1;
				        String msg = EDJApp.getInstance().getString(
				                R.string.check_network);
				        DriverPositionResponse response = null;
				        if (result != null) {
					        try {

						        JSONObject json = new JSONObject(
						                result.toString());
						        state = json.optInt("code");
						        msg = json.optString("message");

						        // This is read before the code check but used only when code is 0.
						        // It may be null, and is then passed to DriverPositionResponse as
						        // null.
						        JSONObject jsobj = json.optJSONObject("data");

						        if (state == 0) {
							        response = new DriverPositionResponse(jsobj);

						        }

					        } catch (JSONException e) {
						        state = -1;
						        e.printStackTrace();
					        }

				        }
				        if (callback != null) {
					        callback.run(state, response, msg);
				        }
			        }
		        });
	}

	/**
	 * Cancels a booking through "c.order.cancel", always sending type "2". The callback gets the
	 * booking_id echoed by the server, the order ids that came with it, and the message.
	 */
	public static void cancelOrder(String token,
	        final String bookingId,
	        final Action4<Integer, String, List<String>, String> callback) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("token", token);
		params.put("booking_id", bookingId);
		params.put("type", "2");
		params.put("method", "c.order.cancel");
		AsynTaskManager.execute(params, AsynTaskManager.POST,
		        new AsynTaskListener() {

			        @Override
			        public void onTaskFinish(Object result) {
				        int state = -1;
				        String msg = EDJApp.getInstance().getString(
				                R.string.check_network);
				        // This local shadows the bookingId parameter, so the callback receives the
				        // server's value, or "" when the reply lacks one.
				        String bookingId = "";
				        // The list is never null. It stays empty on failure or when the reply has
				        // no order_ids.
				        List<String> orderIds = new ArrayList<String>();
				        if (result != null) {
					        JSONObject jsobj;
					        try {
						        jsobj = new JSONObject(result.toString());
						        state = jsobj.optInt("code");
						        msg = jsobj.optString("message");

						        if (state == 0) {
							        JSONObject jdata = jsobj.optJSONObject(
							                "data");
							        if (jdata != null) {
								        bookingId = jdata.optString("booking_id");
								        JSONArray jorderIds = jdata.optJSONArray("order_ids");
								        if (jorderIds != null) {
									        // optString reads each element as text, so numeric ids
									        // reach the list as strings.
									        for (int i = 0; i < jorderIds.length(); i++) {
										        orderIds.add(jorderIds.optString(i));
									        }
								        }

							        }
						        }
					        } catch (JSONException e) {
						        state = -1;
						        e.printStackTrace();
					        }
				        }
				        if (callback != null) {
					        callback.run(state, bookingId, orderIds, msg);
				        }
			        }
		        });

	}

	/**
	 * Loads an order's route with a GET to "c.order.trace". The optional start is sent only when
	 * it is non-null. On code 0 the result combines the milestone points from convertOrderPoints
	 * with the arrive and drive point lists.
	 */
	public static void getTrace(String token, String orderId, Integer start,
	        final Action3<Integer, OrderTraceInfo, String> callback) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("token", token);
		params.put("order_id", orderId);
		if (start != null) {
			params.put("start", String.valueOf(start));
		}
		params.put("method", "c.order.trace");

		AsynTaskManager.execute(params, AsynTaskManager.GET,
		        new AsynTaskListener() {

			        @Override
			        public void onTaskFinish(Object result) {
				        int state = -1;
				        OrderTraceInfo orderTrace = null;
				        String msg = EDJApp.getInstance().getString(
				                R.string.check_network);
				        if (result != null) {
					        JSONObject jsobj;

					        try {
						        Logger.d("ORDER", "trace data:" + result);
						        jsobj = new JSONObject(result.toString());
						        state = jsobj.optInt("code");
						        msg = jsobj.optString("message");

						        if (state == 0) {
							        // The trace object is created for any code-0 reply, even when
							        // "data" is absent, so on success the callback gets a non-null
							        // trace.
							        orderTrace = new OrderTraceInfo();
							        JSONObject jdata = jsobj.optJSONObject(
							                "data");

							        // This runs before jdata is swapped for an empty object, so a
							        // missing "data" gives null order points rather than an empty
							        // OrderPointsInfo.
							        OrderPointsInfo orderPoints = convertOrderPoints(jdata);
							        orderTrace.setOrderPoints(orderPoints);
							        // With an empty object in place, the reads below fall back to
							        // defaults: last_time becomes 0 and both point lists stay
							        // empty.
							        if (jdata == null) {
								        jdata = new JSONObject();
							        }
							        orderTrace.setLastTime(jdata.optInt(
							                "last_time", 0));
							        JSONArray jarrive = jdata.optJSONArray(
							                "arrive");
							        JSONArray jdrive = jdata.optJSONArray("drive");

							        // Points are appended to the lists held by orderTrace, so the
							        // new object itself carries them.
							        List<LatLng> arrivePoints = orderTrace.getArrivalPoints();
							        List<LatLng> drivePoints = orderTrace.getDrivePoints();
							        JSONObject jpoint;
							        // A missing array ends the loop at once. optDouble returns NaN
							        // for a missing lat or lng.
							        for (int i = 0; jarrive != null && i < jarrive.length(); i++) {
								        jpoint = jarrive.optJSONObject(i);
								        arrivePoints.add(new LatLng(jpoint.optDouble("lat"), jpoint.optDouble("lng")));
							        }
							        for (int i = 0; jdrive != null && i < jdrive.length(); i++) {
								        jpoint = jdrive.optJSONObject(i);
								        drivePoints.add(new LatLng(jpoint.optDouble("lat"), jpoint.optDouble("lng")));
							        }
						        }
					        } catch (JSONException e) {
						        state = -1;
						        e.printStackTrace();
					        }

				        }
				        if (callback != null) {
					        callback.run(state, orderTrace, msg);
				        }

			        }
		        });
	}

	/**
	 * Fetches an order's current milestone points with a GET to "c.order.currentposition". The
	 * callback gets null points when the call fails or when a code-0 reply has no "data".
	 */
	public static void getPoints(String token, String orderId,
	        final Action3<Integer, OrderPointsInfo, String> callback) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("token", token);
		params.put("order_id", orderId);
		params.put("method", "c.order.currentposition");

		AsynTaskManager.execute(params, AsynTaskManager.GET,
		        new AsynTaskListener() {

			        @Override
			        public void onTaskFinish(Object result) {
				        int state = -1;
				        OrderPointsInfo orderPoints = null;
				        String msg = EDJApp.getInstance().getString(
				                R.string.check_network);
				        if (result != null) {
					        JSONObject jsobj;

					        try {
						        Logger.d("ORDER", "points data:" + result);
						        jsobj = new JSONObject(result.toString());
						        state = jsobj.optInt("code");
						        msg = jsobj.optString("message");

						        if (state == 0) {
							        JSONObject jdata = jsobj.optJSONObject("data");
							        orderPoints = convertOrderPoints(jdata);
						        }
					        } catch (JSONException e) {
						        state = -1;
						        e.printStackTrace();
					        }

				        }
				        if (callback != null) {
					        callback.run(state, orderPoints, msg);
				        }

			        }
		        });

	}

	/**
	 * Returns null for null input; otherwise it sets only the fields whose keys are present. Each
	 * time is given in seconds and multiplied by 1000L into milliseconds, so 1500000000 becomes
	 * 1500000000000. Each position becomes a LatLng from optDouble, which gives NaN for a missing
	 * lat or lng.
	 */
	private static OrderPointsInfo convertOrderPoints(JSONObject jdata) {
		OrderPointsInfo orderPoints = null;
		if (jdata != null) {
			orderPoints = new OrderPointsInfo();
			if (jdata.has("accept_time")) {
				orderPoints.setAcceptTime(jdata.optLong("accept_time") * 1000L);
			}
			if (jdata.has("arrive_time")) {
				orderPoints.setArriveTime(jdata.optLong("arrive_time") * 1000L);
			}
			if (jdata.has("drive_time")) {
				orderPoints.setDriveTime(jdata.optLong("drive_time") * 1000L);
			}

			// finish_time fills both the destination time and the completed time with the same
			// value.
			if (jdata.has("finish_time")) {
				orderPoints.setDestinationTime(jdata.optLong("finish_time") * 1000L);
			}
			if (jdata.has("finish_time")) {
				orderPoints.setCompletedTime(jdata.optLong("finish_time") * 1000L);
			}
			// When order_states_info is absent, the texts and points stay unset and only the times
			// above are filled.
			JSONObject jstateInfo = jdata.optJSONObject("order_states_info");
			if (jstateInfo != null) {
				// 接单
				if (jstateInfo.has("accept_desc")) {
					orderPoints.setAcceptText(jstateInfo.optString("accept_desc"));
				}
				if (jstateInfo.has("accept_pos")) {
					JSONObject jpos = jstateInfo.optJSONObject("accept_pos");
					orderPoints.setAcceptPoint(new LatLng(jpos.optDouble("lat"), jpos.optDouble("lng")));
				}

				if (jstateInfo.has("arrive_desc")) {
					orderPoints.setArriveText(jstateInfo.optString("arrive_desc"));
				}
				if (jstateInfo.has("arrive_pos")) {
					JSONObject jpos = jstateInfo.optJSONObject("arrive_pos");
					orderPoints.setArrivePoint(new LatLng(jpos.optDouble("lat"), jpos.optDouble("lng")));
				}

				if (jstateInfo.has("drive_desc")) {
					orderPoints.setDriveText(jstateInfo.optString("drive_desc"));
				}
				if (jstateInfo.has("drive_pos")) {
					JSONObject jpos = jstateInfo.optJSONObject("drive_pos");
					orderPoints.setDrivePoint(new LatLng(jpos.optDouble("lat"), jpos.optDouble("lng")));
				}

				if (jstateInfo.has("finish_desc")) {
					orderPoints.setDestinationText(jstateInfo.optString("finish_desc"));
				}
				if (jstateInfo.has("finish_pos")) {
					JSONObject jpos = jstateInfo.optJSONObject("finish_pos");
					orderPoints.setDestinationPoint(new LatLng(jpos.optDouble("lat"), jpos.optDouble("lng")));
				}

				// The finish keys are read a second time, so the completion text and point equal
				// the destination ones.
				if (jstateInfo.has("finish_desc")) {
					orderPoints.setCompleteText(jstateInfo.optString("finish_desc"));
				}
				if (jstateInfo.has("finish_pos")) {
					JSONObject jpos = jstateInfo.optJSONObject("finish_pos");
					orderPoints.setCompletPoint(new LatLng(jpos.optDouble("lat"), jpos.optDouble("lng")));
				}
				// 当前位置
				if (jstateInfo.has("current_pos")) {
					JSONObject jpos = jstateInfo.optJSONObject("current_pos");
					orderPoints.setCurrentPoint(new LatLng(jpos.optDouble("lat"), jpos.optDouble("lng")));
				}
			}
		}
		// This holds a non-null object whenever jdata was non-null, even if none of its keys were
		// present.
		return orderPoints;
	}
}
