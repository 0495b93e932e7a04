/*
 * Developer screen for choosing the server host of four backends, named php, java, sq and park,
 * each offered as four fixed hosts plus one custom host kept in debugPrefs. onCreate runs
 * loadHostOptions, which fills the four host lists and labels the radio buttons. It then runs
 * restoreSelections, which checks the button whose host equals the one UrlConfig currently
 * returns, and finally hooks up the export button. When the screen closes, finishActivity reads
 * the checked buttons and the custom texts. Only if some chosen host differs from the one active
 * on entry does it persist all selections, log the user out and post a HostChangedEvent. The radio
 * id arrays, the host lists and the order of buttons in each group must line up index by index.
 */
package cn.obbetor.android.client.module.setting.develop;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.apilog.ApiTrafficLogger;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.data.event.HostChangedEvent;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.ui.BaseActivity;

import java.util.ArrayList;

@ViewMapping(R.layout.activity_server_settings)
public class SettingsServerActivity extends BaseActivity {

    @ViewMapping(R.id.rg_setting)
    private RadioGroup radioGroup;

    @ViewMapping(R.id.rg_java_setting)
    private RadioGroup javaRadioGroup;

    @ViewMapping(R.id.rg_shouqi_setting)
    private RadioGroup shouqiRadioGroup;

    @ViewMapping(R.id.rg_park_setting)
    private RadioGroup parkRadioGroup;

    /**
     * Set to the id of the button that restoreSelections checked; stays 0 when no host matched.
     */
    private int checkedID;
    private int javaCheckedID;
    private int shouqiCheckedID;
    private int parkCheckedID;

    @ViewMapping(R.id.et_server_url)
    private EditText serverUrlText;

    @ViewMapping(R.id.et_java_server_url)
    private EditText javaServerUrlText;

    @ViewMapping(R.id.et_shouqi_server_url)
    private EditText shouqiServerUrlText;

    @ViewMapping(R.id.et_park_server_url)
    private EditText parkServerUrlText;

    /**
     * The sp_* fields hold each backend's custom host; the *Selected fields hold the host active
     * on entry, which is the baseline finishActivity compares against.
     */
    private String sp_hostUrl;
    private String hostSelected;

    private String java_sp_hostUrl;
    private String java_hostSelected;

    private String sq_sp_hostUrl;
    private String sq_hostSelected;

    private String park_sp_hostUrl;
    private String park_hostSelected;

    /**
     * Index i is the button for host i in the matching list; each array has five entries for the
     * five hosts.
     */
    private final int[] phpHostRadioId = new int[] { R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4, R.id.radio5 };
    private final int[] javaHostRadioId = new int[] { R.id.radio21, R.id.radio22, R.id.radio23, R.id.radio24, R.id.radio25 };
    private final int[] sqHostRadioId = new int[] { R.id.radio31, R.id.radio32, R.id.radio33, R.id.radio34, R.id.radio35 };
    private final int[] parkHostRadioId = new int[] { R.id.radio41, R.id.radio42, R.id.radio43, R.id.radio44, R.id.radio45 };
    /**
     * Format strings for the four fixed hosts, each given the host as its argument; there is no
     * fifth entry, so a labelling loop must cover at most four children.
     */
    private final int[] lable = new int[] { R.string.setting_test_server, R.string.setting_test_dev_server, R.string.setting_preonline_server, R.string.setting_online_server };

    /**
     * Each list ends up with five entries, the last being the custom host; finishActivity
     * overwrites that last entry with the typed text before reading a selection.
     */
    private ArrayList<String> phpHosts = new ArrayList<String>();
    private ArrayList<String> javaHosts = new ArrayList<String>();
    private ArrayList<String> sqHosts = new ArrayList<String>();
    private ArrayList<String> parkHosts = new ArrayList<String>();

