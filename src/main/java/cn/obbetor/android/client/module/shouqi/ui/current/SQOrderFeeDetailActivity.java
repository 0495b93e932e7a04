/*
 * Shows the fee breakdown of one order. onCreate sets up the title bar and then calls initViews,
 * which binds the views and configures the list. When the activity has an intent, initViews also
 * fetches the fee detail for the order number in its extras. The success callback fills the car
 * icon, total, group name, trip summary and the FeeDetailAdapter rows, and shows the prepay query
 * button; only in that case does it also load the fee rule text. The right title button offers to
 * dial servicePhone, and the prepay button opens prepayUrl; both are read at click time, after
 * loading has set them.
 */
package cn.obbetor.android.client.module.shouqi.ui.current;

import androidx.annotation.NonNull;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.core.config2.model.CustomerConfig;
import cn.obbetor.android.client.core.config2.model.ServiceConfig;
import cn.obbetor.android.client.module.shouqi.data.SQKVItem;
import cn.obbetor.android.client.shouqi.api.ShouqiApi;
import cn.obbetor.android.client.shouqi.refresh.SQGroupListCache;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.EDJEmptyView;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.ThreadUtils;

import com.bumptech.glide.Glide;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@ViewMapping(R.layout.activity_sqorder_fee_detail)
public class SQOrderFeeDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Inserts servicePhone into the kefu string resource and shows it in a dialog. Only the right
     * button starts ACTION_DIAL, which opens the dialer with the number filled in instead of
     * placing the call. Either button dismisses the dialog.
     */
    @Override
    public void onRightButtonClick() {
        DialogUtils.showDialogNoGravity(
                SQOrderFeeDetailActivity.this,
                null,
                String.format(getResources().getString(R.string.kefu), servicePhone),
                2,
                "取消",
                "呼叫",
                "",
                new ConfirmDialog.DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, ConfirmDialog.DialogButton dialogButton) {
                        if (dialogButton == ConfirmDialog.DialogButton.RIGHT) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + servicePhone));
                            startActivity(intent);
                        }
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Made visible only in the success callback of loadFeeDetail, so the content keeps its layout
     * visibility while loading, when offline, and after a failed request.
     */
    private FrameLayout rootView;
    private ImageView carTypeIcon;
    private TextView carTypeText;
    private TextView feeText;
    private TextView timeDistanceText;
    private LinearLayout feeRuleContainer;
    private TextView instructionText;
    private RecyclerView feeList;
    private FeeDetailAdapter feeAdapter;
    /**
     * Resolved in initViews from the cached ServiceConfig, falling back to a fixed number when the
     * config is absent or its phone is empty; read by onRightButtonClick.
     */
    private String servicePhone;
    private TextView prepayQueryButton;
    /**
     * Set from the fee detail response and null until a load succeeds; the button that opens it is
     * shown only when it is non-empty.
     */
    private String prepayUrl;
    private EDJEmptyView emptyView;

    /**
     * Used only when the network is unavailable before a request is sent; it puts the empty view
     * into its network-error state and then makes it visible.
     */
    private void showEmptyView() {
        emptyView.showNetworkError();
        emptyView.setVisibility(View.VISIBLE);
    }

    public void initRecyclerView() {
        // canScrollVertically always returns true, so vertical scrolling stays on whatever the
        // default check would decide.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        layoutManager.setSmoothScrollbarEnabled(true);
        feeList.setLayoutManager(layoutManager);
        //优化特定改变 避免一些无用的重绘
        feeList.setHasFixedSize(true);
        feeList.setNestedScrollingEnabled(true);
        feeList.setItemAnimator(new DefaultItemAnimator());

    }

    public void initViews() {
        rootView = findViewById(R.id.rl_root_view);
        carTypeIcon = findViewById(R.id.iv_car_type);
        carTypeText = findViewById(R.id.tv_car_type);
        feeText = findViewById(R.id.tv_fee);
        timeDistanceText = findViewById(R.id.tv_time_distance);
        feeRuleContainer = findViewById(R.id.id_ll_fee_rule_container);
        instructionText = findViewById(R.id.tv_instruction);
        feeList = findViewById(R.id.lv_fee_detail);
        prepayQueryButton = findViewById(R.id.id_tv_prepay_query);
        emptyView=findViewById(R.id.empty_view);
        prepayQueryButton.setOnClickListener(this);
        initRecyclerView();
        // The order number comes from the SQ_KEY_ORDER_NO extra; if that extra is absent, null is
        // passed to loadFeeDetail unchanged.
        String orderNo = null;
        if (getIntent() != null) {
            orderNo = getIntent().getStringExtra("SQ_KEY_ORDER_NO");
            loadFeeDetail(orderNo);
        }
        // The cached config is read synchronously, so servicePhone is set before initViews
        // returns, even though the fee request is still running.
        ServiceConfig serviceConfig = ((ServiceConfig) ConfigManager.getInstance().getCached(ServiceConfig.class));
        if (serviceConfig != null && !TextUtils.isEmpty(serviceConfig.phone)) {
            servicePhone = serviceConfig.phone;
        } else {
            servicePhone = "12345678";
        }
    }

    /**
     * Requests the sq_fee_rule subkey of customer_dynamic_config through ConfigManager. The
     * callback does not touch views directly; it posts the update through ThreadUtils with zero
     * delay. The container is made visible only here, and only for non-empty rule text, whose
     * literal backslash-n sequences become real line breaks.
     */
    public void loadFeeRule() {

        ConfigManager.getInstance().<CustomerConfig>loadWithKey(CustomerConfig.class,
                "[{\"key\":\"customer_dynamic_config\", \"subkey\":\"sq_fee_rule\"}]",
                (value, from) -> ThreadUtils.postDelayed(() -> {
                    if (value != null && !TextUtils.isEmpty(value.sqFeeRule)) {
                        feeRuleContainer.setVisibility(View.VISIBLE);
                        instructionText.setText(value.sqFeeRule.replace("\\n", "\n"));
                    }
                }, 0));

    }

    /**
     * formatDuration treats minPrice as minutes. Example: formatTripText(12.5, 30) gives
     * "行驶00小时30分 行程12.5公里". Mileage uses Double's default text form, so 12 prints as 12.0.
     */
    public String formatTripText(double mileage, double minPrice) {
        StringBuilder builder = new StringBuilder(formatDuration(minPrice));
        builder.append(" 行程");
        builder.append(mileage);
        builder.append("公里");
        return builder.toString();
    }

    /**
     * When offline it shows the network-error empty view and sends no request. Otherwise it shows
     * the waiting indicator and calls ShouqiApi.getFeeDetail. Both callbacks call releaseBaseViews
     * first, so the indicator is cleared on success and on failure.
     */
    public void loadFeeDetail(String orderNo) {
        if (!AppUtil.isNetworkAvailable(this)) {
            showEmptyView();
            return;
        }
        showWaiting2();
        ShouqiApi.getFeeDetail(
                    orderNo,
                    it -> {
                        releaseBaseViews();
                        rootView.setVisibility(View.VISIBLE);
                        // The group name is looked up in SQGroupListCache and the result is used
                        // as the image URL. An empty result loads the bundled benchi drawable,
                        // which also serves as placeholder and error image when a URL is loaded.
                        String url = SQGroupListCache.getInstance().getCarGroupName(it.getGroupName());
                        if (TextUtils.isEmpty(url)) {
                            Glide.with(EDJApp.getInstance()).load(R.drawable.benchi)
                                    .placeholder(R.drawable.benchi)
                                    .error(R.drawable.benchi)
                                    .into(carTypeIcon);
                        } else {
                            Glide.with(EDJApp.getInstance()).load(url)
                                    .placeholder(R.drawable.benchi)
                                    .error(R.drawable.benchi)
                                    .into(carTypeIcon);
                        }
                        feeText.setText(it.getTotal());
                        carTypeText.setVisibility(View.VISIBLE);
                        carTypeText.setText(it.getGroupName());
                        timeDistanceText.setText(formatTripText(it.getMileage(), it.getMinPrice()));
                        // Each successful load builds a new adapter that copies the response list,
                        // rather than reusing one through setData.
                        feeAdapter = new FeeDetailAdapter(it.getList(), this);
                        feeList.setAdapter(feeAdapter);
                        prepayUrl = it.getPrePayUrl();
                        // The fee rule is fetched only when a prepay URL exists, so orders without
                        // one never reveal the rule container.
                        if (!TextUtils.isEmpty(prepayUrl)) {
                            prepayQueryButton.setVisibility(View.VISIBLE);
                            loadFeeRule();
                        } else {
                            prepayQueryButton.setVisibility(View.GONE);
                        }
                    },
                    it -> {
                        // On failure rootView stays hidden and the error message is only toasted.
                        releaseBaseViews();
                        ToastUtil.showMessage(it.getMessage());
                    });
    }

    @Override
    public void onClick(View v) {
        // Only the prepay button is registered with this listener in initViews. prepayUrl is read
        // at click time, and the button is visible only after a load has stored a non-empty value.
        if (v.getId() == R.id.id_tv_prepay_query) {
            AppGlobals.orderApi.openUrl(this, prepayUrl);
        }
    }

    /**
     * Configures the title bar first: back icon, 14sp right button with the fee question label,
     * enabled. It then calls initViews, which looks up views and starts loading, so that call runs
     * after applyMapView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyMapView();
        setLeftButtonBackground(R.drawable.nav_icon_back);
        rightButton.setTextSize(14);
        setTitleText(getString(R.string.car_fee_detail));
        setRightButtonText(getString(R.string.fee_question));
        setRightButtonEnabled(true);
        initViews();
    }

    /**
     * Treats minPrice as minutes, converts it to milliseconds and formats that instant as a time
     * of day in GMT+0, which reads as a duration. BigDecimal.longValue drops any fractional
     * millisecond. Example: 75.5 becomes 4530000 ms and is formatted as 行驶01小时15分. HH is the hour
     * of the day, so 1500 minutes (25 hours) shows as 行驶01小时00分.
     */
    public String formatDuration(double minPrice) {
        Double time = minPrice * 60 * 1000;
        BigDecimal bigDecimal = new BigDecimal(time);
        long longValue = bigDecimal.longValue();
        SimpleDateFormat formatter = new SimpleDateFormat("行驶HH小时mm分", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        return formatter.format(new Date(longValue));
    }

    /**
     * Renders SQKVItem rows with the order_detatil_item layout. It keeps its own list, filled from
     * the constructor argument or setData.
     */
    public class FeeDetailAdapter extends RecyclerView.Adapter<FeeDetailAdapter.FeeDetailItemHolder> {
        private List<SQKVItem> items = new ArrayList<>();
        private Context context;


        /**
         * Copies the given references into the adapter's own list, so later changes to the
         * caller's list do not reach it; a null list makes addAll throw.
         */
        FeeDetailAdapter(List<SQKVItem> items, Context context) {
            this.items.clear();
            this.items.addAll(items);
            this.context = context;

        }

        @Override
        public void onBindViewHolder(@NonNull FeeDetailItemHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Delegates to the base class, which returns 0 for every position, so all rows share one
         * view type.
         */
        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        /**
         * Replaces the adapter's contents with cifList and redraws every row through
         * notifyDataSetChanged.
         */
        public void setData(List<SQKVItem> cifList) {
            if (this.items != null) {
                this.items.clear();
            }
            this.items.addAll(cifList);

            notifyDataSetChanged();
        }


        @Override
        public FeeDetailItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            return new FeeDetailItemHolder(LayoutInflater.from(context).inflate(R.layout.order_detatil_item, parent, false));
        }

        public class FeeDetailItemHolder extends RecyclerView.ViewHolder {

            private View rootView;
            private TextView nameText;
            private TextView priceText;

            public FeeDetailItemHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                nameText = itemView.findViewById(R.id.tv_name);
                priceText = itemView.findViewById(R.id.tv_price);
            }

            /**
             * When item.c is non-empty, it is prefixed with "#" and parsed as the text color for
             * both columns; otherwise a fixed dark color is used. An empty item.a or item.b clears
             * that TextView's text. "\n" sequences in item.b become line breaks.
             */
            public void bind(SQKVItem item) {
                // Every branch sets both the color and the text, so a recycled holder never keeps
                // values from the item it showed before. A non-empty color that is not valid hex
                // makes Color.parseColor throw.
                if (!TextUtils.isEmpty(item.color)) {
                    nameText.setTextColor(Color.parseColor("#" + item.color));
                    priceText.setTextColor(Color.parseColor("#" + item.color));
                } else {
                    nameText.setTextColor(Color.parseColor("#19191A"));
                    priceText.setTextColor(Color.parseColor("#19191A"));
                }
                if (!TextUtils.isEmpty(item.key)) {
                    nameText.setText(item.key);
                } else {
                    nameText.setText("");
                }
                if (!TextUtils.isEmpty(item.value)) {
                    priceText.setText(item.value.replace("\\n", "\n"));
                } else {
                    priceText.setText("");
                }
            }


            public View getRootView() {
                return rootView;

            }
        }
    }
}
