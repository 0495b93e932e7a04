/*
 * Shows one past order fetched from the server and lets the user rate or delete it. After login,
 * loadView reads the order_id and position extras, initView binds the widgets, and
 * getOrderDetailResponse posts the detail request. Its callback fills mOrderDetailInfo and
 * mOrderDriverInfo and signals mHandler, whose handlerEDMessage writes them into the views. Rating
 * an order not yet commented opens CommentOrder, and onActivityResult maps the result code back
 * onto the rating bar or finishes with OrderHistory.COMMENT_SUCCESS. Deleting goes through a
 * confirmation dialog and deleteOrderById, then the MSG_DELETE_ORDER_SUCCESS branch hands the list
 * position back to the caller.
 */
package cn.obbetor.android.client.activity;

import cn.obbetor.android.client.module.account.LoginActivity;
import cn.obbetor.android.client.ToastUtil2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.beans.OrderDetailInfo;
import cn.obbetor.android.client.beans.OrderDriverInfo;
import cn.obbetor.android.client.data.MessageManager;
import cn.obbetor.android.client.data.UserStatusManager;
import cn.obbetor.android.client.data.network.AsynTaskListener;
import cn.obbetor.android.client.data.network.AsynTaskManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.TimeUtils;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.actions.Action2;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryOrderDetail extends BaseActivity implements View.OnClickListener {
	private OrderDetailInfo mOrderDetailInfo;
	private OrderDriverInfo mOrderDriverInfo;
	private ImageView img_driver;
	private TextView text_driver_time;
	private TextView text_driverName;
	private TextView text_driverCount;
	private TextView text_drivingYear;
	private TextView text_province;
	private TextView text_startPosition;
	private TextView text_endPosition;
	private TextView text_income;
	private TextView text_coupons;
	private RatingBar driver_rating;
	private TextView text_balance;
	private TextView text_cash;
	private RatingBar ratingBar;
	private TextView text_info_giveRate;
	private TextView text_orderdetail_id;
	private LinearLayout layout_order_trace;
	/**
	 * Set when the launching intent carries a non-empty "from" extra, and forwarded to
	 * CommentOrder as "isfromcurrentorder".
	 */
	private Boolean isFromCurrentOrder = false;
	/**
	 * code and message hold the last detail response's fields; message is the fallback text for
	 * the handler's what==2 toast.
	 */
	private int code;
	private String message;
	/**
	 * Read only as the default for the rating extra in onActivityResult; the touch listener
	 * declares its own local score, so this field is not the value sent to CommentOrder.
	 */
	private float score;
	private String order_id;
	private String is_comment;
	/**
	 * Row index taken from the launch extras and returned unchanged with
	 * OrderHistory.DELETE_SUCCESS.
	 */
	private int position;
	/**
	 * Handler code for a successful delete; 10 stays clear of the -1, 0, 1 and 2 codes that the
	 * network callbacks also send.
	 */
	private final int MSG_DELETE_ORDER_SUCCESS = 10;
	/**
	 * Result codes handled in onActivityResult: NO_COMMENT re-enables rating, and
	 * RESULT_CODE_FROM_COMMENT locks the bar and closes this screen.
	 */
	public static final int NO_COMMENT = 23;
	public static final int RESULT_CODE_FROM_COMMENT = 20;
	private DisplayImageOptions options;
	/**
	 * One listener for the driver photo, which rounds each loaded bitmap and fades it in on its
	 * first display.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_history_orderdetail);

		setTopTopic(getString(R.string.order_detail));
		// Without a "from" extra the right title button becomes a trash button routed to onClick;
		// with one, the button is left as it was and isFromCurrentOrder is set instead.
		if (TextUtils.isEmpty(getIntent().getStringExtra("from"))) {
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setBackgroundResource(R.drawable.trash_title);
			btnRight.setOnClickListener(this);
		} else {
			isFromCurrentOrder = true;
		}

		// The view is filled only once a user is logged in; LoginActivity.start is handed loadView as its
		// callback.
		if(!UserStatusManager.isLogin()){
			LoginActivity.start(this,new Runnable() {
				@Override
				public void run() {
					loadView();
				}
			});
		}else{
			loadView();
		}
	}

	private void loadView() {
		try {
			// getExtras() can return null, which throws here; the catch only prints the trace, so
			// the screen stays open without data.
			order_id = getIntent().getExtras().getString("order_id");
			position = getIntent().getExtras().getInt("position");
			// A missing order_id shows an error toast and closes the screen before any request is
			// sent.
			if (order_id != null) {
				initView();
				getOrderDetailResponse(UserStatusManager.getToken());
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.error_extras), Toast.LENGTH_SHORT).show();
				this.finish();
				Logger.d("125", "11finish();");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			// When the screen is opened from a message, that message's state is changed through
			// MessageManager; the callback ignores the outcome.
			String messageId = getIntent().getExtras().getString("messageId");
			if (messageId != null) {
				MessageManager.getInstance().changeMessageInfoState(messageId, new Action2<Integer, String>() {
					@Override
					public void run(Integer item, String item1) {
					}
				});
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private void initView() {
		img_driver = (ImageView) findViewById(R.id.img_driver);
		text_driver_time = (TextView) findViewById(R.id.text_driver_time);
		text_driverName = (TextView) findViewById(R.id.text_driverName);
		text_driverCount = (TextView) findViewById(R.id.text_driverCount);
		text_drivingYear = (TextView) findViewById(R.id.text_drivingYear);
		text_province = (TextView) findViewById(R.id.text_province);
		text_startPosition = (TextView) findViewById(R.id.text_startPosition);
		text_endPosition = (TextView) findViewById(R.id.text_endPosition);
		text_coupons = (TextView) findViewById(R.id.text_coupons);
		text_income = (TextView) findViewById(R.id.text_income);
		driver_rating = (RatingBar) findViewById(R.id.driver_rating);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		// Step size 1 keeps the user's rating to whole stars, so CommentOrder receives 1.0, 2.0
		// and so on.
		ratingBar.setStepSize(1);
		text_balance = (TextView) findViewById(R.id.text_balance);
		text_cash = (TextView) findViewById(R.id.text_cash);
		text_info_giveRate = (TextView) findViewById(R.id.text_info_giveRate);
		text_orderdetail_id = (TextView) findViewById(R.id.text_orderdetail_id);
		layout_order_trace = (LinearLayout) findViewById(R.id.history_order_trace);
		layout_order_trace.setOnClickListener(this);
	}

	private void getOrderDetailResponse(String token) {
		// With an empty token nothing is sent and no waiting dialog is shown.
		if (!TextUtils.isEmpty(token)) {
			showWaiting(getString(R.string.default_waiting));
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("method", "c.order.history.detail");
			params.put("token", token);
			params.put("order_id", order_id);
			AsynTaskManager.execute(params, AsynTaskManager.POST, new AsynTaskListener() {
				@Override
				public void onTaskFinish(Object result) {
					if (result != null) {
						try {
							// Only codes 0, 1 and 2 post a handler message, and a null result
							// posts nothing. Any parse or missing-field error posts -1 instead;
							// for example, an absent "data" object makes data.optString throw.
							JSONObject json = new JSONObject(result.toString());
							code = json.optInt("code");
							message = json.optString("message");

							if (code == 0) {
								JSONObject data = json.optJSONObject("data");
								String order_id = data.optString("order_id");
								String start_time = data.optString("start_time");
								String income = data.optString("income");
								String user_money = data.optString("user_money");
								String distance = data.optString("distance");
								String driver_id = data.optString("driver_id");
								String location_start = data.optString("location_start");
								String location_end = data.optString("location_end");
								String vip = data.optString("vip");
								String coupon = data.optString("coupon");
								String price = data.optString("price");
								String cash_card_balance = data.optString("cash_card_balance");
								is_comment = data.optString("is_comment");
								String level = data.optString("level");
								mOrderDetailInfo = new OrderDetailInfo(order_id, start_time, income, distance,
										driver_id, location_start, location_end, vip, coupon, is_comment, level,user_money,price,cash_card_balance);

								JSONObject driver = data.optJSONObject("driver");
								String driverid = driver.optString("driver_id");
								String name = driver.optString("name");
								String year = driver.optString("year");
								String state = driver.optString("state");
								String domicile = driver.optString("domicile");
								String new_level = driver.optString("new_level");
								String recommand = driver.optString("recommand");
								String recommand_begin_time = driver.optString("recommand_begin_time");
								String recommand_end_time = driver.optString("recommand_end_time");
								String goback = driver.optString("goback");
								String service_times = driver.optString("service_times");
								String driver_distance = driver.optString("distance");
								double longitude = driver.optDouble("longitude");
								double latitude = driver.optDouble("latitude");
								String picture_small = driver.optString("picture_small");
								String phone = driver.optString("phone");
								String idCard = driver.optString("idCard");
								mOrderDriverInfo = new OrderDriverInfo(driverid, name, year, state, domicile,
										new_level, recommand, recommand_begin_time, recommand_end_time, goback,
										service_times, driver_distance, longitude, latitude, picture_small, phone,
										idCard);
								// Both info objects are assigned before this message, so the
								// what==0 branch can read them without null checks.
								mHandler.sendEmptyMessage(0);
							} else if (code == 1) {
								mHandler.sendEmptyMessage(1);
							} else if (code == 2) {
								mHandler.sendEmptyMessage(2);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(-1);
						}
					}
				}
			});
		}
	}

	@Override
	protected void handlerEDMessage(Message msg) {
		// Every message hides the waiting dialog first, including 99999 and codes with no case of
		// their own.
		hideWaiting();
		switch (msg.what) {
		case -1:
			ToastUtil2.show(getApplicationContext(), R.string.network_connection_failure);
			break;
		case 0:
			try {
				// Appending "000" multiplies the number string by 1000 before TimeUtils formats
				// it; for example, "1400000000" becomes "1400000000000".
				text_driver_time.setText(TimeUtils.formatMinuteDateTime(mOrderDetailInfo.start_time + "000"));
				text_orderdetail_id.setText("订单号:" + mOrderDetailInfo.order_id);
				text_income.setText("￥" + mOrderDetailInfo.income);
				text_driverName.setText(mOrderDriverInfo.name + " " + mOrderDetailInfo.driver_id);
				driver_rating.setRating(Float.valueOf(mOrderDriverInfo.new_level));
				text_driverCount.setText("代驾: " + mOrderDriverInfo.service_times + "次");
				text_drivingYear.setText("驾龄: " + mOrderDriverInfo.year + "年");
				text_province.setText("籍贯: " + mOrderDriverInfo.domicile);
				text_startPosition.setText(mOrderDetailInfo.location_start);
				text_endPosition.setText(mOrderDetailInfo.location_end);
				// The coupon and cash-card amounts are summed as doubles and then truncated: 10.5
				// + 4.8 = 15.3 shows as ￥15.
				text_coupons.setText("优惠券:￥"+(int)(Double.valueOf(mOrderDetailInfo.coupon)+Double.valueOf(mOrderDetailInfo.cash_card_balance)));
				// user_money and vip are parsed as integers, so a value such as "3.5" throws. Any
				// parse failure jumps to the catch and leaves the remaining fields and the rating
				// listener unset.
				text_balance.setText("余额扣除:￥"+(Integer.valueOf(mOrderDetailInfo.user_money)+Integer.valueOf(mOrderDetailInfo.vip)));
				text_cash.setText("现金支付:￥"+mOrderDetailInfo.price);
				ratingBar.setRating(Float.valueOf(mOrderDetailInfo.level));
				// "Y" means the order is already rated, so the bar becomes display-only; any other
				// value, including an empty string, leaves it touchable.
				if ("Y".equals(is_comment)) {
					ratingBar.setIsIndicator(true);
					text_info_giveRate.setText("已评价");
				} else {
					ratingBar.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Acting only on ACTION_UP opens CommentOrder once per tap. Returning
							// false lets the RatingBar handle the same touches itself, so its
							// rating already reflects the DOWN and MOVE events before this one.
							if (event.getAction() == MotionEvent.ACTION_UP) {
								RatingBar rb = (RatingBar) v;
								float score = rb.getRating();
								ratingBar.setRating(score);
								Intent intent = new Intent(HistoryOrderDetail.this, CommentOrder.class);
								if (mOrderDetailInfo != null) {
									if (mOrderDetailInfo.order_id != null) {
										intent.putExtra("order_id", mOrderDetailInfo.order_id);
									}
									if (mOrderDetailInfo.driver_id != null) {
										intent.putExtra("driver_id", mOrderDetailInfo.driver_id);
									}
								}
								intent.putExtra("rating", score);
								if (isFromCurrentOrder) {
									intent.putExtra("isfromcurrentorder", true);
								} else {
									intent.putExtra("isfromcurrentorder", false);
								}
								// Request code 100 is not checked on return; onActivityResult
								// dispatches on the result code only.
								startActivityForResult(intent, 100);
								overridePendingTransition(R.anim.activity_open, 0);
								// The bar stays disabled until CommentOrder returns, so further
								// touches cannot open a second comment screen; NO_COMMENT
								// re-enables it.
								ratingBar.setEnabled(false);
							}
							return false;
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// This runs outside the try, so the photo still loads when a text field failed to
			// parse; an empty picture URL keeps the layout's default image.
			if (!TextUtils.isEmpty(mOrderDriverInfo.picture_small)) {
				options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_driver)
						.showImageForEmptyUri(R.drawable.default_driver).showImageOnFail(R.drawable.default_driver)
						.cacheInMemory().cacheOnDisc().build();
				ImageLoader.getInstance().displayImage(mOrderDriverInfo.picture_small, img_driver, options,
						animateFirstListener);
			}
			break;
		case 2:
			// msg.obj carries the server message from a delete response; a detail response sends
			// no obj, so the stored message field is shown instead.
			ToastUtil2.show(getApplicationContext(), msg.obj != null ? msg.obj.toString() : message);
			break;
		case MSG_DELETE_ORDER_SUCCESS:
			Intent intent = new Intent();
			intent.putExtra("position", position);
			setResult(OrderHistory.DELETE_SUCCESS, intent);
			finish();
			Logger.d("123", "244finish()");
			break;
		default:
			break;
		}
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Static and synchronized, so it is shared by every listener instance and callback thread.
		 * A URI fades in only the first time it is shown during the process's life, and the list
		 * only grows.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The loaded bitmap is replaced by AppUtil.toRoundBitmap's version before the
				// fade, so the round image is what animates.
				imageView.setImageBitmap(AppUtil.toRoundBitmap(loadedImage));
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_CODE_FROM_COMMENT:
			// Falls back to the score field when the extra is absent; the bar is then locked and
			// the screen closes with OrderHistory.COMMENT_SUCCESS for the list.
			float getRat = data.getFloatExtra("rating", score);
			ratingBar.setRating(getRat);
			ratingBar.setIsIndicator(true);
			setResult(OrderHistory.COMMENT_SUCCESS);
			finish();
			Logger.d("124", "343finish();");
			break;
		case NO_COMMENT:
			ratingBar.setEnabled(true);
			// Resets the bar to zero stars so the user can start a new rating.
			ratingBar.setRating(0);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void deleteOrderById(final String order_id, final String token) {
		if (TextUtils.isEmpty(token)) {
			ToastUtil2.show(getApplicationContext(), "删除失败，请尝试重新登录删除该条纪录");
		} else {
			// Not cancelable, so the waiting dialog cannot be dismissed while the delete runs.
			showWaitingNotCancelable(getString(R.string.pleasewait_waiting));
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("method", "c.order.history.delete");
			params.put("token", token);
			// The delete call names the key "orderId", unlike "order_id" in the detail request.
			params.put("orderId", order_id);
			AsynTaskManager.execute(params, AsynTaskManager.POST, new AsynTaskListener() {
				@Override
				public void onTaskFinish(Object result) {
					if (result != null) {
						try {
							JSONObject jsonObj = new JSONObject(result.toString());
							int code = jsonObj.getInt("code");
							Message msg = mHandler.obtainMessage();
							// The server's text rides in obj for every code, so the handler's
							// what==2 branch can show it; a missing "code" or "message" key throws
							// JSONException.
							msg.obj = jsonObj.getString("message");
							switch (code) {
							case 0:
								msg.what = MSG_DELETE_ORDER_SUCCESS;
								break;
							case 1:
								msg.what = 1;
								break;
							case 2:
								msg.what = 2;
								break;
							default:
								break;
							}
							mHandler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
							// A JSON error sends 99999, which in handlerEDMessage only hides the
							// waiting dialog.
							mHandler.sendEmptyMessage(99999);
						}
					}
				}
			});

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.history_order_trace:
			gotoOrderTrace();
			break;
		case R.id.btnRight:
			dialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Asks for confirmation before deleting; only OK sends the request, using the token current at
	 * that moment.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确认要删除订单么？");
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteOrderById(order_id, UserStatusManager.getToken());
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getString(R.string.common_cancle), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void gotoOrderTrace() {
		// Does nothing while order_id is empty, for example when loadView could not read the
		// extras.
		if (!TextUtils.isEmpty(order_id)) {
			OrderTrace.start(this, order_id);
		}
	}
}
