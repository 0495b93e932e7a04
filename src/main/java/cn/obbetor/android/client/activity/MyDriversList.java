/*
 * Shows the saved driver list from DriverRecordStore and reloads it on every resume through the
 * inherited background-task flow. Loaded records travel in a handler message bundle into the
 * adapter's backing list, which is cleared and refilled. When nothing comes back, the list is
 * emptied and the empty view is shown. A long press opens a delete menu. The chosen row is kept in
 * selectedPosition, which the confirm dialog, the delete call and its follow-up reload all read.
 */
package cn.obbetor.android.client.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.a.DriverListAdapter;
import cn.obbetor.android.client.cache.DriverRecordStore;
import cn.obbetor.android.client.data.DriverRecord;
import cn.obbetor.android.client.inquiry.InquiryBase;
import cn.obbetor.android.client.inquiry.InquiryResponse;

import java.util.ArrayList;

/**
 * 我爱车
 */
public class MyDriversList extends InquiryBase {

    private View emptyView;
    private ListView driverListView;
    private DriverListAdapter driverAdapter;
    /**
     * Handler message codes: loadedMessage carries records in its bundle, and emptyMessage covers
     * a null or empty load.
     */
    private final int loadedMessage = 1;
    private final int emptyMessage = 2;
    /**
     * Backing list shared with the adapter. It is changed in place and never replaced, so the
     * adapter keeps seeing its contents.
     */
    ArrayList<DriverRecord> driverRecords = new ArrayList<DriverRecord>();
    /**
     * 选中的位置
     */
    int selectedPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_driverlist);

        emptyView = findViewById(R.id.no_driver_history);
        driverListView = (ListView) findViewById(R.id.mydriver_listView);

        driverAdapter = new DriverListAdapter(this, driverRecords);
        driverListView.setAdapter(driverAdapter);
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(driverListView);

        /** 显示loading页面 **/
        showWaiting();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Title, buttons and list are reset on each resume, so returning to the page refreshes the
        // data.
        setTopTopic(getString(R.string.mydriverlist));
        btnLeft.setVisibility(View.VISIBLE);
        btnRight.setVisibility(View.GONE);

        // 加载我爱车列表
        start2(new Void[0]);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("请选择操作");
        // Item id 0 is the delete action matched in onContextItemSelected.
        menu.add(0, 0, 0, "删除");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        switch (item.getItemId()) {
            case 0:// 删除我爱车的代驾司机
                // Stored before showDialog(1) because the dialog text and its confirm callback
                // read it later.
                selectedPosition = info.position;
                showDialog(1);
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * 删除选中的司机，并提示结果
     */
    private void deleteSelectedDriver() {
        // If the store reports success, dialog 2 is shown and the list is reloaded. Otherwise
        // dialog 3 is shown and the list is left as is.
        if (DriverRecordStore.delete(driverRecords.get(selectedPosition))) {
            showDialog(2);
            // 重新加载我爱车列表
            start2(new Void[0]);
        } else {
            showDialog(3);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        if (1 == id) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MyDriversList.this);
            // Built only the first time dialog 1 is shown; onPrepareDialog rewrites the message
            // with the currently selected driver on later showings.
            builder.setMessage(String.format(getString(
                    R.string.ask_delete_my_driver),
                    driverRecords.get(selectedPosition).getName()));
            builder.setPositiveButton(R.string.commom_affirm,
                    new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteSelectedDriver();
                        }
                    });
            builder.setNegativeButton(R.string.common_cancle,
                    new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            dialog = builder.create();
        } else if (2 == id) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MyDriversList.this);
            // Dialogs 2 and 3 are not cancelable and close only through their button.
            builder.setCancelable(false);
            builder.setMessage(R.string.delete_my_driver_succ);
            builder.setNegativeButton(R.string.commom_affirm,
                    new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            dialog = builder.create();
        } else if (3 == id) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MyDriversList.this);
            builder.setCancelable(false);
            builder.setMessage(R.string.delete_my_driver_failed);
            builder.setNegativeButton(R.string.commom_affirm,
                    new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            dialog = builder.create();
        } else {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (1 == id) {
            // 每次弹出时显示当前选中司机的名字
            ((AlertDialog) dialog).setMessage(String.format(getString(
                    R.string.ask_delete_my_driver),
                    driverRecords.get(selectedPosition).getName()));
        }
    }

    @Override
    protected final Object doInBackground(Object... params) {
        /** 获取当前用户的我爱车列表 **/
        return DriverRecordStore.loadAll();
    }

    @Override
    protected final void onTaskResult(Object param) {
        /** 发送响应事件 **/
        ArrayList<DriverRecord> record = (ArrayList<DriverRecord>) param;
        // A null result and an empty list both go to emptyMessage.
        if (record != null && record.size() > 0) {
            Message msg = mHandler.obtainMessage();
            msg.what = loadedMessage;
            Bundle bundle = new Bundle();
            // putParcelableArrayList requires DriverRecord to be Parcelable.
            bundle.putParcelableArrayList("list", record);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        } else {
            mHandler.sendEmptyMessage(emptyMessage);
        }
    }

    @Override
    protected final void onTaskError(InquiryResponse response) {
        // After the base error handling, the adapter redraws with whatever records it already
        // holds.
        super.onTaskError(response);
        /** 通知列表刷新数据 **/
        driverAdapter.notifyDataSetChanged();
    }

    @Override
    protected final void handlerEDMessage(Message msg) {
        switch (msg.what) {
            case loadedMessage:// 加载数据
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    ArrayList<DriverRecord> drs = bundle
                            .getParcelableArrayList("list");
                    // Cleared before adding so a reload replaces the rows instead of appending.
                    if (!driverRecords.isEmpty()) {
                        driverRecords.clear();
                    }
                    driverRecords.addAll(drs);
                }
                // Both outcomes hide the loading view shown in onCreate.
                hideLoading();
                emptyView.setVisibility(View.GONE);
                driverAdapter.notifyDataSetChanged();
                break;
            case emptyMessage:// 加载失败或者无数据
                // Emptied so the adapter shows no stale rows behind the empty view.
                if (driverRecords != null) {
                    driverRecords.clear();
                }
                hideLoading();
                emptyView.setVisibility(View.VISIBLE);
                driverAdapter.notifyDataSetChanged();
                break;

        }
    }
}
