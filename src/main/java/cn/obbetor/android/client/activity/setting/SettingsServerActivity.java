/*
 * Lets the user pick the backend base URL and the order-service base URL from four fixed choices
 * each plus one editable custom entry. onCreate builds the candidate lists and labels the radio
 * buttons first. Then it checks the button that matches the active URL. restoreSelection searches
 * the lists that loadServerUrls fills, so the two must run in that order, after the view fields
 * are bound. On back press the chosen URLs are compared with the ones active when the screen
 * opened. Only a change is persisted, followed by logout and a broadcast.
 */
package cn.obbetor.android.client.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.activity.BaseActivity;
import cn.obbetor.android.client.data.api.ApiClient;
import cn.obbetor.android.client.common.api.DataExporter;
import cn.obbetor.android.client.config2.UserSession;

import java.util.ArrayList;

/**
 * 设置服务器地址
 */
public class SettingsServerActivity extends BaseActivity {

    // ======================= 后台接口 ==========================
    public static final String testServerUrl = "http://api.d.service.example/rest/";
    public static final String devServerUrl = "http://203.0.113.1/rest/";
    public static final String preonlineServerUrl = "http://203.0.113.2/rest/";
    public static final String onlineServerUrl = "http://api.service.example/rest/";
    private String serverUrl;

    // ======================= java接口 ==========================
    public static final String testOrderServerUrl = "http://203.0.113.3/";
    public static final String devOrderServerUrl = "http://203.0.113.4/";
    public static final String preonlineOrderServerUrl = "http://203.0.113.5/";
    public static final String onlineOrderServerUrl = "http://order.service.example/";
    public static final String defaultOrderServerUrl = "http://order.d2.service.example/";
    private String orderServerUrl;

    /**
     * Free-text field for the custom backend URL. On save, its text replaces the last entry of
     * serverUrls.
     */
    @ViewMapping(R.id.et_server_url)
    private EditText   serverUrlInput;

    /**
     * Plays the same role as serverUrlInput, for the last entry of orderUrls.
     */
    @ViewMapping(R.id.et_java_server_url)
    private EditText   orderUrlInput;

    @ViewMapping(R.id.rg_setting)
    private RadioGroup serverRadioGroup;

    @ViewMapping(R.id.rg_java_setting)
    private RadioGroup orderRadioGroup;

    /**
     * Radio ids in the same order as serverUrls, so index i is the button for serverUrls.get(i).
     * Index 4 is the custom entry.
     */
    private final int[] serverRadioIds       = { R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4, R.id.radio5 };

    /**
     * Parallel to orderUrls in the same way that serverRadioIds is parallel to serverUrls.
     */
    private final int[] orderRadioIds        = { R.id.radio21, R.id.radio22, R.id.radio23, R.id.radio24, R.id.radio25 };

    /**
     * Format strings for the four fixed choices, each filled with its URL. The order-service
     * labels reuse them.
     */
    private final int[] serverLabelIds       = { R.string.setting_test_server, R.string.setting_test_dev_server,
            R.string.setting_preonline_server, R.string.setting_online_server };

    /**
     * Custom backend URL that is written to ApiClient when none is stored yet.
     */
    private String      defaultServerUrl     = "http://api.d2.service.example/rest/";

    /**
     * Backend URL that was active when the screen opened. saveServerSettings compares the new
     * choice against it to decide whether anything changed.
     */
    private String      selectedServerUrl;

    private String      selectedOrderServerUrl;

    private int         checkedServerRadioId;
    private int         checkedOrderRadioId;

    /**
     * Candidate backend URLs. Indexes 0 to 3 are the fixed constants and index 4 is the custom
     * URL, which saving overwrites with the typed text.
     */
    private ArrayList<String> serverUrls = new ArrayList<String>();

    private ArrayList<String> orderUrls  = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTopTopic("设置环境");
        setLeftBtnBak(R.drawable.btn_title_back);

        // The lists and labels must exist before restoreSelection searches them for the active
        // URL.
        loadServerUrls();
        restoreSelection();

