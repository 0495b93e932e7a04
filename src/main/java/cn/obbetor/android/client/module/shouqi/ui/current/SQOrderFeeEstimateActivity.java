/*
 * Shows a fee estimate built only from values in the launching intent; no fee request is sent.
 * loadIntentData reads the group name, image and total and builds a one-row list. initViews binds
 * views, builds the list from that row, starts the fee rule load and resolves servicePhone.
 * showFeeSummary then fills the header. onCreate must keep this order, because the adapter reads
 * feeItems and the summary writes into views found in initViews.
 */
package cn.obbetor.android.client.module.shouqi.ui.current;

import androidx.annotation.NonNull;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.core.config2.model.CustomerConfig;
import cn.obbetor.android.client.core.config2.model.ServiceConfig;
import cn.obbetor.android.client.module.shouqi.data.SQKVItem;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.ThreadUtils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

@ViewMapping(R.layout.activity_sqorder_fee_estimate)
public class SQOrderFeeEstimateActivity extends BaseActivity {

    private LinearLayout feeRuleContainer;
    private ImageView carTypeIcon;
    private TextView carTypeText;
    private TextView totalFeeText;
    private RecyclerView feeList;
    private TextView instructionText;
    private FeeEstimateAdapter feeAdapter;
    private String servicePhone;
    private String groupName;
    private String groupImage;
    private String totalFee;

    /**
     * Holds exactly one row, built in loadIntentData.
     */
    private ArrayList<SQKVItem> feeItems;

    /**
     * Reads the SQ_KEY_GROUP_NAME, SQ_KEY_GROUP_IMAGE and SQ_KEY_TOTAL_FEE extras. The estimate
     * list is the single 一口价 row built here, with the total fee as its value.
     */
    private void loadIntentData() {
        groupName = getIntent().getStringExtra("SQ_KEY_GROUP_NAME");
        groupImage = getIntent().getStringExtra("SQ_KEY_GROUP_IMAGE");
        totalFee = getIntent().getStringExtra("SQ_KEY_TOTAL_FEE");
        feeItems = new ArrayList<>();
        SQKVItem sqitem = new SQKVItem();
        sqitem.key = "一口价";
        sqitem.value = totalFee;
        feeItems.add(sqitem);
    }

