/*
 * Lets the user pick one or more reasons and cancel a park order. Reasons come from
 * ConfigManager's map or a built-in fallback, and a ReasonAdapter over the shared reasons list
 * tracks which are selected. The confirm button turns grey or black with the selection, and
 * submitting is refused until at least one reason is chosen. The order id comes from the "orderId"
 * extra that start puts in.
 */
package cn.obbetor.android.client.module.park.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.event.order.OrderCancelEvent;
import cn.obbetor.android.client.model.beans.Reason;
import cn.obbetor.android.client.module.park.data.ParkRequestFactory;
import cn.obbetor.android.client.module.park.data.response.MsgResponse;
import cn.obbetor.android.client.module.order.ui.cancel.ReasonAdapter;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.view.EDJButtonWithIcon;
import cn.obbetor.android.client.ui.widgets.DragListView;
import cn.obbetor.android.client.util.AppUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 类描述: 取消订单页面
 *
 */
public class ParkCancelOrderActivity extends BaseActivity implements android.widget.AdapterView.OnItemClickListener {

    /**
     * The same list instance is given to the adapter, so reasons added in loadReasons appear after
     * notifyDataSetChanged.
     */
    private List<Reason> reasons = new ArrayList<Reason>();
    private ReasonAdapter reasonAdapter;
    private DragListView reasonListView;
    private EDJButtonWithIcon confirmButton;
    private String orderId;

    /**
     * The selected codes only gate submission; cancelOrder is sent just the order id. The button
     * stays disabled until either callback runs.
     */
    private void submitCancel() {

        String codes = getSelectedReasonCodes().trim();

        if (TextUtils.isEmpty(codes)) {
            ToastUtil.showMessage("请选择或填写原因");
            return;
        }
        showWaitingNotCancelable2(getString(R.string.cancel_please_waitting));

        confirmButton.setEnabled(false);


        ParkRequestFactory.cancelOrder(orderId, new Response.Listener<MsgResponse>() {
            @Override
            public void onResponse(MsgResponse msgResponse) {
                releaseBaseViews();
                confirmButton.setEnabled(true);

                // Code 0 means success: the server message is shown, an OrderCancelEvent with null
                // is posted, and this screen finishes.
                if (msgResponse.code == 0) {
                    ToastUtil.showMessage(msgResponse.msg);
                    AppGlobals.adEventBus.post(new OrderCancelEvent(null));
                    finish();
                } else {
                    ToastUtil.showMessage("取消订单失败");
                }
                // Runs after any received response, success or not, but not from the error
                // listener.
                EDJApp.startHomeActivity((Context) EDJApp.getInstance().getTopActivity());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                releaseBaseViews();
                confirmButton.setEnabled(true);
                ToastUtil.showMessage("取消订单失败");
            }
        });
    }

    /**
     * Joins the codes of selected reasons with commas and drops the trailing comma. Selected codes
     * 1 and 3 give "1,3", and no selection gives "".
     */
    private String getSelectedReasonCodes() {
        StringBuilder codes = new StringBuilder();
        for (Reason itemReason : reasons) {
            if (itemReason.isSelected) {
                codes.append(itemReason.code);
                codes.append(",");
            }
        }
        if (codes.length() > 0) {
            codes.delete(codes.length() - 1, codes.length());
        }
        return codes.toString();
    }


    private void initAdapter() {

        reasonAdapter = new ReasonAdapter(this, reasons);
        reasonListView.setAdapter(reasonAdapter);
        reasonAdapter.setOnSelectionChangedListener(new ReasonAdapter.OnSelectionChangedListener() {

            @Override
            public void onSelectionChanged() {

                updateConfirmButton();

            }

        });
    }

    public static void start(String orderId) {
        Activity activity = EDJApp.getInstance().getTopActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, ParkCancelOrderActivity.class);
            intent.putExtra("orderId", orderId);
            activity.startActivity(intent);
        }
    }

    /**
     * Only changes the background, grey with no selection and black otherwise; submitCancel does
     * the real check.
     */
    public void updateConfirmButton() {
        if (TextUtils.isEmpty(getSelectedReasonCodes().trim())) {
            confirmButton.setBackgroundWithResrouce(R.drawable.bg_round_btn_c8c9cc);
        } else {
            confirmButton.setBackgroundWithResrouce(R.drawable.bg_round_btn_black);
        }
    }

    public void loadReasons() {
        HashMap<String, String> cancelReasons = ConfigManager.getInstance().cancelReasons;

        // The fallback is used only when the config map is null; an empty config map adds no
        // reasons.
        if (cancelReasons == null) {
            cancelReasons = new HashMap<String, String>();
            cancelReasons.put("001", "泊车费用太高了");
            cancelReasons.put("002", "到达太慢，等不及了");
            cancelReasons.put("003", "行程有变，暂时取消");
            cancelReasons.put("004", "司机让我取消");
            cancelReasons.put("005", "协商一致取消");
            cancelReasons.put("OTHER", "其他");
        }

        Reason reason = null;
        Set<Map.Entry<String, String>> mapping = cancelReasons.entrySet();
        if (mapping.size() > 0) {
            // HashMap iteration order is not key order, so the list need not run "001" to "005".
            for (Map.Entry<String, String> entry : mapping) {
                // Keys become numeric codes through AppUtil.parseInt, so "001" gives 1. "OTHER"
                // gets whatever parseInt returns for non-numeric text.
                reason = new Reason(AppUtil.parseInt(entry.getKey()), entry.getValue());
                reasons.add(reason);
            }
        }

        reasonAdapter.notifyDataSetChanged();
        // Resizes the list to its new content after the data change.
        AppUtil.fitListViewHeight(reasonListView);
    }

    public void initViews() {
        reasonListView = (DragListView) findViewById(R.id.reason_listview);

        confirmButton = (EDJButtonWithIcon) findViewById(R.id.cancel_sure);
        confirmButton.setOnClickListener(this);
        reasonListView.setOnItemClickListener(this);

        if (getIntent() != null) {
            orderId = getIntent().getStringExtra("orderId");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Every click that passes the fast-click guard submits, whichever view passed it here.
        if (AppUtil.isFastClick()) {
            return;
        }

        submitCancel();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentLayout(R.layout.activity_park_cancel_order);

        //设置标题
        setTitleText(getString(R.string.cancel_order_reason));
        setLeftButtonBackground(R.drawable.btn_title_back);

        // Views first, then the adapter, then the reasons, because loadReasons notifies the
        // adapter and resizes the list.
        initViews();
        initAdapter();

        loadReasons();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // List positions are shifted down by one before indexing the adapter, so position 1
        // toggles reasons[0].
        reasonAdapter.toggleItem(position - 1, view);
    }
}
