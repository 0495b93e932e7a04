/*
 * Draws one order's markers on the map: the driver's card while the order is Accepted or Waiting,
 * a driver position dot once driving starts, and pins with time-stamped text labels at the accept,
 * arrive, destination and completion points. updateDetail is the entry point: it clears the
 * overlay, stores the detail, points and history flag, then runs updateDriver, updateDrivePoint
 * and updatePinItems in that order. All pin and dot bitmaps are rendered once in the constructor
 * by inflating a layout and converting it to a bitmap. Each marker lives in its own field and is
 * reused across calls: created when null, moved and re-skinned, then added or updated in place.
 */
package cn.obbetor.android.client.maps;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.order.OrderDetailInfo;
import cn.obbetor.android.client.api.order.OrderStatusCode;
import cn.obbetor.android.client.beans.DriverInfo;
import cn.obbetor.android.client.beans.LatLng;
import cn.obbetor.android.client.beans.OrderPointsInfo;
import cn.obbetor.android.client.data.ApplicationStatusManager;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.TimeUtils;
import cn.obbetor.android.client.util.AppUtil;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.Date;

/**
 * 订单详情中改变地图上的图层
 */
public class OrderDetailOverlay extends EDJOverlayManager {

	/**
	 * Latest order detail; its status code decides which markers each update shows.
	 */
	private OrderDetailInfo orderDetail;
	/**
	 * Pin items per order stage; they stay null until that stage's point is first shown.
	 */
	private OverlayItem pinAccept, pinArrive, pinDestination, pinCompleted;
	/**
	 * Text label items paired with the pins above, drawn beside the same points.
	 */
	private OverlayItem txtAccept, txtArrive, txtDestination, txtCompleted;
	private OverlayItem myPoint, drivePoint;
	/**
	 * Returned by DriverOverlay.createOrUpdateDriverItem and passed back on the next call, so
	 * later updates reuse one item.
	 */
	private OverlayItem driverItem;
	/**
	 * Pre-rendered pin bitmaps, built once in initDrawable and shared by every update.
	 */
	private BitmapDrawable bdPinAccept, bdPinArrive, bdPinDestination, bdPinCompleted;
	private BitmapDrawable bdMyPoint, bdDrivePoint;
	/**
	 * Stage points and their texts and times; when null, updatePinItems does nothing.
	 */
	private OrderPointsInfo orderPoints;

	public OrderDetailOverlay(MapView mapView) {
		super(mapView);
		// Bitmaps are built before any update because every update* method only reuses these
		// drawables.
		initDrawable();
	}

	/**
	 * Synchronized, so two updates cannot interleave their reads and writes of the shared marker
	 * fields.
	 */
	public synchronized void updateDetail(OrderDetailInfo detail, OrderPointsInfo orderPoints, boolean history) {
		Logger.d("ORDER", "updateDetail");
		clear();
		this.orderDetail = detail;
		this.orderPoints = orderPoints;
		// Set before updatePinItems runs, because that method reads it to hide the destination pin
		// and switch how the completion pin is placed.
		isHistory = history;
		// 更新司机
		updateDriver();
		// 更新司机的位置点
		updateDrivePoint();
		// 显示各种点
		updatePinItems();

	}

	/**
	 * 初始化各图片
	 */
	private void initDrawable() {
		bdPinAccept = createPinDrawable(OrderStatusCode.Accepted);
		bdPinArrive = createPinDrawable(OrderStatusCode.Waiting);
		bdPinDestination = createPinDrawable(OrderStatusCode.Destination);
		bdPinCompleted = createPinDrawable(OrderStatusCode.Completed);
		bdMyPoint = createPointDrawable(false);
		bdDrivePoint = createPointDrawable(true);
	}

