/*
 * Lets the user pick the REST base URL from three fixed hosts shown as radio buttons. hosts and
 * radioIds are parallel arrays matched by index. Picking a different host sets
 * AsynTaskManager.host, saves it and logs the user out.
 */
package cn.obbetor.android.client.activity;

import android.os.Bundle;
import android.widget.RadioGroup;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.data.UserStatusManager;
import cn.obbetor.android.client.data.network.AsynTaskManager;

public class SettingsServer extends BaseActivity {

    public static final String TEST_HOST = "http://api02.test.service.example/rest/";
    public static final String PRODUCT_HOST = "http://203.0.113.134/rest/";
    public static final String REAL_HOST = "http://api.service.example/rest/";
    private final String[] hosts = new String[]{TEST_HOST, PRODUCT_HOST, REAL_HOST};
    private final int[] radioIds = new int[]{R.id.radio1, R.id.radio2, R.id.radio3};
    /**
     * Id of the radio button that matches the active host. It stays 0 if the saved host matches
     * none of the three.
     */
    private int defaultCheckId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTopTopic("设置环境");
        setView(R.layout.activity_server_settings);
        initialize();
    }

    private void initialize() {
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_setting);

        // The button for the saved host is checked before the listener is attached, so this first
        // check neither saves nor logs out.
        for (int i = 0; i < hosts.length; i++) {
            if (hosts[i].equals(AsynTaskManager.getOldHost())) {
                radioGroup.check(radioIds[i]);
                defaultCheckId = radioGroup.getCheckedRadioButtonId();
                break;
            }
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Choosing the host that is already active does nothing.
                if (defaultCheckId == checkedId) {
                    return;
                }

                for (int i = 0; i < radioIds.length; i++) {
                    if (checkedId == radioIds[i]) {
                        AsynTaskManager.host = hosts[i];
                        AsynTaskManager.saveHost(hosts[i]);
                        defaultCheckId = checkedId;
                        // Every real switch of host also logs the user out.
                        UserStatusManager.logout();
                        break;
                    }
                }
            }
        });
    }
}
