/*
 * Uploads the records queued in AppState.reportPoliceDataList in batches of at most twenty,
 * running as a foreground service. onStartCommand calls reportPolice only for a non-null intent
 * and a logged-in user. reportPolice saves the queue, then sends the head of the queue unless an
 * upload is already running. A success removes the records just sent and saves the queue again. It
 * then posts a SafeInfoEvent naming the batch's order ids, and either calls reportPolice again
 * while records remain or stops the service when none do. A failure schedules a retry through
 * mHandler ten seconds later.
 */
package cn.obbetor.android.client.component.service;

import androidx.annotation.Nullable;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import cn.obbetor.android.client.AppHelper;
import cn.obbetor.android.client.api.HttpApi;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.module.safecenter.model.ReportPoliceSaveData;
import cn.obbetor.android.client.module.safecenter.model.UpdateSafeInfo;
import cn.obbetor.android.client.order.common.event.SafeInfoEvent;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class EDJReportPoliceService extends Service {

	private static final String TAG = "EDJReportPoliceService";
	/**
	 * Caps each request; with 45 queued records and none added meanwhile, the uploads send 20, 20
	 * and then 5.
	 */
	private static final int MAX_BATCH_SIZE = 20;
	/**
	 * Delay in milliseconds before a failed upload is tried again, that is 10 seconds.
	 */
	private static final int RETRY_DELAY_MS = 10000;

	/**
	 * 前台通知的notification_id
	 */
	private static final int FOREGROUND_NOTIFICATION_ID = 8;

	/**
	 * Distinct non-empty order ids of the batch built last; refilled by buildReportJson and copied
	 * by the success callback.
	 */
	private List<String> mOrderIds = new ArrayList<String>();

	/**
	 * Set from sending a request until its callback runs; while set, reportPolice only saves the
	 * queue, so mBatchSize and mOrderIds are not overwritten by a second batch before the first
	 * callback reads them.
	 */
	private boolean mUploading = false;

	/** Number of records sent by the running upload: the head of the queue. */
	private int mBatchSize = 0;

	/**
	 * Any message it receives, whatever its contents, triggers another reportPolice; onError posts
	 * an empty one after RETRY_DELAY_MS.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Logger.d(TAG, "handleMessage");
			reportPolice();
		}
	};

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.d(TAG, "onCreate");
		startForegroundNotification();
	}

	@Override
	public void onDestroy() {
		Logger.d(TAG, "onDestroy");
		stopForeground(true);// 停止前台服务--参数：表示是否移除之前的通知
		super.onDestroy();
		if (mHandler != null) {
			// Drops a pending retry and nulls the handler, so an onError arriving after
			// destruction schedules nothing, as it checks for null.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as a START_STICKY restart after the process was killed can deliver,
		// starts no upload; neither does a logged-out user.
		if (intent == null) {
			return START_STICKY;
		}

		if (!UserSession.isLoggedIn()) {
			return START_STICKY;
		}

		Logger.d(TAG, "onStartCommand");
		reportPolice();
		return START_STICKY;
	}

	private String buildReportJson() {
		// An empty or null queue gives an empty JSON string and a batch size of 0, so a later
		// success removes nothing.
		if (AppState.reportPoliceDataList == null || AppState.reportPoliceDataList.size() <= 0) {
			mBatchSize = 0;
			return "";
		}

		// 每次只上传MAX_BATCH_SIZE==20条数据
		List<ReportPoliceSaveData> newData = new ArrayList<ReportPoliceSaveData>();
		if (mOrderIds != null) {
			mOrderIds.clear();
		}
		// Copies at most indexes 0 to 19 from the head, in queue order; an order id shared by
		// several records is listed once.
		for (int i = 0; i < MAX_BATCH_SIZE; i++) {
			if (i < AppState.reportPoliceDataList.size()) {
				ReportPoliceSaveData saveData = AppState.reportPoliceDataList.get(i);
				newData.add(saveData);
				if (!TextUtils.isEmpty(saveData.order_id) && !mOrderIds.contains(saveData.order_id)) {
					mOrderIds.add(saveData.order_id);
				}
			}
		}

		mBatchSize = newData.size();
		Gson gson = new Gson();
		return gson.toJson(newData);
	}

	private void reportPolice() {
		// 进行本地持久化
		AppHelper.saveReportPoliceData(this, AppState.reportPoliceDataList);
		// The queue is saved even while an upload runs, so records added meanwhile are persisted
		// at once and sent by the follow-up call in onSuccess.
		if (mUploading) {
			return;
		}
		mUploading = true;
		HttpApi.reportPolice(buildReportJson(), new ResponseListener<Object>() {

			@Override
			public void onSuccess(RequestHandle handle, Object data) {
				Logger.d(TAG, "reportPolice suc");
				// Cleared first so the recursive reportPolice call at the end of this callback is
				// not turned away.
				mUploading = false;

				// 上传成功后删除相对应的数据
				removeReportedData();

				// 如果已经没有数据需要上传。结束服务
				if (AppState.reportPoliceDataList == null || AppState.reportPoliceDataList.size() <= 0) {
					// Stopping only on an empty queue keeps the service alive for a follow-up
					// batch; stopSelf does not return, so the event below is still posted.
					stopSelf();
				}

				UpdateSafeInfo updateSafeInfo = new UpdateSafeInfo();
				updateSafeInfo.isAllUpdate = false;
				// A copy, as the next buildReportJson clears and refills mOrderIds.
				updateSafeInfo.orderIds = new ArrayList<String>(mOrderIds);

				if (updateSafeInfo.orderIds != null && updateSafeInfo.orderIds.size() > 0) {
					for (String orderId : updateSafeInfo.orderIds) {
						Logger.d(TAG, "update order id:" + orderId);
					}
				}
				AppGlobals.adEventBus.post(new SafeInfoEvent(updateSafeInfo));

				// Records left after this batch, or queued by a start that came during this upload,
				// are sent now.
				if (AppState.reportPoliceDataList != null && AppState.reportPoliceDataList.size() > 0) {
					reportPolice();
				}
			}

			@Override
			public void onError(RequestHandle handle, VolleyError error) {
				Logger.d(TAG, "reportPolice onError");
				mUploading = false;
				// 上传失败，进行延迟上传
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage();
					mHandler.sendMessageDelayed(msg, RETRY_DELAY_MS);
				}
			}
		});
	}

	/**
	 * 删除已经上传的数据
	 */
	private void removeReportedData() {
		if (AppState.reportPoliceDataList == null || AppState.reportPoliceDataList.size() <= 0) {
			return;
		}

		// 按FIFO先进先出的策略进行处理：只删除本次上传的mBatchSize条，之后加入的保留
		for (int i = 0; i < mBatchSize; i++) {
			if (null != AppState.reportPoliceDataList && AppState.reportPoliceDataList.size() > 0) {
				AppState.reportPoliceDataList.remove(0);
			}
		}
		// 进行本地持久化
		AppHelper.saveReportPoliceData(this, AppState.reportPoliceDataList);
	}

	/**
	 * 开启前台服务
	 */
	private void startForegroundNotification() {
		// On Android 8.0 (API 26) and above, a low-importance channel named by the package is
		// created and a blank notification with id 8 makes this a foreground service; older
		// versions skip this.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel =
					new NotificationChannel(getPackageName(), AppHelper.getNotificationChannelName(), NotificationManager.IMPORTANCE_LOW);
			NotificationManager notificationManager =
					(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager != null) {
				notificationManager.createNotificationChannel(notificationChannel);
			}

			Notification notification = new Notification.Builder(this, getPackageName()).build();

			startForeground(FOREGROUND_NOTIFICATION_ID, notification);
		}
	}
}