	private BitmapDrawable createPinDrawable(OrderStatusCode status) {
		// Inflates a fresh copy of the status-point layout each time, so each stage gets its own
		// bitmap.
		View layoutOverlay = LayoutInflater.from(context).inflate(R.layout.overlay_status_point, null);
		ImageView ivPin = (ImageView) layoutOverlay.findViewById(R.id.iv_pin);

		if (OrderStatusCode.Accepted.equals(status)) {
			ivPin.setImageResource(R.drawable.pin_accepted);
		} else if (OrderStatusCode.Waiting.equals(status)) {
			ivPin.setImageResource(R.drawable.pin_arrive);
		} else if (OrderStatusCode.Destination.equals(status)) {
			ivPin.setImageResource(R.drawable.pin_destination);
		} else if (OrderStatusCode.Completed.equals(status) || OrderStatusCode.Completed1.equals(status)) {
			ivPin.setImageResource(R.drawable.pin_completed);
		}

		// The view is never attached to a window; getMarker flattens it into a bitmap for the map
		// marker.
		return getMarker(layoutOverlay);
	}

	/**
	 * 由于是个人位置和司机位置的图标只是外层不同,所以只根据呢个boolean值来判断
	 * 
	 * @param isDriving
	 *            true 是司机位置
	 */
	private BitmapDrawable createPointDrawable(boolean isDriving) {
		View layoutOverlay = LayoutInflater.from(context).inflate(R.layout.overlay_status_point, null);
		ImageView ivPin = (ImageView) layoutOverlay.findViewById(R.id.iv_pin);
		ImageView ivPoint = (ImageView) layoutOverlay.findViewById(R.id.iv_point);
		// Hides the pin and shows the dot, so the same layout serves both pin and dot markers.
		ivPin.setVisibility(View.GONE);
		ivPoint.setVisibility(View.VISIBLE);
		// true gives overlay_location_driver for the driver dot; false gives
		// overlay_location_driving, the image UserLocationOverlay also uses for the user.
		ivPoint.setImageResource(isDriving ? R.drawable.overlay_location_driver : R.drawable.overlay_location_driving);
		return getMarker(layoutOverlay);
	}

	/**
	 * 显示或者隐藏司机
	 */
	private void updateDriver() {
		if (orderDetail != null) {
			// If orderDetail is null, the driver marker is neither shown nor hidden and keeps its
			// last state.
			OrderStatusCode status = orderDetail.getOrder_state_code();

			if (OrderStatusCode.Accepted.equals(status) || OrderStatusCode.Waiting.equals(status)) {
				// Copies the driver fields from the order detail into a DriverInfo so
				// DriverOverlay's shared drawing code can be used.
				DriverInfo driver = new DriverInfo();
				driver.setName(orderDetail.getName());
				driver.setPicture_small(orderDetail.getPicture_small());// 小图片路径
				driver.setRecommand(orderDetail.getRecommand());
				driver.setLevel(orderDetail.getLevel());
				driver.setLatitude(orderDetail.getLatitude());
				driver.setLongtitude(orderDetail.getLongitude());
				driver.setDriver_id(orderDetail.getDriver_id());// 司机id
				driver.setRole(orderDetail.getRole()); // 类型
				this.showDriver(driver);
			} else {
				// Every status other than Accepted and Waiting removes the driver card, so after
				// that only the position dot marks the driver.
				this.hideDriver();
			}
		}
	}

	/**
	 * 更新个人位置
	 */
	private void updateMyPoint() {
		if (orderDetail != null) {
			// 如果已接受订单,则显示个人位置
			if (OrderStatusCode.Accepted.equals(orderDetail.getOrder_state_code())) {
				// Without a known current address, nothing changes and any earlier user dot stays
				// where it was.
				if (ApplicationStatusManager.getCurrentAddress() != null) {
					com.baidu.mapapi.model.LatLng current = ApplicationStatusManager.getCurrentAddress().getPoint();
					LatLng point = new LatLng(current.latitude, current.longitude);
					myPoint = updatePointItem(myPoint, point, bdMyPoint, 9, false);
				}
			} else {
				remove(myPoint);
			}
		}
	}

	/**
	 * 更新司机所在的point 在行驶中,到达目的地,及完成状态时显示
	 */
	private void updateDrivePoint() {
		if (orderDetail != null) {
			// Driving, Destination, Completed and Completed1 show the dot; any other status
			// removes it.
			if (OrderStatusCode.Driving.equals(orderDetail.getOrder_state_code())
					|| OrderStatusCode.Destination.equals(orderDetail.getOrder_state_code())
					|| OrderStatusCode.Completed.equals(orderDetail.getOrder_state_code())
					|| OrderStatusCode.Completed1.equals(orderDetail.getOrder_state_code())) {

				// The driver's position is read from the order detail, the same fields the driver
				// card uses in earlier stages.
				LatLng p = new LatLng(Double.valueOf(orderDetail.getLatitude()), Double.valueOf(orderDetail
						.getLongitude()));
				drivePoint = updatePointItem(drivePoint, p, bdDrivePoint, 9, true);

			} else {
				remove(drivePoint);
			}
		}
	}

