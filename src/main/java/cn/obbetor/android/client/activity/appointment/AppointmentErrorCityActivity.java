/*
 * Shows a fixed error screen from its mapped layout, with a back button and an empty title;
 * onCreate does only this setup and the activity has no other behaviour.
 */
package cn.obbetor.android.client.activity.appointment;

import android.os.Bundle;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.activity.BaseActivity;

@ViewMapping(R.layout.activity_appointment_error_city)
public class AppointmentErrorCityActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(ViewMapUtil.map(this));
        super.setLeftBtnBak(R.drawable.btn_title_back);
        super.setTopTopic("");
    }

}