    private void setupExportButton() {
        // 导出按钮
        final Button export = (Button) findViewById(R.id.export);
        export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // writeAllAnalysis runs on a new thread for each click, keeping the work off the
                // UI thread; repeated clicks start parallel threads.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ApiTrafficLogger.getInstance().writeAllAnalysis(SettingsServerActivity.this);
                    }
                }).start();
            }
        });
    }

    private void loadHostOptions() {
        phpHosts.add("http://api.d.client.example/rest/");
        phpHosts.add("http://203.0.113.41/rest/");
        phpHosts.add("http://apistage.client.example/rest");
        phpHosts.add("http://api.client.example/rest/");
        // A saved custom host replaces the built-in default as the fifth option and is also shown
        // in the custom text field.
        if (AppGlobals.debugPrefs.contains("sp_key_custom_php_host_url")) {
            sp_hostUrl = AppGlobals.debugPrefs.getString("sp_key_custom_php_host_url", "http://api.d2.client.example/rest/");
        } else {
            sp_hostUrl = "http://api.d2.client.example/rest/";
        }
        phpHosts.add(sp_hostUrl);

        javaHosts.add("http://203.0.113.59/");
        javaHosts.add("http://203.0.113.78/");
        javaHosts.add("http://orderstage.client.example/");
        javaHosts.add("http://order.client.example/");
        if (AppGlobals.debugPrefs.contains("sp_key_custom_java_host_url")) {
            java_sp_hostUrl = AppGlobals.debugPrefs.getString("sp_key_custom_java_host_url", "http://booking.d2.client.example/");
        } else {
            java_sp_hostUrl = "http://booking.d2.client.example/";
        }
        javaHosts.add(java_sp_hostUrl);

        // Entries 0 and 1 are the same host and entry 2 is empty, so restoreSelections checks the
        // first of the pair on a match, and an empty current host selects the third button.
        sqHosts.add("http://open.d.api.client.example/");
        sqHosts.add("http://open.d.api.client.example/");
        sqHosts.add("");
        sqHosts.add("http://open.api.client.example/");
        if (AppGlobals.debugPrefs.contains("sp_key_custom_sq_host_url")) {
            sq_sp_hostUrl = AppGlobals.debugPrefs.getString("sp_key_custom_sq_host_url", "http://open.d.api.client.example/");
        } else {
            sq_sp_hostUrl = "http://open.d.api.client.example/";
        }
        sqHosts.add(sq_sp_hostUrl);

        parkHosts.add("https://park.d.client.example");
        parkHosts.add("https://park.d.client.example");
        parkHosts.add("");
        parkHosts.add("https://park.client.example");
        if (AppGlobals.debugPrefs.contains("sp_key_custom_park_host_url")) {
            park_sp_hostUrl = AppGlobals.debugPrefs.getString("sp_key_custom_park_host_url", "https://park.d.client.example");
        } else {
            park_sp_hostUrl = "https://park.d.client.example";
        }
        parkHosts.add(park_sp_hostUrl);

        // Stops one short of the child count, so the last child is not relabelled; the child count
        // minus one must not exceed the four entries of lable or lable[i] throws.
        for (int i = 0; i < radioGroup.getChildCount() - 1; i++) {
            ((RadioButton) radioGroup.getChildAt(i)).setText(String.format(getString(lable[i]), phpHosts.get(i)));
        }

        for (int i = 0; i < javaRadioGroup.getChildCount() - 1; i++) {
            ((RadioButton) javaRadioGroup.getChildAt(i)).setText(String.format(getString(lable[i]), javaHosts.get(i)));
        }

        for (int i = 0; i < shouqiRadioGroup.getChildCount() - 1; i++) {
            ((RadioButton) shouqiRadioGroup.getChildAt(i)).setText(String.format(getString(lable[i]), sqHosts.get(i)));
        }

        for (int i = 0; i < parkRadioGroup.getChildCount() - 1; i++) {
            ((RadioButton) parkRadioGroup.getChildAt(i)).setText(String.format(getString(lable[i]), parkHosts.get(i)));
        }
    }

    private void restoreSelections() {
        serverUrlText.setText(sp_hostUrl);
        // The active host comes from UrlConfig, so a host that matches no list entry leaves the
        // group with nothing checked.
        String config_sp_hosturl = UrlConfig.getApiUrl();
        hostSelected = config_sp_hosturl;

        // Breaks on the first match, so when the custom host equals a fixed one, the fixed button
        // is checked.
        for (int i = 0; i < phpHosts.size(); i++) {
            if (phpHosts.get(i).equals(config_sp_hosturl)) {
                radioGroup.check(phpHostRadioId[i]);
                checkedID = radioGroup.getCheckedRadioButtonId();
                break;
            }
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

            }
        });

        javaServerUrlText.setText(java_sp_hostUrl);
        java_hostSelected = UrlConfig.getOrderUrl();
        for (int i = 0; i < javaHosts.size(); i++) {
            if (javaHosts.get(i).equals(java_hostSelected)) {
                javaRadioGroup.check(javaHostRadioId[i]);
                javaCheckedID = javaRadioGroup.getCheckedRadioButtonId();
                break;
            }
        }

        javaRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

            }
        });

        parkServerUrlText.setText(park_sp_hostUrl);
        park_hostSelected = UrlConfig.getParkHost();
        for (int i = 0; i < parkHosts.size(); i++) {
            if (parkHosts.get(i).equals(park_hostSelected)) {
                parkRadioGroup.check(parkHostRadioId[i]);
                parkCheckedID = parkRadioGroup.getCheckedRadioButtonId();
                break;
            }
        }

        parkRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

            }
        });

        shouqiServerUrlText.setText(sq_sp_hostUrl);
        sq_hostSelected = UrlConfig.getOpenApiUrl();
        for (int i = 0; i < sqHosts.size(); i++) {
            if (sqHosts.get(i).equals(sq_hostSelected)) {
                shouqiRadioGroup.check(sqHostRadioId[i]);
                shouqiCheckedID = shouqiRadioGroup.getCheckedRadioButtonId();
                break;
            }
        }

        shouqiRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

            }
        });
    }

    @Override
    protected void finishActivity() {
        // The typed custom text replaces the last entry before lookup, so checking the custom
        // button selects whatever is in the field now, e.g. a URL edited on this visit.
        int index = phpHosts.size() - 1;
        String url = serverUrlText.getText().toString();
        if (index >= 0) {
            phpHosts.set(index, url);
        }

        RadioGroup radioGroup = this.radioGroup;
        int radioButtonId = radioGroup.getCheckedRadioButtonId();
        View radioButton = radioGroup.findViewById(radioButtonId);
        // indexOfChild gives the button's position among the group's children, and that position
        // is used directly as a list index, hence the order rule.
        int idx = radioGroup.indexOfChild(radioButton);

        // java radioGroup
        int java_index = javaHosts.size() - 1;
        String java_hosturl = javaServerUrlText.getText().toString();
        if (java_index >= 0) {
            javaHosts.set(java_index, java_hosturl);
        }

        javaRadioGroup = this.javaRadioGroup;
        int java_buttonId = javaRadioGroup.getCheckedRadioButtonId();
        View java_radioButton = javaRadioGroup.findViewById(java_buttonId);
        int java_idx = javaRadioGroup.indexOfChild(java_radioButton);

        // shouqi radioGroup
        int sq_index = sqHosts.size() - 1;
        String sq_hosturl = shouqiServerUrlText.getText().toString();
        if (sq_index >= 0) {
            sqHosts.set(sq_index, sq_hosturl);
        }

        shouqiRadioGroup = this.shouqiRadioGroup;
        int sq_buttonId = shouqiRadioGroup.getCheckedRadioButtonId();
        View sq_radioButton = shouqiRadioGroup.findViewById(sq_buttonId);
        int sq_idx = shouqiRadioGroup.indexOfChild(sq_radioButton);

        // park radioGroup
        int park_index = parkHosts.size() - 1;
        String park_hosturl = parkServerUrlText.getText().toString();
        if (park_index >= 0) {
            parkHosts.set(park_index, park_hosturl);
        }

        parkRadioGroup = this.parkRadioGroup;
        int park_buttonId = parkRadioGroup.getCheckedRadioButtonId();
        View park_radioButton = parkRadioGroup.findViewById(park_buttonId);
        int park_idx = parkRadioGroup.indexOfChild(park_radioButton);

        // indexOfChild returns -1 when no button is checked
        if (idx >= 0 && idx < phpHosts.size()) {
            // Reached only when a php button is checked; without one, changes in the other groups
            // are discarded as well.
            String newPhpHost = phpHosts.get(idx);
            // A group with no checked button contributes an empty host, which never counts as a
            // change but is still written below.
            String newJavaHost = "";
            if (java_idx >= 0 && java_idx < javaHosts.size()) {
                newJavaHost = javaHosts.get(java_idx);
            }
            String newSqHost = "";
            if (sq_idx >= 0 && sq_idx < sqHosts.size()) {
                newSqHost = sqHosts.get(sq_idx);
            }
            String newParkHost = "";
            if (park_idx >= 0 && park_idx < parkHosts.size()) {
                newParkHost = parkHosts.get(park_idx);
            }

            // A change is any non-empty new host that differs from its baseline; e.g. editing only
            // the custom text while a fixed button is checked saves nothing, not even the text.
            if ((!TextUtils.isEmpty(newPhpHost) && !hostSelected.equals(newPhpHost))
                    || (!TextUtils.isEmpty(newJavaHost) && !java_hostSelected.equals(newJavaHost))
                    || (!TextUtils.isEmpty(newSqHost) && !sq_hostSelected.equals(newSqHost))
                    || (!TextUtils.isEmpty(newParkHost) && !park_hostSelected.equals(newParkHost))) {
                // All four chosen hosts and then all four custom texts are written with
                // synchronous commit() before the logout and the event below.
                AppGlobals.debugPrefs.edit().putString("sp_key_php_host_url", newPhpHost).commit();
                AppGlobals.debugPrefs.edit().putString("sp_key_java_host_url", newJavaHost).commit();
                AppGlobals.debugPrefs.edit().putString("sp_key_sq_host_url", newSqHost).commit();
                AppGlobals.debugPrefs.edit().putString("sp_key_park_host_url", newParkHost).commit();

                AppGlobals.debugPrefs.edit().putString("sp_key_custom_php_host_url", url).commit();
                AppGlobals.debugPrefs.edit().putString("sp_key_custom_java_host_url", java_hosturl).commit();
                AppGlobals.debugPrefs.edit().putString("sp_key_custom_sq_host_url", sq_hosturl).commit();
                AppGlobals.debugPrefs.edit().putString("sp_key_custom_park_host_url", park_hosturl).commit();

                // The session is cleared and subscribers on adEventBus are told the host changed;
                // the event carries null.
                UserSession.logout(); // 执行退出逻辑
                AppGlobals.adEventBus.post(new HostChangedEvent(null));
            }
        }

        // Runs whether or not anything was saved.
        super.finishActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyMapView();
        setTitleText("设置环境");
        setLeftButtonBackground(R.drawable.btn_title_back);
        // Order matters: restoreSelections reads the lists and custom hosts that loadHostOptions
        // fills.
        loadHostOptions();
        restoreSelections();
        setupExportButton();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs the save logic in finishActivity before the default key handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finishActivity();
        }
        return super.onKeyDown(keyCode, event);
    }
}