    /**
     * The amount is drawn at 2.5 times the base size and the unit 元 at normal size. Example:
     * totalFee "58" gives "58元", with characters 0 to 2 enlarged and 2 to 3 normal. The benchi
     * drawable is shown while the image loads and if it fails.
     */
    private void showFeeSummary() {
        carTypeText.setVisibility(View.VISIBLE);
        carTypeText.setText(groupName);
        SpannableString ss = new SpannableString(totalFee + "元");
        RelativeSizeSpan bigSize = new RelativeSizeSpan(2.5f);
        RelativeSizeSpan smallSize = new RelativeSizeSpan(1.0f);
        ss.setSpan(bigSize, 0, totalFee.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(smallSize, totalFee.length(), ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        totalFeeText.setText(ss);
        Glide.with(EDJApp.getInstance()).load(groupImage)
                .placeholder(R.drawable.benchi)
                .error(R.drawable.benchi)
                .into(carTypeIcon);
    }

    /**
     * Only the right button opens the dialer through ACTION_DIAL with servicePhone, and either
     * button dismisses the dialog.
     */
    @Override
    public void onRightButtonClick() {
        DialogUtils.showDialogNoGravity(
                SQOrderFeeEstimateActivity.this,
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
        // The adapter is built from feeItems here, so loadIntentData must already have run.
        feeAdapter = new FeeEstimateAdapter(feeItems, this);
        feeList.setAdapter(feeAdapter);

    }

    public void initViews() {
        carTypeIcon = findViewById(R.id.iv_car_type);
        carTypeText = findViewById(R.id.tv_car_type);
        totalFeeText = findViewById(R.id.tv_fee);
        feeRuleContainer = findViewById(R.id.id_ll_fee_rule_container);
        instructionText = findViewById(R.id.tv_instruction);
        feeList = findViewById(R.id.lv_fee_detail);
        initRecyclerView();
        // The fee rule is requested on every launch here, with no prepay condition.
        loadFeeRule();
        // The cached config is read synchronously; a missing config or empty phone falls back to a
        // fixed number.
        ServiceConfig serviceConfig = ((ServiceConfig) ConfigManager.getInstance().getCached(ServiceConfig.class));
        if (serviceConfig != null && !TextUtils.isEmpty(serviceConfig.phone)) {
            servicePhone = serviceConfig.phone;
        } else {
            servicePhone = "12345678";
        }
    }

    /**
     * Requests the sq_fee_rule subkey of customer_dynamic_config and posts the view update through
     * ThreadUtils with zero delay. The container is made visible only for non-empty text, whose
     * literal backslash-n sequences become line breaks.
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
     * Unlike the detail screen, this does not call setRightButtonEnabled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyMapView();
        rightButton.setTextSize(14);
        setTitleText(getString(R.string.car_fee_detail));
        setRightButtonText(getString(R.string.fee_question));
        setLeftButtonBackground(R.drawable.nav_icon_back);
        loadIntentData();
        initViews();
        showFeeSummary();
    }

    /**
     * Renders the estimate rows with the order_detatil_item layout and a single view type. It
     * keeps its own copy of the list it is given.
     */
    public class FeeEstimateAdapter extends RecyclerView.Adapter<FeeEstimateAdapter.FeeEstimateItemHolder> {
        private List<SQKVItem> items = new ArrayList<>();
        private Context context;


        /**
         * Copies the given references into the adapter's own list; a null list makes addAll throw.
         */
        FeeEstimateAdapter(List<SQKVItem> items, Context context) {
            this.items.clear();
            this.items.addAll(items);
            this.context = context;

        }

        @Override
        public void onBindViewHolder(@NonNull FeeEstimateAdapter.FeeEstimateItemHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * The base implementation returns 0 for every position.
         */
        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        /**
         * Replaces the contents and redraws every row through notifyDataSetChanged.
         */
        public void setData(List<SQKVItem> cifList) {
            if (this.items != null) {
                this.items.clear();
            }
            this.items.addAll(cifList);

            notifyDataSetChanged();
        }


        @Override
        public FeeEstimateAdapter.FeeEstimateItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            return new FeeEstimateAdapter.FeeEstimateItemHolder(LayoutInflater.from(context).inflate(R.layout.order_detatil_item, parent, false));
        }

        public class FeeEstimateItemHolder extends RecyclerView.ViewHolder {

            private View rootView;
            private TextView nameText;
            private TextView priceText;

            public FeeEstimateItemHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                nameText = itemView.findViewById(R.id.tv_name);
                priceText = itemView.findViewById(R.id.tv_price);
            }

            /**
             * A non-empty color is prefixed with # and parsed for both columns, and #19191A is
             * used otherwise. An empty key or value leaves that TextView's current text unchanged,
             * and a literal backslash-n in the value becomes a line break.
             */
            public void bind(SQKVItem item) {
                if (!TextUtils.isEmpty(item.color)) {
                    nameText.setTextColor(Color.parseColor("#" + item.color));
                    priceText.setTextColor(Color.parseColor("#" + item.color));
                } else {
                    nameText.setTextColor(Color.parseColor("#19191A"));
                    priceText.setTextColor(Color.parseColor("#19191A"));
                }
                if (!TextUtils.isEmpty(item.key)) {
                    nameText.setText(item.key);
                }
                if (!TextUtils.isEmpty(item.value)) {
                    priceText.setText(item.value.replace("\\n", "\n"));
                }
            }


            public View getRootView() {
                return rootView;

            }
        }
    }
}