        setupExportButton();
    }

    @Override
    protected View inflateContentView(ViewGroup container) {
        return getLayoutInflater().inflate(R.layout.activity_server_settings, container, false);
    }

    /**
     * 加载可选服务器地址
     */
    private void loadServerUrls() {
        // ======================= 后台接口 ==========================
        serverUrls.add(testServerUrl);
        serverUrls.add(devServerUrl);
        serverUrls.add(preonlineServerUrl);
        serverUrls.add(onlineServerUrl);

        // A stored custom URL fills the fifth slot. When none is stored, the default is both used
        // and saved, so that slot is not empty here.
        serverUrl = ApiClient.getCustomServerUrl();
        if (TextUtils.isEmpty(serverUrl)) {
            ApiClient.setCustomServerUrl(defaultServerUrl);
            serverUrl = defaultServerUrl;
        }

        serverUrls.add(serverUrl);

        // ======================= java接口 ==========================
        orderUrls.add(testOrderServerUrl);
        orderUrls.add(devOrderServerUrl);
        orderUrls.add(preonlineOrderServerUrl);
        orderUrls.add(onlineOrderServerUrl);

        orderServerUrl = ApiClient.getCustomOrderServerUrl();
        if (TextUtils.isEmpty(orderServerUrl)) {
            ApiClient.setCustomOrderServerUrl(defaultOrderServerUrl);
            orderServerUrl = defaultOrderServerUrl;
        }

        orderUrls.add(orderServerUrl);

        // 转化显示字段
        for (int i = 0; i < serverRadioGroup.getChildCount() - 1; i++) {
            ((RadioButton) serverRadioGroup.getChildAt(i)).setText(String.format(getString(serverLabelIds[i]),
                    serverUrls.get(i)));
        }

        // Both label loops stop one short of the child count, so the last (custom) button keeps
        // its layout text. With five buttons, i runs 0 to 3 and reads serverLabelIds[0] to
        // serverLabelIds[3].
        for (int i = 0; i < orderRadioGroup.getChildCount() - 1; i++) {
            ((RadioButton) orderRadioGroup.getChildAt(i)).setText(String.format(getString(serverLabelIds[i]),
                    orderUrls.get(i)));
        }

    }

    /**
     * 初始化radio项
     */
    private void restoreSelection() {
        // The input box starts with the stored custom URL, even when another choice is active.
        serverUrlInput.setText(serverUrl);

        selectedServerUrl = ApiClient.getServerUrl();

        // Matching is by exact string equality. If the active URL matches no candidate, no button
        // is checked and saving later finds no index.
        for (int i = 0; i < serverUrls.size(); i++) {
            if (serverUrls.get(i).equals(selectedServerUrl)) {
                serverRadioGroup.check(serverRadioIds[i]);
                checkedServerRadioId = serverRadioGroup.getCheckedRadioButtonId();
                break;
            }
        }

        serverRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

            }
        });

        orderUrlInput.setText(orderServerUrl);

        selectedOrderServerUrl = ApiClient.getOrderServerUrl();

        for (int i = 0; i < orderUrls.size(); i++) {
            if (orderUrls.get(i).equals(selectedOrderServerUrl)) {
                orderRadioGroup.check(orderRadioIds[i]);
                checkedOrderRadioId = orderRadioGroup.getCheckedRadioButtonId();

                break;
            }
        }

        orderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

            }
        });
    }

    /**
     * Export runs on a new plain thread, off the UI thread. Nothing here waits for it or reports
     * its result.
     */
    private void setupExportButton() {
        ((Button) findViewById(R.id.export)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DataExporter.getInstance().export(SettingsServerActivity.this);
                    }
                }).start();
            }
        });
    }

    /**
     * Called on back press. It rebuilds the choice from the radio groups and input boxes, and
     * writes settings only when a choice differs from the value read at startup.
     */
    @Override
    protected void saveServerSettings() {
        int serverIndex, orderIndex;
        String selectedServer, selectedOrder;
        // The typed text replaces the last candidate before lookup, so choosing the custom button
        // saves what is in the box now, not the stored value.
        int inputIndex = serverUrls.size() - 1;
        String inputServerUrl = serverUrlInput.getText().toString();
        if (inputIndex >= 0) {
            serverUrls.set(inputIndex, inputServerUrl);
        }
        // The checked button's position among the group's children is used as the list index. With
        // nothing checked, the lookup finds no view, indexOfChild gives -1, and the range check
        // below skips saving.
        View rb = serverRadioGroup.findViewById(serverRadioGroup.getCheckedRadioButtonId());
        serverIndex = serverRadioGroup.indexOfChild(rb);

        inputIndex = orderUrls.size() - 1;
        String inputOrderUrl = orderUrlInput.getText().toString();
        if (inputIndex >= 0) {
            orderUrls.set(inputIndex, inputOrderUrl);
        }
        rb = orderRadioGroup.findViewById(orderRadioGroup.getCheckedRadioButtonId());
        orderIndex = orderRadioGroup.indexOfChild(rb);

        // An order index out of range leaves selectedOrder empty, but a backend change alone can
        // still trigger a save.
        if (serverIndex >= 0 && serverIndex < serverUrls.size()) {
            selectedServer = serverUrls.get(serverIndex);

            if (orderIndex >= 0 && orderIndex < orderUrls.size()) {
                selectedOrder = orderUrls.get(orderIndex);
            } else {
                selectedOrder = "";
            }

            // 有修改的情况下
            if (!(TextUtils.isEmpty(selectedServer)) && !selectedServerUrl.equals(selectedServer) || // 后台接口有修改
                    !(TextUtils.isEmpty(selectedOrder)) && !selectedOrderServerUrl.equals(selectedOrder)) {
                // Reached when either non-empty choice differs from its startup value, because &&
                // binds before ||. For example, an unchanged backend with the order choice moved
                // from index 0 to 2 still lands here. Both URLs and both typed custom texts are
                // written even if only one changed; then the session is logged out and the
                // broadcast is sent.
                ApiClient.serverUrl = selectedServer;
                ApiClient.orderServerUrl = selectedOrder;
                ApiClient.saveServerUrl(selectedServer);
                ApiClient.saveOrderServerUrl(selectedOrder);

                ApiClient.setCustomServerUrl(inputServerUrl);
                ApiClient.setCustomOrderServerUrl(inputOrderUrl);

                UserSession.logout();

                // 发送广播
                sendBroadcast(new Intent("cn.obbetor.intent.action.SETTING_SERVER"));
            }
        }

        // The base class step runs whether or not anything was saved.
        super.saveServerSettings();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back press saves first and then falls through to the base key handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            saveServerSettings();
        }
        return super.onKeyDown(keyCode, event);
    }
}
