/*
 * Keeps the signed-in user's token and profile in static fields, fills them from storage when the
 * class loads, and builds login, verification, VIP, enterprise and level checks on top of them. A
 * profile goes through fetchUserInfo: fixUserInfo normalises the response, saveUserInfo stores it,
 * and then IM login and the ad user id follow. refreshUserInfo wraps that fetch and broadcasts the
 * outcome on the event buses. logout tears down location, app state, cache, IM and ad identity
 * inside a single try block. It then wipes the stored data and posts the change even if one of
 * those steps throws an Exception.
 */
package cn.obbetor.android.client.config2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.obbetor.android.base.StorageNew;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.api.ApiRequests;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.ad.JikeAdManager;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config.ParamKeys;
import cn.obbetor.android.client.core.config.model.CityData;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.module.account.event.AccountChangedEvent;
import cn.obbetor.android.client.module.account.event.BalanceChangedEvent;
import cn.obbetor.android.client.module.account.event.LoginStateEvent;
import cn.obbetor.android.client.module.account.event.LogoutEvent;
import cn.obbetor.android.client.module.account.event.TokenChangedEvent;
import cn.obbetor.android.client.module.account.model.AccountSummary;
import cn.obbetor.android.client.module.account.model.UserInfo;
import cn.obbetor.android.client.module.invoice.InvoiceInfo;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.tim.ImManager;
import cn.obbetor.android.client.tim.ImUserInfo;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.EncryptUtil;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback2;
import cn.obbetor.android.client.util.UdidManager;

import com.android.volley.VolleyError;
import com.jk.ad.manage.AdManage;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the login state in statics: the token in the "obbetor" prefs, the UserInfo in StorageNew,
 * and the phone in a separate "user_phone" prefs file.
 */
public class UserSession implements ParamKeys {
	/**
	 * Persists the whole UserInfo under its own key, and clearUserData removes it through
	 * delete().
	 */
	private static StorageNew<UserInfo> userInfoStorage = new StorageNew<>(UserInfo.class, "StorageNew_UserInfo");
	/**
	 * volatile so that writes are visible to readers on any thread without locking.
	 */
	private static volatile UserInfo userInfo;
	private static volatile String token;

	static {
		// Static initialisers run in textual order, so userInfoStorage is already built when this
		// runs. prefs is declared later without an initialiser, so it keeps the value set here.
		initPrefs();
	}

	/**
	 * Held only in memory; clearUserData resets it.
	 */
	private static InvoiceInfo invoice;

	public static InvoiceInfo getInvoice() {
		return invoice;
	}

	public static String getUserPhone() {
		// This lives outside the "obbetor" prefs, so clearUserData keeps the last phone. Returns
		// "" if no phone was ever saved.
		return EDJApp.getInstance().getSharedPreferences("user_phone", Context.MODE_PRIVATE).getString("user_phone", "");
	}

	public static String getToken() {
		return token;
	}

	public static UserInfo getUserInfo() {
		return userInfo;
	}

	private static SharedPreferences prefs;

	@SuppressLint("CommitPrefEdits")
	private static void initPrefs() {
		prefs = EDJApp.getInstance().getSharedPreferences("obbetor", Context.MODE_PRIVATE);
		loadUserInfo();
	}

	private static void loadUserInfo() {
		userInfo = userInfoStorage.get();
		// Defaults to an empty string, so getToken never returns null after loading.
		token = prefs.getString("token", "");
	}

	public static boolean isLoggedIn() {
		// Both a token and a profile are required, so right after saveToken and before
		// fetchUserInfo succeeds this is still false.
		return !TextUtils.isEmpty(getToken()) && getUserInfo() != null;
	}

	public static boolean isAuthenticated() {
		// isLoggedIn is checked first, so getUserInfo is not null when isVerified runs.
		return isLoggedIn() && getUserInfo().isVerified();
	}

