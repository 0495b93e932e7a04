/*
 * Uploads log files to UpYun from an IntentService worker thread: the location log on request, and
 * crash logs only outside test mode and on wifi. Each upload builds a policy with a save key under
 * a directory of app version plus user token ("phone" when logged out), signs it, and calls
 * Uploader.upload. A file is deleted once its upload succeeds, so it is not sent again.
 */
package cn.obbetor.android.client.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.data.UpgradeManager;
import cn.obbetor.android.client.data.UserStatusManager;
import cn.obbetor.android.client.util.FileUtils2;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.TimeUtils;
import cn.obbetor.android.client.util.AppUtil;

import com.upyun.api.Uploader;
import com.upyun.api.utils.UpYunException;
import com.upyun.api.utils.UpYunUtils;

import java.io.File;

public class EDJUploadService extends IntentService {

	public static final String ACTION_UPLOAD_LOCATION_LOG = "cn.customer.android.ACTION_UPLOAD_LOCATION_LOG";
	public static final String ACTION_UPLOAD_CRASH_LOG = "cn.customer.android.ACTION_UPLOAD_CRASH_LOG";

	private static final String TAG = "EDJUploadService";

	public EDJUploadService() {
		super("EDJUploadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null && intent.getAction() != null) {
			final String gotActon = intent.getAction();
			Logger.d(TAG, "onHandleIntent begin arg" + gotActon);
			if (gotActon
					.equals(EDJUploadService.ACTION_UPLOAD_LOCATION_LOG)) {
				uploadLocationLog();
			} else if (EDJUploadService.ACTION_UPLOAD_CRASH_LOG
					.equals(gotActon)) {
				// Both conditions must hold; otherwise the crash logs stay on disk for a later
				// request.
				if (!AppInfo.currentContextMode.equals(AppInfo.ContextMode.TEST)
						&& "wifi".equals(AppUtil.getNetworkType())) {
					uploadCrashLog();
				}
			}
		}
	}

	public static String path_location = "mnt/sdcard/Android/data/cn.obbetor.android.client/location/location.txt";

	/*
	 * 上传定位日志
	 */
	private void uploadLocationLog() {
		Logger.d(TAG, "uploadLocationLog");
		// The remote directory becomes location/<version>/<token or phone>.
		uploadToUPY(path_location, "location" + File.separator + getCommonUPYunPath());
	}

	/**
	 * Does nothing for an empty path or a missing file.
	 */
	private void uploadToUPY(String filePath, String upload_dir) {
		if (TextUtils.isEmpty(filePath)) {
			return;
		}

		// The policy expires 50000 seconds (about 13.9 hours) from now, counted in Unix seconds.
		long EXPIRATION = System.currentTimeMillis() / 1000 + 50000;
		String result = null;
		File file = null;
		try {
			file = new File(filePath);
			if (!file.exists()) {
				return;
			}
			String time = TimeUtils.formatNow();
			// Example save key: /location/<version>/<token>/<time>location.txt. The formatted time
			// is joined directly to the file name with no separator.
			String policy = UpYunUtils.makePolicy(File.separator + upload_dir
					+ File.separator + time + file.getName(), EXPIRATION, "clientlog");
			String signature = UpYunUtils.signature(policy + "&"
					+ "YOUR_UPYUN_FORM_API_KEY");
			// The same "clientlog" value is given to both makePolicy and upload.
			result = Uploader.upload(policy, signature, "clientlog", file.getPath());
		} catch (UpYunException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 上传成功后删除文件
		if (result != null) {
			FileUtils2.deleteFile(file);
			Logger.d(TAG, "upload suceess and delete success");
		}

	}

	/*
	 * 上传系统核心之外的异常
	 */
	private void uploadCrashLog() {
		Logger.d(TAG, "uploadCrashLog");
		String upload_dir = getCommonUPYunPath();

		// A missing or unreadable directory makes listFiles return null, ending the upload here.
		File file = new File(FileUtils2.getCrashLogDir(this));
		File[] fileFolder = file.listFiles();
		if (fileFolder == null) {
			return;
		}
		// Subdirectories are skipped, not searched. Each file gets its own expiration and policy.
		// A failure on one file is printed, that file is kept, and the loop moves on.
		for (File upLoaderFile : fileFolder) {
			if (upLoaderFile.isDirectory()) {
				continue;
			} else {
				long EXPIRATION = System.currentTimeMillis() / 1000 + 50000;
				String policy;
				try {
					// Only the file's name is used, giving /<version>/<token or
					// phone>/crashLog/<name> with no time prefix.
					String SAVE_KEY = File.separator + upload_dir
							+ File.separator + "crashLog" + File.separator
							+ upLoaderFile.getAbsolutePath().substring(
									upLoaderFile.getAbsolutePath().lastIndexOf(
											File.separator) + 1);
					policy = UpYunUtils.makePolicy(SAVE_KEY, EXPIRATION, "clientlog");
					String signature = UpYunUtils.signature(policy + "&"
							+ "YOUR_UPYUN_FORM_API_KEY");
					 Uploader.upload(policy, signature, "clientlog", upLoaderFile.getPath());
					// Deletion runs only when upload returns without throwing.
					FileUtils2.deleteFile(upLoaderFile);
				} catch (UpYunException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Example: a logged-in user gives "<version>/<token>", a logged-out one gives
	 * "<version>/phone". Both upload paths in this class build on this prefix.
	 */
	public static String getCommonUPYunPath() {
		String phone = "phone";
		if (UserStatusManager.isLogin()) {
			phone = UserStatusManager.getToken();
		}
		return UpgradeManager.getAppVersion() + File.separator + phone;
	}
}
