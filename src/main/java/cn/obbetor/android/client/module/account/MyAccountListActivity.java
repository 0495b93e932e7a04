/*
 * Shows the signed-in user's account menu as a list and keeps it in step with event bus events.
 * loadAccounts fetches the menu with the session token, keeps only the non-null visible items, and
 * refills accountList in place. showAccounts then binds that list to an adapter it creates once,
 * and refreshView decides whether the empty view shows an error, a no-data message, or nothing.
 * Login and recharge events reload the list, a setting event saves a toggle and then reloads, and
 * an account event redraws from the current data. A user who is not logged in is first sent to
 * LoginActivity for a result.
 */
package cn.obbetor.android.client.module.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.ApiRequests;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.module.account.event.AccountChangedEvent;
import cn.obbetor.android.client.module.account.event.LoginEvent;
import cn.obbetor.android.client.module.account.event.RechargeEvent;
import cn.obbetor.android.client.module.account.event.SettingChangedEvent;
import cn.obbetor.android.client.module.account.model.AccountEventData;
import cn.obbetor.android.client.module.account.model.AccountItem;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.EDJEmptyView;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.ListenerUtil;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@ViewMapping(R.layout.activity_myaccount_list)
public class MyAccountListActivity extends BaseActivity {

	/**
	 * Each handle is cancelled before it is replaced, so only one load and one save are sent from
	 * here at a time.
	 */
	private RequestHandle loadRequest;
	private RequestHandle updateRequest;

	/**
	 * A single list instance, created in onCreate and refilled in place; the adapter receives it
	 * when created and again through updateData.
	 */
	private List<AccountItem> accountList;
	private AccountAdapter accountAdapter;

	@ViewMapping(R.id.layout_no_data)
	private EDJEmptyView emptyView;

	@ViewMapping(R.id.listview)
	private ListView listView;

	private void hideEmptyView() {
		emptyView.setVisibility(View.GONE);
	}

	private void initAccountList() {
		accountList = new ArrayList<AccountItem>();
	}

	/**
	 * The error state needs all three: no network, an existing adapter, and zero rows. Otherwise
	 * the choice depends only on accountList, so offline before the first bind falls through to
	 * the list-size check.
	 */
	private void refreshView() {
		if (!AppUtil.isNetworkAvailable(this)
				&& accountAdapter != null
				&& accountAdapter.getCount() == 0) {
			showLoadError();
		} else {
			if (accountList != null && accountList.size() > 0) {
				hideEmptyView();
			}else {
				showNoData();
			}
		}
	}

