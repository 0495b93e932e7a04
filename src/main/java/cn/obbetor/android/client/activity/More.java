/*
 * Builds the "more" menu page: a list of hotline, feedback, update-check and service-agreement
 * items, plus a logoff button shown only for a real login id. Logoff runs through the inherited
 * background-task flow (start2, doInBackground, onTaskResult), and its outcome is posted as a
 * message to the handler, which clears login state on success. The update check runs on a plain
 * thread and posts codes 1 to 3 to the same handler. Code 3 opens the local install dialog or
 * dialog 101, depending on whether an update URL is stored.
 */
package cn.obbetor.android.client.activity;

import cn.obbetor.android.client.ToastUtil2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.a.ItemListAdapter;
import cn.obbetor.android.client.navigation.TabManager;
import cn.obbetor.android.client.data.config.model.MenuItemData;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.PhoneUtils;
import cn.obbetor.android.client.inquiry.InquiryBase;

import java.util.ArrayList;

/**
 * 更多
 */
public class More extends InquiryBase implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private ListView aboutListView;
    private Button logoffButton;// 注销按钮
    private ItemListAdapter listAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_more);
        aboutListView = (ListView) findViewById(R.id.about_listview);
        logoffButton = (Button) findViewById(R.id.btn_logoff);
        logoffButton.setOnClickListener(this);

        MenuItemData itemHotLine = new MenuItemData();
        MenuItemData itemFeedback = new MenuItemData();
        MenuItemData itemCheckUpdate = new MenuItemData();
        MenuItemData itemCalllist = new MenuItemData();
        MenuItemData msgServiceAgreement = new MenuItemData();

        itemHotLine.setTitle(getString(R.string.hotline));
        itemHotLine.setSummary(getString(R.string.phone_400));

        itemFeedback.setTitle(getString(R.string.feedback));

        itemCheckUpdate.setTitle(getString(R.string.check_update));
        itemCheckUpdate.setSummary(AppInfo.getVersionName());

        msgServiceAgreement.setTitle(getString(R.string.msg_service_agreement));
        itemCalllist.setTitle(getString(R.string.calllist));
        // List order fixes the positions onItemClick switches on: 0 hotline, 1 feedback, 2 update
        // check, 3 service agreement.
        ArrayList<MenuItemData> listData = new ArrayList<MenuItemData>();
        listData.add(itemHotLine);
        listData.add(itemFeedback);
        listData.add(itemCheckUpdate);
        listData.add(msgServiceAgreement);
        // The adapter is only built here; onResume attaches it to the list.
        listAdapter = new ItemListAdapter(this, listData, false);
    }

    @Override
    public final void refresh() {
        super.refresh();
        refreshView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The adapter is set again on every resume, and fitListViewHeight is called after it is
        // attached.
        aboutListView.setAdapter(listAdapter);
        AppUtil.fitListViewHeight(aboutListView);
        aboutListView.setOnItemClickListener(this);

        refreshView();
    }

    /**
     * 刷新页面状态
     */
    private void refreshView() {
        // Both title-bar buttons are hidden on this page; refresh() reapplies this through
        // refreshView.
        btnLeft.setVisibility(View.GONE);
        btnRight.setVisibility(View.GONE);
        setTopTopic(getString(R.string.more));
        // 设置注销按钮是否显示
        if (!TextUtils.isEmpty(AppInfo.loginId)
                && !"-1"
                .equals(AppInfo.loginId)) {
            // Shown only for a login id that is non-empty and not "-1"; an id of "" or "-1" hides
            // the button.
            logoffButton.setVisibility(View.VISIBLE);
        } else {
            logoffButton.setVisibility(View.GONE);
        }

    }

    @Override
    protected final Object doInBackground(Object... params) {
        // Runs in the inherited task flow; the Integer it returns is unboxed in onTaskResult.
        return AppUtil.logoff(ReservationOrders.phoneNumber);
    }

    @Override
    protected final void onTaskResult(Object param) {
        // Only -1 counts as failure; every other value is treated as a successful logoff.
        int result = (Integer) param;
        switch (result) {
            case -1:
                // Outcomes are posted to the handler, so the UI work happens in handlerEDMessage.
                mHandler.sendEmptyMessage(-1);
                break;
            default:
                mHandler.sendEmptyMessage(0);
                break;
        }
    }

    @Override
    protected final void handlerEDMessage(Message msg) {
        switch (msg.what) {
            case -1:
                ToastUtil2.show(getApplicationContext(), "注销失败，请检查您的网络");
                break;
            case 0:
                // On success, stored login info is cleared, the shared ReservationOrders.loginStep
                // is reset to 0, and the button is hidden.
                AppUtil.clearLoginInfo(getApplicationContext());
                ReservationOrders.loginStep = 0;
                ToastUtil2.show(this, R.string.logoff);
                logoffButton.setVisibility(View.GONE);
                break;
            case 1:
                ToastUtil2.show(this, R.string.check_updata_error);
                break;
            case 2:// 没有更新版本
                ToastUtil2.show(this, R.string.no_new_app);
                break;
            case 3:// 有新版本，准备更新，询问
                // Without a stored update URL, dialog 101 is shown, which this class passes to the
                // superclass's onCreateDialog. With a URL, the local install dialog 1 is shown.
                if (TextUtils.isEmpty(AppUtil.getUpdateUrl(this))) {
                    showDialog(101);
                } else {
                    showDialog(1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_logoff:// 注销
                // Logoff starts only when the network is available; otherwise a toast is shown and
                // no request is made.
                if (AppUtil.isNetworkAvailable(getApplicationContext())) {
                    start2(new Void[0]);
                } else {
                    ToastUtil2.show(getApplicationContext(),
                            getString(R.string.error_network2));
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        switch (position) {
            case 0:// 热线全国
                // Dialing failures post message 108 to the inherited handler instead of escaping
                // the click.
                try {
                    PhoneUtils.dialPhone(this, "4006913939");
                    recordCall("4006913939");
                } catch (Exception e) {
                    mHandler.sendEmptyMessage(108);
                }
                break;
            case 1:// 意见反馈
                TabManager.switchTab("tab_feedback", new Intent(
                        this, FeedBack.class));
                break;
            case 2:// 检查更新
                ToastUtil2.show(this, R.string.check_update_waiting);
                // Each click starts a new thread; results reach the UI only through mHandler
                // messages.
                new Thread(checkUpdateTask).start();
                break;

            case 3:// 代驾服务条款
                TabManager.switchTab("tab_service_agreement",
                        new Intent(this, ServiceAgreement.class));
                break;

            default:
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Dialog dialog;
        switch (dialogId) {
            case 1:// 安装新应用确认
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.install_new_app_message);
                // Not cancelable, so the user must choose install or cancel.
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.common_install,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Installs the APK at the path derived from the stored update URL.
                                AppUtil
                                        .installApk(
                                                AppUtil.getApkPath(getApplicationContext(),
                                                        AppUtil.getUpdateUrl(More.this)),
                                                getApplicationContext(), true);
                            }
                        });
                builder.setNegativeButton(R.string.common_cancle,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        });
                dialog = builder.create();
                break;

            default:
                dialog = super.onCreateDialog(dialogId);
                break;
        }
        return dialog;
    }

    /*
     * 检查更新
     */
    private Runnable checkUpdateTask = new Runnable() {
        @Override
        public void run() {
            String resultInfo = "";
            String versionInfo = "";
            // Server request made on the worker thread started in onItemClick.
            resultInfo = AppUtil.requestUpdateInfo(getApplicationContext());// 请求服务器
            versionInfo = AppUtil.parseVersionInfo(resultInfo);// 解析
            String version = AppUtil.compareVersion(resultInfo, versionInfo,
                    getApplicationContext());
            // GET_UPDATEAPP_SUCCESS posts 3, which asks to install. GET_UPDATEAPP_FAIL posts 2,
            // which shows no new version. Any other result posts 1, which shows the check-error
            // toast.
            if (Constant.Catalog.GET_UPDATEAPP_SUCCESS.equals(version)) {
                mHandler.sendEmptyMessage(3);
            } else if (Constant.Catalog.GET_UPDATEAPP_FAIL.equals(version)) {
                mHandler.sendEmptyMessage(2);
            } else {
                mHandler.sendEmptyMessage(1);
            }
        }

    };
}
