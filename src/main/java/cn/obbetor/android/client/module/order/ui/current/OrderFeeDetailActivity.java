/*
 * Shows an order's fee breakdown from an OrderDetailBean passed in the launching Intent under
 * "order_detail". onCreate maps the annotated views, sets the title bar, then reads the bean and
 * fills a total-income line and two lists, each backed by an IncomeDetailAdapter. A list with no
 * rows is hidden. When the extra is missing, the scroll view is hidden and the empty view shows a
 * server-error image and message instead. onClick finishes the activity when the clicked view has
 * the id btnLeft.
 */
package cn.obbetor.android.client.module.order.ui.current;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.model.beans.OrderDetailBean;
import cn.obbetor.android.client.model.beans.OrderDetailBean.FeeItem;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.EDJEmptyView;
import cn.obbetor.android.client.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

@ViewMapping(R.layout.activity_order_fee_detail)
public class OrderFeeDetailActivity extends BaseActivity implements OnClickListener {

    @ViewMapping(R.id.sv_payment)
    private ScrollView             scrollView;
    @ViewMapping(R.id.lv_collection_fee)
    private ListView               collectionFeeListView;
    @ViewMapping(R.id.lv_settle_fee)
    private ListView               settleFeeListView;
    @ViewMapping(R.id.tv_total)
    private TextView               totalView;

    @ViewMapping(R.id.emptyView)
    private EDJEmptyView           emptyView;
    public OrderDetailBean         orderDetail;



    private void loadOrderDetail() {
        // Yields null when the Intent has no "order_detail" extra, and showFeeDetail then takes
        // its error branch.
        orderDetail = (OrderDetailBean) getIntent().getSerializableExtra("order_detail");
    }

    private void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    private void showFeeDetail() {
        if (null != orderDetail) {
            hideEmptyView();
            scrollView.setVisibility(View.VISIBLE);
            // Resets the scroll position so the total at the top is what shows first.
            scrollView.smoothScrollTo(0, 0);

            // 实际收入
            if (!TextUtils.isEmpty(orderDetail.getDisplayIncome())) {
                totalView.setText(orderDetail.getDisplayIncome());
            } else {
                // A null or empty display income shows the literal "0" instead of a blank total.
                totalView.setText("0");
            }
            // 收集的费用
            List<FeeItem> items = new ArrayList<FeeItem>();
            List<FeeItem> collectionFeeList = orderDetail.collectionFeeList;
            // The start and end rows are added only alongside at least one collection fee, so an
            // order with no collection fees hides the whole list.
            if (collectionFeeList != null && collectionFeeList.size() > 0) {
                // Appending "000" to the value's text multiplies it by 1000, e.g. 1700000000
                // becomes "1700000000000".
                FeeItem startTime = new FeeItem("开始时间", TimeUtils.formatMinuteDateTime(orderDetail.start_time + "000"));
                FeeItem endTime = new FeeItem("结束时间", TimeUtils.formatMinuteDateTime(orderDetail.end_time + "000"));
                items.add(startTime);
                items.add(endTime);
                items.addAll(orderDetail.collectionFeeList);
            }
            if (items.size() > 0) {

                // This list passes false as the adapter's last argument, while the settle list
                // below passes true.
                collectionFeeListView.setAdapter(new IncomeDetailAdapter(OrderFeeDetailActivity.this, items, false));
            } else {
                collectionFeeListView.setVisibility(View.GONE);
            }
            // 代驾费用
            List<FeeItem> settleFeeItems = new ArrayList<FeeItem>();
            // A null or empty settle list leaves settleFeeItems empty, which hides the settle list
            // view.
            if (orderDetail.settleFeeList != null && orderDetail.settleFeeList.size() > 0) {
                settleFeeItems.addAll(orderDetail.settleFeeList);
            }
            if (settleFeeItems.size() > 0) {
                settleFeeListView.setAdapter(new IncomeDetailAdapter(OrderFeeDetailActivity.this, settleFeeItems, true));
            } else {
                settleFeeListView.setVisibility(View.GONE);
            }
        } else {
            showLoadError();
        }
    }

    /**
     * Error state: hides the content, stops any waiting indicator and shows the empty view with a
     * failure message and image.
     */
    private void showLoadError() {
            hideWaiting();
            scrollView.setVisibility(View.GONE);
            emptyView.setMessage("获取订单费用失败");
            emptyView.setImage(R.drawable.placeholder_server_error);
            emptyView.setVisibility(View.VISIBLE);
    }

    /*
     * 点击事件
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnLeft) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // showFeeDetail reads the annotated view fields, so it runs only after this mapping call.
        this.addContentView(ViewMapUtil.map(this));
        setTitleText("费用明细");

 
        setLeftButtonBackground(R.drawable.btn_title_back);

        loadOrderDetail();
        showFeeDetail();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
