/*
 * Shows an error screen for a customer level requirement. The level_limit intent extra is turned
 * into a CustomLevel through the session user's info, and that level picks the error icon. A
 * button opens the account screen. errorIcon and myLevelButton are mapped from their annotations
 * and are used only after ViewMapUtil.map(this) has run in onCreate.
 */
package cn.obbetor.android.client.activity.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.activity.BaseActivity;
import cn.obbetor.android.client.activity.account.AccountActivity;
import cn.obbetor.android.client.module.account.model.UserInfo;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.analytics.tracker.EventTracker;

@ViewMapping(R.layout.activity_appointment_error_level)
public class AppointmentErrorLevelActivity extends BaseActivity {
    @ViewMapping(R.id.btn_to_mylevel)
    private Button myLevelButton;
    @ViewMapping(R.id.img_error_icon)
    private ImageView errorIcon;
    private String levelLimit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(ViewMapUtil.map(this));
        super.setLeftBtnBak(R.drawable.btn_title_back);
        super.setTopTopic("");
        levelLimit = getIntent().getStringExtra("level_limit");
        // UserSession.getUserInfo() is used without a null check, so a user must be in session; a
        // null level would make the switch below throw.
        UserInfo.CustomLevel customLevel = UserSession.getUserInfo().getCustomerLevel(levelLimit);
        // Levels other than the three listed leave the layout's own icon in place.
        switch (customLevel) {
            case SILVER:
                errorIcon.setImageDrawable(getResources().getDrawable(R.drawable.appoint_error_level_silver));
                break;
            case GOLDEN:
                errorIcon.setImageDrawable(getResources().getDrawable(R.drawable.appoint_error_level_gold));
                break;
            case WHITE_GOLDEN:
                errorIcon.setImageDrawable(getResources().getDrawable(R.drawable.appoint_error_level_whitegold));
                break;
        }

        myLevelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the account screen without finishing this one, then records the tap under
                // the appointment.level event.
                Intent intent = new Intent(AppointmentErrorLevelActivity.this, AccountActivity.class);
                startActivity(intent);
                EventTracker.track("appointment.level");
            }
        });
    }

}
