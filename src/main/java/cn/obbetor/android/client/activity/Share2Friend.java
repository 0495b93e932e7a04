/*
 * Shows the user's invite code, the remaining invite count and a list of share channels: the share
 * helper's app, SMS and two weibo pages. On resume with a network, doInBackground requests the
 * invite data, and onTaskResult parses and caches it and posts message 1 or 2. handlerEDMessage
 * then updates the views, and needsInviteLoad stops further requests after a success. Offline, the
 * cached JSON from DriverRecordStore fills the same fields. Each share path falls back to texts
 * from ErrorMessages when the server text is empty.
 */
package cn.obbetor.android.client.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.adapter.ItemListAdapter;
import cn.obbetor.android.client.adapter.OnOptionSelectedListener;
import cn.obbetor.android.client.data.ErrorMessages;
import cn.obbetor.android.client.data.config.model.MenuItemData;
import cn.obbetor.android.client.cache.DriverRecordStore;
import cn.obbetor.android.client.share.WeixinShareHelper;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.inquiry.InquiryBase;
import cn.obbetor.android.client.inquiry.InquiryRequest;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class Share2Friend extends InquiryBase
		implements
			AdapterView.OnItemClickListener,
			OnOptionSelectedListener {
	private ItemListAdapter adapter;
	/**
	 * Fallback share texts, used when the server supplied none.
	 */
	private ErrorMessages shareData;
	private TextView invitationCodeView;
	private TextView invitationCountView;
	private ListView optionsList;
	/**
	 * Filled by parseInviteInfo from server or cached JSON; null or empty values send the share
	 * paths to shareData.
	 */
	private String inviteCode, inviteCount, weiboInviteText, smsInviteText;
	private final int optionFriendsId = 1;
	private final int optionCircleId = 2;
	/**
	 * Cleared after the first successful load, so later resumes do not request again.
	 */
	private boolean needsInviteLoad = true;
	/**
	 * Dialog labels for the share helper; row 0 opens the dialog only when the helper reports the
	 * app is installed.
	 */
	private String[] shareOptions;
	private WeixinShareHelper shareHelper;
	private String cachedInviteJson;

	private void parseInviteInfo(JSONObject json) {
		inviteCode = AppUtil.getJsonString(json, "invite_code");
		inviteCount = AppUtil.getJsonString(json, "invite_count");
		weiboInviteText = AppUtil.getJsonString(json, "weibo_invite_text");
		smsInviteText = AppUtil.getJsonString(json, "sms_invite_text");
	}

	/**
	 * Runs on every resume and on data load, reapplying the adapter, the height fit, the listener
	 * and the title bar.
	 */
	private void setupView() {
		optionsList.setAdapter(adapter);
		AppUtil.fitListViewHeight(optionsList);
		optionsList.setOnItemClickListener(this);
		btnLeft.setVisibility(View.GONE);
		btnRight.setVisibility(View.GONE);
		setTopTopic(getString(R.string.recommend));
	}

	private void showInviteInfo() {
		invitationCodeView.setText("邀请码: " + inviteCode);
		invitationCountView.setText("剩余: " + inviteCount + "次");
	}

	@Override
	protected final Object doInBackground(Object... params) {
		Hashtable ht = new Hashtable();
		ht.put("method", "bonus.invite");
		listener = new InquiryRequest(ht,
				1);
		return listener != null ? listener.execute() : null;
	}

	@Override
	protected final void handlerEDMessage(Message msg) {
		// Message 1 shows the parsed invite data and stops further loads; message 2 shows the
		// no-code text.
		switch (msg.what) {
			case 1 :
				showInviteInfo();
				needsInviteLoad = false;
				break;
			case 2 :
				invitationCodeView.setText(R.string.no_initation_code);
				break;
		}
	}

	@Override
	protected final void onTaskResult(Object result) {
		String json = (String) result;
		// A null result is treated like a failed code.
		if (json != null) {
			try {
				JSONObject object = new JSONObject(json);
				String code = AppUtil.getJsonString(object, "code");
				// Code "0" is success. The raw JSON replaces the cached copy, or is saved if none
				// exists. A parse exception posts message 2, as a failed code does.
				if ("0".equals(code)) {
					parseInviteInfo(object);
					if (DriverRecordStore.getInviteJson() != null) {
						DriverRecordStore.saveInviteJson(json);
					} else {
						DriverRecordStore.saveInviteJson(json);
					}
					mHandler.sendEmptyMessage(1);
				} else {
					mHandler.sendEmptyMessage(2);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(2);
			}
		} else {
			mHandler.sendEmptyMessage(2);
		}
	}

	@Override
	protected final String getPageName() {
		return "invite_page";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share2friend);
		shareData = AppSession.getErrorMessages();
		invitationCodeView = (TextView) findViewById(R.id.share_invitation_code);
		invitationCountView = (TextView) findViewById(R.id.share_invitation_count);
		optionsList = (ListView) findViewById(R.id.share_listview);
		shareHelper = new WeixinShareHelper();
		shareHelper.init(this);
		// Two dialog entries when timeline sharing is supported, one otherwise.
		if (shareHelper.isWeixinInstalled()) {
			if (shareHelper.isTimelineSupported()) {
				shareOptions = new String[]{"分享给好友", "分享到朋友圈"};
			} else {
				shareOptions = new String[]{"分享给好友"};
			}
		}

		MenuItemData shareW = new MenuItemData();
		MenuItemData shareM = new MenuItemData();
		MenuItemData shareT = new MenuItemData();
		MenuItemData shareP = new MenuItemData();
		shareT.setTitle(this.getString(R.string.share_tencent));
		shareW.setTitle(this.getString(R.string.share_weibo));
		shareM.setTitle(this.getString(R.string.share_sms));

		// The order of the rows fixes the positions onItemClick switches on: 0 the share helper, 1
		// SMS, 2 SinaWeiboActivity, 3 TencentWeiboActivity.
		ArrayList shareList = new ArrayList();
		if (shareHelper.isWeixinInstalled()) {
			shareP.setTitle(this.getString(R.string.share_weixin));
		} else {
			shareP.setTitle(this.getString(R.string.no_weixin));
		}
		shareList.add(shareP);
		shareList.add(shareM);
		shareList.add(shareW);
		shareList.add(shareT);
		adapter = new ItemListAdapter(this,
				shareList, true);
	}

	@Override
	public final void onDataLoaded() {
		super.onDataLoaded();
		this.setupView();
	}

	@Override
	public final void onOptionSelected(int option) {
		if (TextUtils.isEmpty(weiboInviteText)) {
			weiboInviteText = shareData.getWeiboText();
		}
		switch (option) {
			case 0 :
				boolean isSend = shareHelper.sendText(weiboInviteText, false);
				AppLog.e("isSend_.... " + isSend);
				onEvent("weixin_share");
				break;
			case 1 :
				boolean isSend2 = shareHelper.sendText(weiboInviteText, true);
				AppLog.e("isSend_.... " + isSend2);
				onEvent("weixin_share_friends_group");
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent,
			View view, int id, long rowId) {
		String shareInfo = "";
		switch (id) {
			case 0 :
				if (shareHelper.isWeixinInstalled()) {
					AppUtil.showOptionsDialog(Share2Friend.this,
							null, shareOptions, this);
				}
				break;
			case 1 :
				try {
					Uri uri = Uri.parse("smsto:");
					Intent sms = new Intent(Intent.ACTION_SENDTO, uri);
					// A null or empty server text falls back here, as on the weibo rows.
					// startActivity throws when no app handles smsto:.
					if (TextUtils.isEmpty(smsInviteText)) {
						shareInfo = shareData.getSmsText();
						sms.putExtra("sms_body", shareInfo);
					} else {
						sms.putExtra("sms_body", smsInviteText);
					}
					startActivity(sms);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(109);
				}
				break;
			case 2 :
				Intent weiBo = new Intent(this,
						SinaWeiboActivity.class);
				if (TextUtils.isEmpty(weiboInviteText)) {
					shareInfo = shareData.getWeiboText();
					weiBo.putExtra("weibo", shareInfo);
				} else {
					weiBo.putExtra("weibo", weiboInviteText);
				}
				startActivity(weiBo);
				break;
			case 3 :
				Intent tenCentWeiBo = new Intent(this,
						TencentWeiboActivity.class);
				if (TextUtils.isEmpty(weiboInviteText)) {
					shareInfo = shareData.getWeiboText();
					tenCentWeiBo.putExtra("weibo", shareInfo);
				} else {
					tenCentWeiBo.putExtra("weibo",
							weiboInviteText);
				}
				startActivity(tenCentWeiBo);
				break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		this.setupView();
		// Online, the invite data is fetched only until the first success. Offline, the cached
		// JSON is used, and a parse failure leaves the views as they were.
		if (AppUtil.isNetworkAvailable(this)) {
			if (needsInviteLoad)
				this.start2();
		} else {
			cachedInviteJson = DriverRecordStore.getInviteJson();
			if (cachedInviteJson != null) {
				try {
					JSONObject object = new JSONObject(cachedInviteJson);
					parseInviteInfo(object);
					showInviteInfo();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				invitationCodeView.setText(R.string.no_initation_code);
			}
		}
	}

}
