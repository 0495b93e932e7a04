/*
 * Shows a park order's car: plate number, mileage, parking address and a dashboard photo, all
 * taken from the "orderData" extra that start puts in.
 */
package cn.obbetor.android.client.module.park.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.park.data.response.OrderInfo;
import cn.obbetor.android.client.ui.BaseActivity;

import com.bumptech.glide.Glide;

/**
 * 类描述:车辆信息页面
 *
 */
@ViewMapping(R.layout.activity_park_car_info)
public class ParkCarInfoActivity extends BaseActivity {
    private OrderInfo.OrderData orderData;

    @ViewMapping(R.id.tv_car_num)
    private TextView carNumText;

    @ViewMapping(R.id.tv_distance)
    private TextView distanceText;

    @ViewMapping(R.id.tv_car_address)
    private TextView addressText;

    @ViewMapping(R.id.iv_car_image)
    private ImageView carImage;

    public static void start(OrderInfo.OrderData orderData) {
        Activity activity = EDJApp.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ParkCarInfoActivity.class);
        intent.putExtra("orderData", orderData);
        activity.startActivity(intent);
    }

    public void showCarInfo() {
        if (getIntent() != null) {
            orderData = (OrderInfo.OrderData) getIntent().getSerializableExtra("orderData");
        }
        if (!TextUtils.isEmpty(orderData.dashboardUrl)) {
            if(!orderData.dashboardUrl.startsWith("http")) {
                orderData.dashboardUrl = "http://" + orderData.dashboardUrl;
            }
            Glide.with(this).load(orderData.dashboardUrl).into(carImage);
        }
        carNumText.setText("车牌号: " + orderData.carNo);
        distanceText.setText("里程数: " + orderData.mileage + "公里");
        addressText.setText("停车点: " + orderData.carAddress);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title bar is set up before showCarInfo fills the mapped views.
        applyMapView();
        setLeftButtonBackground(R.drawable.btn_title_back);
        setTitleText("查看车辆");
        showCarInfo();
    }
}