	private void showAccounts() {

		// The adapter and item click listener are created on the first call only; later calls just
		// pass the refreshed list.
		if (accountAdapter == null) {
			accountAdapter = new AccountAdapter(this, accountList);
			listView.setAdapter(accountAdapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					AccountItem item = (AccountItem) parent.getAdapter().getItem(position);
					// Only clickable items open their target, through AppGlobals.orderApi.
					if (item != null && item.isClickable()) {
						AppGlobals.orderApi.openLink(MyAccountListActivity.this, item.getTarget());
					}
				}
			});
		} else {
			accountAdapter.updateData(accountList);
		}

		refreshView();
	}

	private void loadAccounts() {
		// Before the first successful bind the adapter is null, so this guard lets the request go
		// out even when offline.
		if (!AppUtil.isNetworkAvailable(this)
				&& accountAdapter != null
				&& accountAdapter.getCount() == 0) {
			showLoadError();
			return;
		}
		hideEmptyView();

		if (loadRequest != null) {
			loadRequest.cancel();
		}

		loadRequest = ApiRequests.getAccountMenu(UserSession.getToken(), new ResponseListener<List<AccountItem>>() {
			@Override
			public void onSuccess(RequestHandle requestHandle, List<AccountItem> t) {
				releaseBaseViews();
				List<AccountItem> items = new ArrayList<>();
				// A null or empty reply leaves items empty, which ends in showNoData through
				// showAccounts.
				if (t != null && t.size() > 0) {
					for (AccountItem item : t) {
						if (item != null && item.isVisible()) {
							items.add(item);
						}
					}
				}

				// Cleared and refilled rather than reassigned, so the adapter keeps the same list
				// instance.
				accountList.clear();
				accountList.addAll(items);
				showAccounts();
			}

			@Override
			public void onError(RequestHandle requestHandle, VolleyError volleyError) {
				releaseBaseViews();
				showLoadError();
				ToastUtil.showMessage(volleyError.getLocalizedMessage());
			}
		});

		// The waiting indicator appears only when a request handle came back; both callbacks
		// release it.
		if (loadRequest != null) {
			showWaiting2();
		}

	}

	private void showNoData() {
		emptyView.setMessage("暂无数据");
		emptyView.setImage(R.drawable.placeholder_no_orders);
		emptyView.setVisibility(View.VISIBLE);
	}

	private void showLoadError() {
		// Resets the empty view instead of setting the no-data message and image that showNoData
		// uses.
		emptyView.reset();
		emptyView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		applyMapView();

		setTitleText(getString(R.string.myaccount));

		setLeftButtonBackground(R.drawable.btn_title_back);

		// The list must exist before any load or event, because the callbacks clear and fill it
		// and showAccounts hands it to the adapter.
		initAccountList();

		// Registered here and unregistered in onDestroy.
		AppGlobals.adEventBus.register(this);

		if (!UserSession.isLoggedIn()) {
			// 如果用户没有登录，先进行登录
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, LoginActivity.REQUEST_CODE);
		} else {
			loadAccounts();
			// No callback is passed, so the refreshed user info is not used on this screen.
			UserSession.refreshUserInfo((ListenerUtil.ResultCallback2) null);
		}
	}

	@Override
	protected void onDestroy() {
		AppGlobals.adEventBus.unregister(this);
		// The pending load is cancelled and dropped when the screen is destroyed.
		if (loadRequest != null) {
			loadRequest.cancel();
			loadRequest = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void updateAccountSetting(String key, boolean enable) {
		// An empty key sends nothing. The flag is sent as "Y" or "N" under the key; for example, a
		// key k with enable true becomes {"k":"Y"}.
		if (TextUtils.isEmpty(key)) {
			return;
		}

		if (updateRequest != null) {
			updateRequest.cancel();
		}

		String token = UserSession.getToken();
		ResponseListener<Void> listener = new ResponseListener<Void>() {
			@Override
			public void onSuccess(RequestHandle requestHandle, Void aVoid) {
				releaseBaseViews();
				// The list is reloaded after both success and failure, so the toggles show what
				// the server holds. A save answered after the screen is gone reloads nothing.
				if (!isDestroyed()) {
					loadAccounts();
				}
			}

			@Override
			public void onError(RequestHandle requestHandle, VolleyError volleyError) {
				releaseBaseViews();
				if (!isDestroyed()) {
					loadAccounts();
				}
				ToastUtil.showMessage(volleyError.getLocalizedMessage());
			}
		};

		JSONObject requestData = new JSONObject();
		try {
			requestData.put(key, enable ? "Y" : "N");
		} catch (JSONException e) {
			// A JSON error is only printed, and the save request is still sent with whatever the
			// object holds.
			e.printStackTrace();
		}

		updateRequest = ApiRequests.saveHabit(token, requestData.toString(), listener);
	}

	@Event(runOn = ThreadType.MAIN)
	public void onAccountChanged(AccountChangedEvent event) {
		// Redraws from the data already held, without a network request.
		if (event != null) {
			showAccounts();
		}
	}

	@Event(runOn = ThreadType.MAIN)
	public void onLoginEvent(LoginEvent event) {
		if (event != null) {
			loadAccounts();
		}
	}

	@Event(runOn = ThreadType.MAIN)
	public void onRechargeEvent(RechargeEvent event) {
		if (event != null) {
			loadAccounts();
		}
	}

	@Event(runOn = ThreadType.MAIN)
	public void onSettingEvent(SettingChangedEvent event) {
		if (event != null) {
			AccountEventData eventData = event.getData();
			if (eventData != null) {
				// The event value must be a Boolean, because it is cast and unboxed directly.
				boolean enable = (Boolean) eventData.value;
				updateAccountSetting(eventData.key, enable);
			}
		}
	}
}