	/**
	 * 显示各种位置
	 */
	private void updatePinItems() {
		// Each stage below follows one pattern: draw or move the pin when its point exists,
		// otherwise remove a pin left from an earlier call; the text label depends only on its
		// text.
		if (orderPoints != null) {
			// Any exception stops the rest of the stages for this call and is only printed, so
			// markers drawn before it stay on the map.
			try {
				// 接受点
				if (orderPoints.getAcceptPoint() != null) {
					Logger.d("ORDER", "updatePinItem accepte");
					pinAccept = updatePinItem(pinAccept, orderPoints.getAcceptPoint(), bdPinAccept,
							OrderStatusCode.Accepted, 10);

				} else if (pinAccept != null) {
					removeItem(pinAccept);
				}

				// The label is drawn when the text is non-empty even if the point is null; then
				// toGeoPoint throws and the catch below ends this pass.
				if (!TextUtils.isEmpty(orderPoints.getAcceptText())) {
					txtAccept = updateTxtItem(txtAccept, orderPoints.getAcceptPoint(), orderPoints.getAcceptText(),
							orderPoints.getAcceptTime(), 10);
				} else if (txtAccept != null) {
					removeItem(txtAccept);
				}

				// 到达点
				if (orderPoints.getArrivePoint() != null) {
					pinArrive = updatePinItem(pinArrive, orderPoints.getArrivePoint(), bdPinArrive,
							OrderStatusCode.Waiting, 11);

				} else if (pinArrive != null) {
					removeItem(pinArrive);
				}

				if (!TextUtils.isEmpty(orderPoints.getArriveText())) {
					txtArrive = updateTxtItem(txtArrive, orderPoints.getArrivePoint(), orderPoints.getArriveText(),
							orderPoints.getArriveTime(), 11);
				} else if (txtArrive != null) {
					removeItem(txtArrive);
				}

				// 目的地
				if (orderPoints.getDestinationPoint() != null && !isHistory) {
					pinDestination = updatePinItem(pinDestination, orderPoints.getDestinationPoint(),
							bdPinDestination, OrderStatusCode.Destination, 12);

				} else if (pinDestination != null) {
					removeItem(pinDestination);
				}

				if (!TextUtils.isEmpty(orderPoints.getDestinationText())) {
					txtDestination = updateTxtItem(txtDestination, orderPoints.getDestinationPoint(),
							orderPoints.getDestinationText(), orderPoints.getDestinationTime(), 12);
				} else if (txtDestination != null) {
					removeItem(txtDestination);
				}

				// 完成点
				if (!isHistory) {
					// The completion pin and label appear only when the order is Completed or
					// Completed1, even if a completion point was sent.
					if (orderPoints.getCompletPoint() != null
							&& (OrderStatusCode.Completed.equals(orderDetail.getOrder_state_code()) || OrderStatusCode.Completed1
									.equals(orderDetail.getOrder_state_code()))) {
						pinCompleted = updatePinItem(pinCompleted, orderPoints.getCompletPoint(), bdPinCompleted,
								OrderStatusCode.Completed, 13);
					} else if (pinCompleted != null) {
						removeItem(pinCompleted);
					}

					if (!TextUtils.isEmpty(orderPoints.getCompleteText())
							&& (OrderStatusCode.Completed.equals(orderDetail.getOrder_state_code()) || OrderStatusCode.Completed1
									.equals(orderDetail.getOrder_state_code()))) {
						txtCompleted = updateTxtItem(txtCompleted, orderPoints.getCompletPoint(),
								orderPoints.getCompleteText(), orderPoints.getCompletedTime(), 13);
					} else if (txtCompleted != null) {
						removeItem(txtCompleted);
					}
				} else {
					// In history mode the check uses the destination point but places the pin at
					// the completion point, and the completion label is never drawn or removed
					// here.
					if (orderPoints.getDestinationPoint() != null && isHistory) {
						pinCompleted = updatePinItem(pinCompleted, orderPoints.getCompletPoint(), bdPinCompleted,
								OrderStatusCode.Completed, 12);
					} else if (pinCompleted != null) {
						removeItem(pinCompleted);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 采用DriverOverlay里的实现
	 * 
	 * @param driver
	 */
	private void showDriver(DriverInfo driver) {
		// Passes this overlay and the previous item so the helper can move the existing marker
		// instead of adding a second one.
		driverItem = DriverOverlay.createOrUpdateDriverItem(mapView, this, context, driverItem, driver);
	}

	private void hideDriver() {
		remove(this.driverItem);
	}

	/**
	 * 更新文字图层
	 * 
	 * @param text
	 *            添加到图层上的text
	 */
	private synchronized OverlayItem updateTxtItem(OverlayItem txtItem, LatLng point, String text, long time, int zindex) {
		GeoPoint geoPoint = point.toGeoPoint();

		View viewText = LayoutInflater.from(context).inflate(R.layout.overlay_status_text, null);
		TextView tvStatus = (TextView) viewText.findViewById(R.id.tv_status);
		// A formatting failure is printed and the label is still drawn, showing the layout's
		// default text.
		try {
			// The time is taken as epoch milliseconds; text "Accepted" with a time that falls at
			// 14:05 local time shows as "Accepted 14:05".
			Date dt = new Date(time);
			tvStatus.setText(text + " " + TimeUtils.formatDateWithPattern(dt, "HH:mm"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A new label bitmap is rendered on every call because the text and time can change.
		BitmapDrawable marker = getMarker(viewText);
		if (txtItem == null) {
			txtItem = new OverlayItem(geoPoint, "", "");
			// The anchor (0.0, 0.5) puts the point at the label's left edge, halfway down, so the
			// text runs to the right of the pin.
			txtItem.setAnchor(0.0f, 0.5f);
		}

		txtItem.setGeoPoint(geoPoint);
		txtItem.setMarker(marker);

		// When add returns false, the item is refreshed with updateItem instead of being added a
		// second time.
		if (!this.add(txtItem)) {
			this.updateItem(txtItem);
		}
		return txtItem;
	}

	/**
	 * 更新位置点图层
	 * 
	 * @param point
	 */
	private OverlayItem updatePointItem(OverlayItem pointItem, LatLng point, BitmapDrawable marker, int zindex,
			boolean isDriving) {
		GeoPoint geoPoint = point.toGeoPoint();

		if (pointItem == null) {
			pointItem = new OverlayItem(geoPoint, "", "");
			// The anchor (0.5, 0.5) centres the dot on the position.
			pointItem.setAnchor(0.5f, 0.5f);
		}
		pointItem.setGeoPoint(geoPoint);
		pointItem.setMarker(marker);

		if (!this.add(pointItem)) {
			this.updateItem(pointItem);
		}

		return pointItem;
	}

	private OverlayItem updatePinItem(OverlayItem pinItem, LatLng point, BitmapDrawable marker,
			OrderStatusCode status, int zindex) {
		GeoPoint geoPoint = point.toGeoPoint();

		if (pinItem == null) {
			pinItem = new OverlayItem(geoPoint, "", "");
			// The anchor is at 23% of the width and 90% of the height, so the point falls near the
			// bitmap's bottom rather than its centre.
			pinItem.setAnchor(0.23f, 0.9f);
		}
		pinItem.setMarker(marker);
		pinItem.setGeoPoint(geoPoint);
		if (!this.add(pinItem)) {
			this.updateItem(pinItem);
		}

		return pinItem;
	}

	private BitmapDrawable getMarker(View view) {

		// The view is converted to a bitmap by AppUtil.convertViewToBitmap.
		Bitmap bmp = AppUtil.convertViewToBitmap(view);
		return new BitmapDrawable(context.getResources(), bmp);
	}

	/**
	 * Read only by updatePinItems; it stays false until updateDetail is first called.
	 */
	private boolean isHistory = false;

}