	public static void logout() {
		// 清除数据
		try {
			if (EDJApp.getInstance().getLocationService() != null) {
				EDJApp.getInstance().getLocationService().clearOnLogout();
			}
			AppState.clear();
			CityData startConfig = StartConfigManager.getInstance().getStartConfig();
			// With a null start config the cache is kept.
			if (startConfig != null ? startConfig.isClearCacheOnLogout() : false) {
				AppUtil.clearCache(EDJApp.getInstance());
			}
			ImManager.getInstance().logout2();
			if (null != StartConfigManager.getInstance().getStartConfig() && StartConfigManager.getInstance().getStartConfig().isAdEnabled()) {
				AdManage.getInstance().setUserId("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		clearUserData();
		// This runs after clearUserData, so both events carry a null userInfo.
		postUserInfoChanged();
	}

	public synchronized static void postUserInfoCleared() {
		// Posts only on adEventBus, with a null account; no BalanceChangedEvent is sent.
		AppGlobals.adEventBus.post(new AccountChangedEvent(null));
	}

	/**
	 * All three post methods lock on the class, so event sequences started from different threads
	 * do not interleave.
	 */
	public synchronized static void postUserInfoChanged() {
		AppGlobals.adEventBus.post(new AccountChangedEvent(userInfo));
		AppGlobals.eventBus.post(new BalanceChangedEvent(userInfo));
	}

	private synchronized static void postLoginChanged() {
		AppGlobals.adEventBus.post(new LogoutEvent());
		AppGlobals.eventBus.post(new TokenChangedEvent(null));
		AppGlobals.eventBus.post(new LoginStateEvent(null));
	}

	/**
	 * This posts LogoutEvent, TokenChangedEvent and LoginStateEvent on every call, including when a token is saved at login.
	 */
	public static void saveToken(String token) {
		UserSession.token = token;
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("token", token);
		// commit writes synchronously, so the token is on disk before the events below reach their
		// listeners.
		edit.commit();
		postLoginChanged();
	}

	private static void fixUserInfo(final RequestHandle handle, final UserInfo userInfo2) {
		Logger.d("USER", "fixUserInfo", new Object[0]);
		// Default rules are filled in only when the response has none; rules sent by the server
		// are kept unchanged.
		if (userInfo2.levelRules == null) {
			Logger.d("USER", "fixUserInfo0", new Object[0]);
			// 默认等级规则
			AccountSummary accountSummary = new AccountSummary();
			accountSummary.gold = 5;
			accountSummary.silver = 2;
			accountSummary.normal = 0;
			accountSummary.platinum = 8;
			userInfo2.levelRules = accountSummary;
		} else {
			Logger.d("USER", "fixUserInfo1 levelRules.gold:" + userInfo2.levelRules.gold, new Object[0]);
		}
		// There are always exactly two slots, filled from the first two common_address entries. A
		// response with three entries fills slots 0 and 1 and parses but drops the third. Missing
		// or non-object entries leave their createEmpty placeholder in place.
		userInfo2.commonAddresses = new ArrayList<>();

		userInfo2.commonAddresses.clear();
		userInfo2.commonAddresses.add(AddressInfo2.createEmpty());
		userInfo2.commonAddresses.add(AddressInfo2.createEmpty());

		// 解析常用地址
		JSONArray addrArray = handle.getResponse().optJSONObject("data").optJSONArray("common_address");
		if (addrArray != null && addrArray.length() > 0) {
			int length = addrArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject j = addrArray.optJSONObject(i);
				AddressInfo2 info;
				if (j != null) {
					info = new AddressInfo2();
					info.id = j.optString("id", "");
					try {
						// An absent lat gives an empty string, so parseDouble throws and the catch
						// leaves latitude unset; the same applies to lng below.
						info.latitude = Double.parseDouble(j.optString("lat", ""));
					} catch (Exception e) {
					}
					try {
						info.longitude = Double.parseDouble(j.optString("lng", ""));
					} catch (Exception e) {

					}
					info.name = j.optString("name", "");
					info.address = j.optString("address", "");
					info.detail = j.optString("detail", "");

					if (i < 2) {
						userInfo2.commonAddresses.get(i).copyFrom(info);
					}
				}
			}
		}

		Logger.d("USER", "fixUserInfo2", new Object[0]);

	}

	public static void setInvoice(InvoiceInfo i) {
		invoice = i;
	}

	public static void refreshUserInfo(final ResultCallback2<Boolean, VolleyError> callback) {
		String token = UserSession.getToken();

		// Without a token no request is made and the callback is never invoked.
		if (TextUtils.isEmpty(token)) {
			return;
		}

		fetchUserInfo(token, new ResultCallback2<Boolean, VolleyError>() {
			@Override
			public void onResult(Boolean result, VolleyError detail) {
				if (callback != null) {
					// The caller gets the result before the account events are posted.
					callback.onResult(result, detail);
				}

				if (result) {
					UserSession.postUserInfoChanged();
				} else {
					UserSession.postUserInfoCleared();
				}
			}
		});
	}

	public static void fetchUserInfo(String token, final ResultCallback2<Boolean, VolleyError> callback) {
		// Set before the request starts, whether or not it later succeeds.
		HomeActivity.sNeedRefresh = true;
		ApiRequests.getProfile(token, new ResponseListener<UserInfo>() {
			@Override
			public void onSuccess(RequestHandle requestHandle, UserInfo response) {
				// fixUserInfo must run before saveUserInfo so that levelRules and commonAddresses
				// are persisted with the profile. The callback runs after the save, so getUserInfo
				// already returns the new profile inside it.
				fixUserInfo(requestHandle, response);
				saveUserInfo(response);
				if (callback != null) {
					callback.onResult(true, null);
				}
				// IM login uses the token held by ImUserInfo, not the session token passed to this
				// method.
				ImManager.getInstance().initAndLogin(ImUserInfo.getInstance().getToken(), null);
				JikeAdManager.getInstance().setUserId(response.userId);
			}

			@Override
			public void onError(RequestHandle requestHandle, VolleyError error) {
				if (callback != null) {
					// On error the stored profile and token stay as they were.
					callback.onResult(false, error);
				}
			}
		});
	}

	private static void saveUserPhone(UserInfo userInfo) {
		SharedPreferences.Editor editor = EDJApp.getInstance().getSharedPreferences("user_phone", Context.MODE_PRIVATE).edit();
		// SharedPreferences treats a null value as a remove, so a null phone deletes the key and
		// getUserPhone then returns its empty default.
		editor.putString("user_phone", userInfo.phone);
		editor.commit();
	}

	private static void clearUserData() {
		SharedPreferences.Editor editor = prefs.edit();
		// Clears every key in the obbetor file, not only the token.
		editor.clear();
		editor.commit();

		userInfoStorage.delete();

		userInfo = null;
		invoice = null;
		// saveToken stores the empty token and posts the logout, token and login-state events, so
		// clearing also notifies listeners.
		saveToken("");
	}

	public static boolean isVip() {
		UserInfo u = getUserInfo();
		return u != null && u.getIsVip();
	}

	/** Enterprise (company) users pay through the company account. */
	public static boolean isEnterpriseUser() {
		UserInfo u = getUserInfo();
		return u != null && u.isCompanyUser();
	}

	public static String getUserId() {
		UserInfo u = getUserInfo();
		return u == null ? "" : u.userId;
	}

	public static boolean hasLevelAtMost(int level) {
		boolean loggedIn = isLoggedIn();
		if (!loggedIn) {
			return false;
		}
		// Returns false when logged out rather than treating a missing profile as the lowest
		// level.
		return (getUserInfo().level <= level);
	}

	public static void saveUserInfo(UserInfo userInfo) {
		if (userInfo == null) {
			return;
		}
		if (!TextUtils.isEmpty(userInfo.phone)) {
			// The phone is kept both in plain form and encrypted; an empty phone gives an empty
			// encrypted value.
			userInfo.encryptedPhone = EncryptUtil.encrypt(userInfo.phone);
		} else {
			userInfo.encryptedPhone = "";
		}

		// The in-memory copy is replaced before the storage writes, so readers see the new profile
		// even while it is being saved.
		UserSession.userInfo = userInfo;
		UserSession.saveUserPhone(userInfo);

		userInfoStorage.save(userInfo);
		if (userInfo != null) {
			String userId = UdidManager.getInstance().buildDeviceId(userInfo.userId, userInfo.phone);
			// The crash-report user id is set only when the derived id differs from the current
			// one, so repeated refreshes with the same user make no call.
			if (userId != null && !userId.equals(CrashReport.getUserId())) {
				CrashReport.setUserId(EDJApp.getInstance(), userId);
			}
		}
	}

}
