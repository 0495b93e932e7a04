/*
 * Debug screen that lists the third-party SDKs built into the app, one card per SDK with name,
 * version, a security flag, a date and a description. onCreate sets up a vertical RecyclerView,
 * then loadSdkInfo builds the list once and attaches a new SdkAdapter. Most values are fixed
 * strings in loadSdkInfo, and three versions are read at runtime from the libraries themselves.
 * SdkAdapter keeps its own copy of the items and binds each one through SdkViewHolder.
 */
package cn.obbetor.android.client.module.debug;

import androidx.annotation.NonNull;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.a.a.a.a.g.i_2;

import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.GridSpacingDecoration;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.StatusBarUtils;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.VersionInfo;

import java.util.ArrayList;
import java.util.List;

@ViewMapping(R.layout.activity_sdk_info)
public class SdkInfoActivity extends BaseActivity {


    /**
     * Declared only through the annotation and never assigned in this class; it is first used
     * after applyMapView runs in onCreate.
     */
    @ViewMapping(R.id.id_rl_sdk_info)
    private RecyclerView recyclerView;

    /**
     * Plain holder whose package-private fields loadSdkInfo sets directly; every field is a
     * display string, and a missing value is written as "--".
     */
    public class SdkItem {

        /*
         * sdk名字
         */
        String name;

        /**
         * sdk 版本号
         */
        String version;

        /**
         * 安全漏洞
         */
        String secure;

        /**
         * sdk 加入时间
         */
        String time;

        /**
         * sdk 描述信息
         */
        String description;

    }

    public class SdkAdapter extends RecyclerView.Adapter {
        List<SdkItem> items = new ArrayList<>();

        /**
         * Copies the given list, so later changes to the caller's list don't reach the adapter;
         * null leaves the adapter empty.
         */
        public SdkAdapter(List<SdkItem> items) {
            if (items != null) {
                this.items.clear();
                this.items.addAll(items);
            }
        }

        /**
         * Replaces the held items in place and notifies, so the list redraws.
         */
        public void setItems(List<SdkItem> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }


        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * The cast holds because onCreateViewHolder creates only SdkViewHolder.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((SdkViewHolder) holder).bind(items.get(position));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflates against the parent without attaching, so the item gets the parent's layout
            // parameters and RecyclerView adds the view itself.
            return new SdkViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sdk_item, parent, false));
        }
    }


    public class SdkViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView versionView;
        private TextView secureView;
        private TextView timeView;
        private TextView descriptionView;


        /**
         * The five text views are looked up once here, so bind only sets text.
         */
        public SdkViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.id_tv_sdk_name);
            versionView = itemView.findViewById(R.id.id_tv_sdk_vr);
            secureView = itemView.findViewById(R.id.id_tv_sdk_secure);
            timeView = itemView.findViewById(R.id.id_tv_sdk_time);
            descriptionView = itemView.findViewById(R.id.id_tv_sdk_desc);
        }

        public void bind(SdkItem item) {
            nameView.setText(item.name);
            versionView.setText(item.version);
            secureView.setText(item.secure);
            timeView.setText(item.time);
            descriptionView.setText(item.description);
        }
    }


    public void loadSdkInfo() {


        // List order is the order the cards are shown in.
        List<SdkItem> sdkItems = new ArrayList<>();

        SdkItem sdkItem = new SdkItem();
        sdkItem.name = "记刻广告";
        sdkItem.version = "20200525";
        sdkItem.secure = "是";
        sdkItem.time = "2020/12/12";
        sdkItem.description = "记刻广告，包含开屏(视频，图片)，侧边栏，轮播图，订单流四个广告位";

        sdkItems.add(sdkItem);

        SdkItem baidaMapSdk = new SdkItem();
        baidaMapSdk.name = "百度地图";
        // Read from the map library at runtime rather than written as a fixed string.
        baidaMapSdk.version = VersionInfo.getApiVersion();
        baidaMapSdk.secure = "是";
        baidaMapSdk.time = "2020/07/28";
        baidaMapSdk.description = "包含 基础地图，检索功能，计算工具";
        sdkItems.add(baidaMapSdk);

        // A LocationClient is built on this activity only to read the location library's version;
        // it is not started or kept.
        LocationClient locationClient = new LocationClient(this);
        SdkItem sdkItemBLoaction = new SdkItem();
        sdkItemBLoaction.name = "百度定位";
        sdkItemBLoaction.version = locationClient.getVersion();
        sdkItemBLoaction.secure = "是";
        sdkItemBLoaction.time = "2020/07/28";
        sdkItemBLoaction.description = "全量定位";
        sdkItems.add(sdkItemBLoaction);

        SdkItem sitCarActivity = new SdkItem();
        sitCarActivity.name = "司乘同显";
        sitCarActivity.version = "7_2_0";
        sitCarActivity.secure = "是";
        sitCarActivity.time = "2020/07/28";
        sitCarActivity.description = "司乘同显";
        sdkItems.add(sitCarActivity);


        SdkItem talkingData = new SdkItem();
        talkingData.name = "talkingdata";
        talkingData.version = "2.1.19";
        talkingData.secure = "是";
        talkingData.time = "--";
        talkingData.description = "用于统计上报";
        sdkItems.add(talkingData);

        SdkItem zxing = new SdkItem();
        zxing.name = "zxing";
        zxing.version = "3.0.0";
        zxing.secure = "是";
        zxing.time = "--";
        zxing.description = "扫码功能";
        sdkItems.add(zxing);

        SdkItem jdPaySdk = new SdkItem();
        jdPaySdk.name = "京东支付";
        jdPaySdk.version = "--";
        jdPaySdk.secure = "是";
        jdPaySdk.time = "--";
        jdPaySdk.description = "京东支付";
        sdkItems.add(jdPaySdk);


        SdkItem unionSdk = new SdkItem();
        unionSdk.name = "银联支付";
        unionSdk.version = "3.4.9";
        unionSdk.secure = "是";
        unionSdk.time = "--";
        unionSdk.description = "银联支付";
        sdkItems.add(unionSdk);


        SdkItem aliPay = new SdkItem();
        aliPay.name = "阿里支付";
        // This version also comes from a runtime call, like the map and location entries.
        aliPay.version = i_2.c();
        aliPay.secure = "是";
        aliPay.time = "--";
        aliPay.description = "阿里支付";
        sdkItems.add(aliPay);

        SdkItem wxShare = new SdkItem();
        wxShare.name = "微信分享";
        wxShare.version = "2.6.0";
        wxShare.secure = "--";
        wxShare.time = "--";
        wxShare.description = "微信分享功能";
        sdkItems.add(wxShare);

        // A new adapter is attached each time this runs, replacing any earlier one.
        recyclerView.setAdapter(new SdkAdapter(sdkItems));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyMapView();
        setTitleText("sdk信息收集");
        StatusBarUtils.setLightMode(this);
        StatusBarUtils.setStatusBarColor(this, android.R.color.white);
        // Vertical list. setHasFixedSize tells RecyclerView that content changes don't alter its
        // own size, and nested scrolling is turned off.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Spacing of 0 dp on both axes, so the decoration adds no gap between cards.
        recyclerView.addItemDecoration(new GridSpacingDecoration(DensityUtil.dp2px(this, 0.0F), DensityUtil.dp2px(this, 0.0F)));
        // Runs last, after the layout manager and decoration are set, so the adapter is attached
        // to a fully set-up list.
        loadSdkInfo();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
