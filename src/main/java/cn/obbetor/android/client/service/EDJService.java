/*
 * Runs queued background work on the IntentService worker thread. It refreshes the launch splash
 * image and forwards any action starting with the UpgradeManager prefix to UpgradeManager. A
 * stored Splash still inside its time window keeps its image, which is downloaded again only if
 * the file is gone. An expired splash has its file deleted. After that, as when none is stored,
 * the splash config is fetched through AsynTaskManager, and its callback downloads the new image
 * and stores the new Splash.
 */
package cn.obbetor.android.client.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.beans.Splash;
import cn.obbetor.android.client.data.ApplicationStatusManager;
import cn.obbetor.android.client.data.UpgradeManager;
import cn.obbetor.android.client.data.network.AsynTaskListener;
import cn.obbetor.android.client.data.network.AsynTaskManager;
import cn.obbetor.android.client.util.FileUtils2;
import cn.obbetor.android.client.util.TimeUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class EDJService extends IntentService {

	public static final String ACTION_UPLOAD_CALL_LOG = "cn.obbetor.android.ACTION_UPLOAD_CALL_LOG";
	public static final String ACTION_SAVE_CALL_LOG = "cn.obbetor.android.ACTION_SAVE_CALL_LOG";
	public static final String ACTION_INIT_DATA_STORAGE = "cn.obbetor.android.ACTION_INIT_DATA_STORAGE";
	public static final String ACTION_UPDATE_APP_SPLASH = "cn.obbetor.android.ACTION_UPDATE_APP_SPLASH";

	public static Handler refresh_sms_handler;

	private static final int MSG_SHOW_INFO = 1;

	private boolean cancelUpdate = false;

	public EDJService() {
		super("EDJService");
		// With redelivery on, an intent whose process dies before onHandleIntent returns is
		// delivered again when the service restarts.
		setIntentRedelivery(true);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Obtained once per service instance so that onHandleIntent can forward upgrade actions to
		// it.
		this.upgradeManager = UpgradeManager
				.getInstance(getApplicationContext());
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; work arrives only as started intents.
		return null;
	}

	/*
	 * 在这里处理你想做的事,不能进行UI操作
	 * 
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null && intent.getAction() != null) {
			final String gotAction = intent.getAction();
			if (ACTION_UPLOAD_CALL_LOG.equals(gotAction)) {
			} else if (ACTION_SAVE_CALL_LOG.equals(gotAction)) {
			} else if (ACTION_INIT_DATA_STORAGE.equals(gotAction)) {
			} else if (ACTION_UPDATE_APP_SPLASH.equals(gotAction)) {
				updateAppSplash();
			}

			// The prefix match lets UpgradeManager handle its own family of actions through its
			// onHandleIntent, independently of the chain above.
			if (gotAction.startsWith("cn.obbetor.android.UpgradeManager")) {
				upgradeManager.onHandleIntent(intent);
			}
		}
	}

	private void updateAppSplash() {
		final Splash splashOld = ApplicationStatusManager.getSplash();
		if (splashOld != null) {

			// Example: window covers now and the file exists, so nothing happens. Window covers
			// now but the file is missing, so the image is downloaded again from the stored URL.
			// Window has passed, so the file is deleted and a new config is requested.
			if (TimeUtils.isNowBetween(splashOld.getStartAt(),
					splashOld.getEndAt())) {
				File f = new File(getFilesDir(), AppInfo.SPLASH_FILE);
				if (!f.exists()) {
					saveAppSplashImage(splashOld.getSplashImageUrl());
				}
				// Returning here skips the server fetch while the current splash is still valid.
				return;
			} else {
				FileUtils2.deleteFile(new File(getFilesDir(),
						AppInfo.SPLASH_FILE));
			}
		}

		// Reached when no splash is stored or the stored one is outside its window.
		getAppSplash(splashOld);

	}

	/**
	 * Downloads url into the splash file in the app's files dir with a blocking HTTP GET. A null
	 * url or a non-2xx status leaves the file untouched. An exception after the file is chosen
	 * deletes the partial file.
	 */
	private void saveAppSplashImage(String url) {
		if (url == null) {
			return;
		}

		BufferedInputStream input = null;
		BufferedOutputStream output = null;
		File f = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			HttpResponse response = httpClient.execute(httpGet);
			// Integer division keeps the whole 2xx range: 204 / 100 == 2 continues, while 304 /
			// 100 == 3 returns.
			if (response.getStatusLine().getStatusCode() / 100 != 2) {
				return;
			}

			HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();
			if (is != null) {
				f = new File(getFilesDir(), AppInfo.SPLASH_FILE);
				// An old image is replaced rather than appended to.
				if (f.exists()) {
					f.delete();
					f.createNewFile();
				}

				input = new BufferedInputStream(is);
				output = new BufferedOutputStream(new FileOutputStream(f));

				int len;
				byte[] buffer = new byte[1024];
				// Copies in 1 KB chunks until read returns -1 at end of stream.
				while ((len = (input.read(buffer))) > 0) {
					if (!cancelUpdate) {
						output.write(buffer, 0, len);
					} else {
						break;
					}
				}
			}
		} catch (Exception e) {
			if (f != null) {
				f.delete();
			}
		} finally {
			// Output is closed first so its buffered bytes are flushed to the file. Each close has
			// its own try, so one failure does not skip the other.
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				switch (msg.what) {
				case MSG_SHOW_INFO:
					Toast.makeText(EDJService.this, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	};

	UpgradeManager upgradeManager;

	/**
	 * Requests the "app.splash" method with a GET, and the callback accepts only code "0". It
	 * reads the image url, duration, start and end from the "splash" object and downloads the
	 * image. Only then is the Splash stored, so a parse failure on any field leaves the stored
	 * splash unchanged. A failed download does not stop it from being stored.
	 */
	private void getAppSplash(final Splash splashOld) {

		Hashtable<String, String> data = new Hashtable<String, String>();
		data.put("method", "app.splash");

		AsynTaskManager.execute(data, AsynTaskManager.GET,
				new AsynTaskListener() {
					@Override
					public void onTaskFinish(Object result) {

						if (result != null) {
							try {
								JSONObject obj = new JSONObject(
										result.toString());
								// The code is compared as a string, so a numeric 0 and "0" both
								// pass.
								String code = obj.get("code").toString();

								if ("0".equals(code)) {

									JSONObject jo = obj.getJSONObject("splash");
									if (jo != null) {
										Splash splash = new Splash();
										splash.setSplashImageUrl(jo.get(
												"splash_image_url").toString());
										// splash_duration is parsed from its string form, so a
										// value such as 3.5 throws and the whole splash is
										// discarded.
										splash.setSplashDuration(Integer
												.parseInt(jo.get(
														"splash_duration")
														.toString()));

										splash.setStartAt(jo.get("start_at")
												.toString());
										splash.setEndAt(jo.get("end_at")
												.toString());

										saveAppSplashImage(splash
												.getSplashImageUrl());

										ApplicationStatusManager
												.setSplash(splash);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});

	}

}
