/*
 * Recharge screen view that lets the user pick a preset amount or type a custom one, choose a
 * company or personal balance account, and start a payment. On construction it inflates its
 * layout, shows the balance for the default account type and requests the recharge configuration.
 * The response fills the amount grid through updateAccountViews, or a built-in list of six amounts
 * does if the response is missing or invalid. Grid clicks and typing both feed getRechargeAmount,
 * which refreshRechargeButton and selectMatchingOption read to label the button and pick a banner.
 * The button checks the amount with checkAmount, then submitRecharge fetches pay types and opens
 * the payment screen.
 */
package cn.obbetor.android.client.module.account;

import cn.obbetor.android.client.module.payment.PayCallback;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbetor.android.base.Globals;
import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.ApiRequests;
import cn.obbetor.android.client.api.PayApi;
import cn.obbetor.android.client.order.model.PayInfo;
import cn.obbetor.android.client.api.request.ApiError;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.module.account.event.AccountChangedEvent;
import cn.obbetor.android.client.module.account.model.RechargeActivity2;
import cn.obbetor.android.client.module.payment.EDJPaymentActivity;
import cn.obbetor.android.client.module.payment.PayChannel;
import cn.obbetor.android.client.module.payment.PayScene;
import cn.obbetor.android.client.module.payment.PaymentManager;
import cn.obbetor.android.client.ui.view.BaseView;
import cn.obbetor.android.client.widgets.GridViewForScrollView;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.TimeUtils;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback2;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 充值的类
 */

public class RechargeActivityView extends BaseView implements View.OnClickListener {

    private ImageView bannerView;
    private RadioGroup accountGroup;
    private RadioButton companyRadio;
    private RadioButton personalRadio;
    private TextView balanceNameView;
    private TextView balanceView;
    private GridViewForScrollView valueGrid;
    private RechargeValueAdapter valueAdapter;
    private TextView rechargeButton;
    private EditText customMoneyInput;
    private Integer bizType;
    /**
     * Account type sent with the payment and used by showBalance to pick which balance is shown;
     * set by the radio group and reset by updateAccountTypeVisibility.
     */
    private int paymentType = PayScene.CompanyRechargePayment.getValue();
    private int payScene = PayChannel.PayRecharge.getValue();
    /**
     * Current recharge configuration; null until a response arrives or after resetAccount, and
     * replaced by the default six-amount list in updateAccountViews when missing or invalid.
     */
    private RechargeActivity2 accountInfo;
    private TextView accountTipView;
    private TextView valuesTipView;
    private ImageView ruleIcon;
    // 充值最小额度
    private int minAmount;
    /**
     * In-flight configuration request, kept so that a new load cancels it and only the latest
     * response updates the grid.
     */
    private RequestHandle accountRequest;
    private Context context;

    /**
     * The context is kept because bindViews, updateAccountViews and the payment success callback
     * use it after construction.
     */
    public RechargeActivityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Passing -1 deselects every grid cell, so a typed amount is not combined with a preset in
     * getRechargeAmount.
     */
    private void clearValueSelection() {
        if (valueAdapter != null) {
            valueAdapter.selectPosition(-1);
        }
    }

    /**
     * Fallback configuration with only amounts set and no activity link; because its first entry
     * is 100, updateAccountViews also derives a minAmount of 100 from it.
     */
    private RechargeActivity2 buildDefaultConfig() {
        List<RechargeActivity2.RechargeOption> option = new ArrayList<RechargeActivity2.RechargeOption>(6);
        option.add(new RechargeActivity2.RechargeOption(null, "100", null));
        option.add(new RechargeActivity2.RechargeOption(null, "300", null));
        option.add(new RechargeActivity2.RechargeOption(null, "500", null));
        option.add(new RechargeActivity2.RechargeOption(null, "700", null));
        option.add(new RechargeActivity2.RechargeOption(null, "900", null));
        option.add(new RechargeActivity2.RechargeOption(null, "1000", null));
        return new RechargeActivity2(null, null, null, 0, 0, option);
    }

    /**
     * At most one source may be non-zero: if the typed value or the preset is zero, the product is
     * zero and the sum equals the other one; if both are set, the result is 0. Example: custom 200
     * and option 0 give 200, custom 0 and option 500 give 500, custom 200 and option 500 give 0,
     * which keeps the button disabled.
     */
    private int getRechargeAmount() {
        int custom = AppUtil.parseInt(customMoneyInput.getText().toString().trim());
        int option;
        if (valueAdapter == null) {
            option = 0;
        } else {
            RechargeActivity2.RechargeOption selectedOption = valueAdapter.getSelectedOption();
            // An empty string stands for no selection, so parseInt is never handed null.
            String amount = selectedOption != null ? selectedOption.amount : "";
            option = AppUtil.parseInt(amount);

        }
        return custom * option == 0 ? custom + option : 0;
    }

    private String getAccountName() {
        return accountInfo == null ? null : accountInfo.accountName;
    }

    private void hideValueViews() {
        valuesTipView.setVisibility(GONE);
        valueGrid.setVisibility(GONE);
        ruleIcon.setVisibility(GONE);
    }

    /**
     * Order matters here. bindViews must find the views before showBalance writes to them.
     * bindViews also sets paymentType through updateAccountTypeVisibility, so the first balance
     * shown matches the visible account type. The event bus registration is paired with
     * unregisterEvents.
     */
    private void init() {
        AppGlobals.adEventBus.register(this);
        setDefaults();
        bindViews();
        showBalance(paymentType);
        loadAccountInfo();
        UserSession.refreshUserInfo((ResultCallback2) null);
    }

    private void setDefaults() {
        bizType = 2;
    }

    private void bindViews() {
        LayoutInflater.from(context).inflate(R.layout.view_recharge_activity_detail, this);

        bannerView = (ImageView) findViewById(R.id.iv_activity);
        balanceView = (TextView) findViewById(R.id.id_tv_balance);
        balanceNameView = (TextView) findViewById(R.id.id_tv_balance_name);
        companyRadio = (RadioButton) findViewById(R.id.id_rb_company);
        personalRadio = (RadioButton) findViewById(R.id.id_rb_personal);
        // The radio labels use the account names from the cached user info when it is present;
        // otherwise the layout's text stays.
        if (UserSession.getUserInfo() != null) {
            companyRadio.setText(UserSession.getUserInfo().getCompanyName());
            personalRadio.setText(UserSession.getUserInfo().getPersonalName());
        }
        accountTipView = (TextView) findViewById(R.id.id_tv_recharge_account_tip);
        accountGroup = (RadioGroup) findViewById(R.id.id_rg_account_container);
        // Switching accounts only changes which balance is shown and which paymentType the next
        // payment sends; the amount and the grid selection are left as they are.
        accountGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.id_rb_company:
                    paymentType = PayScene.CompanyRechargePayment.getValue();
                    break;
                case R.id.id_rb_personal:
                    paymentType = PayScene.PersonRechargePayment.getValue();
                    break;
                default:
                    break;
            }
            //处理余额账户切换逻辑，从UI上直接切换
            showBalance(paymentType);
        });
        // 如果仅开通个人，则不显示账户选择以及提示
        updateAccountTypeVisibility();
        valueGrid = (GridViewForScrollView) findViewById(R.id.gv_recharge_values);
        valuesTipView = (TextView) findViewById(R.id.tv_recharge_values_tip);
        customMoneyInput = (EditText) findViewById(R.id.edit_custom_money);
        ruleIcon = (ImageView) findViewById(R.id.id_iv_activity_rule);
        rechargeButton = (TextView) findViewById(R.id.tv_goto_recharge);

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A digits-only entry clears the preset selection so both sources are never
                // counted together. When clearCustomInput empties the field, the resulting empty
                // string fails isValidInput and leaves the selection alone.
                if (isValidInput(s.toString())) {
                    clearValueSelection();
                }
                // The button is refreshed on every change, even for invalid or empty input, so its
                // label and enabled state follow getRechargeAmount.
                refreshRechargeButton();
            }
        };

        customMoneyInput.addTextChangedListener(watcher);
        customMoneyInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Starts disabled; refreshRechargeButton enables it once the amount is above zero.
        rechargeButton.setEnabled(false);
        rechargeButton.setOnClickListener(this);
    }

    /**
     * Picks the preset with the largest amount not above the current amount and shows its banner.
     * Example: with presets 100, 300 and 500, an amount of 450 picks 300, while an amount of 50
     * matches nothing and passes null to loadBanner, which leaves the image as it was. Among
     * presets that parse to the same value, the first one found is kept, because the comparison is
     * strict.
     */
    private void selectMatchingOption() {
        int amount = getRechargeAmount();
        List<RechargeActivity2.RechargeOption> options = accountInfo == null ? null : accountInfo.options;
        if (options == null) {
            options = new ArrayList<>();
        }
        RechargeActivity2.RechargeOption matchedOption = null;
        for (RechargeActivity2.RechargeOption option : options) {
            if (option != null) {
                if (amount >= AppUtil.parseInt(option.amount)) {
                    if (matchedOption == null
                            || (matchedOption != null && AppUtil
                            .parseInt(option.amount) > AppUtil.parseInt(matchedOption.amount))) {
                        matchedOption = option;
                    }
                }
            }
        }
        loadBanner(matchedOption);
    }

    /**
     * Asks for the pay types for the current scene, account type and amount, and opens the payment
     * screen only when a pay item comes back; a request error is shown as a toast. The amount is
     * read again inside each callback, so it reflects the inputs at the moment that callback runs.
     */
    private void submitRecharge() {
        if (!AppUtil.isNetworkAvailable(EDJApp.getInstance())) {
            ToastUtil.showMessage(R.string.check_network);
        } else {
            PayApi.getPayTypeList(payScene, paymentType, null, null, null, 1, getRechargeAmount(), "0", null, new ResponseListener<PayInfo>() {
                @Override
                public void onSuccess(RequestHandle requestHandle, PayInfo payInfo) {
                    if (payInfo != null && payInfo.getPayItem() != null) {
                        EDJPaymentActivity.start(
                                "",
                                payInfo,
                                payScene,
                                paymentType,
                                0,
                                getRechargeAmount(),
                                "",
                                0, "", new PayCallback() {
                                    @Override
                                    public void onPaySuccess(String orderId) {
                                        Toast.makeText(EDJApp.getInstance(), "充值成功，请您稍后查看余额变化", Toast.LENGTH_SHORT).show();
                                        UserSession.refreshUserInfo((ResultCallback2) null);

                                        // The statistics amount is getRechargeAmount times 100, so
                                        // 300 becomes 30000. It is read before clearCustomInput,
                                        // because clearing a typed amount first could turn it into
                                        // 0.
                                        HashMap<String, Object> map = new HashMap<>();
                                        map.put("phoneNumber", UserSession.getUserInfo().phone);
                                        map.put("currentTimes", TimeUtils.formatNow());
                                        map.put("money", getRechargeAmount() * 100);
                                        map.put("unit", "CNY");
                                        clearCustomInput();
                                        StatisticsHelper.onEvent(context, "id.pay", map);

                                    }

                                    @Override
                                    public void onBalancePay(String orderId, String sdk, JSONObject jsonObject) {

                                    }

                                    @Override
                                    public void onPayError(String orderId, ApiError error) {
                                        // For error code 7, the banner call gets null and the
                                        // configuration is discarded and fetched again through
                                        // resetAccount.
                                        if (7 == error.code) {
                                            loadBanner(null);
                                            resetAccount();
                                        }
                                    }

                                    @Override
                                    public void onPayCancel(String orderId) {

                                    }
                                }
                        );
                    }
                }

                @Override
                public void onError(RequestHandle requestHandle, VolleyError volleyError) {
                    ToastUtil.showMessage(volleyError.getMessage());
                }
            });
        }
    }

    /**
     * Drops the cached configuration and the selection, then reloads; with nothing selected,
     * updateAccountViews selects the first preset again once the response is handled.
     */
    private void resetAccount() {
        accountInfo = null;
        if (valueAdapter != null) {
            valueAdapter.selectPosition(-1);
        }
        loadAccountInfo();
    }

    /**
     * Any earlier request is cancelled first so that an older response cannot overwrite a newer
     * one. On success the result is kept only if isValid passes. Both success and error post
     * updateAccountViews to the UI handler, which substitutes the default options when accountInfo
     * ends up null.
     */
    private void loadAccountInfo() {
        if (accountRequest != null) {
            accountRequest.cancel();
        }

        accountRequest = ApiRequests.getRechargeActivity(
                UserSession.getToken(), new ResponseListener<RechargeActivity2>() {
                    @Override
                    public void onSuccess(RequestHandle requestHandle,
                                          RechargeActivity2 rechargeActivity) {
                        if (rechargeActivity != null
                                && rechargeActivity.isValid()) {
                            accountInfo = rechargeActivity;
                        } else {
                            accountInfo = null;
                        }
                        Globals.UI_HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                updateAccountViews();
                            }
                        });
                    }

                    @Override
                    public void onError(RequestHandle requestHandle, VolleyError volleyError) {
                        accountInfo = null;
                        Globals.UI_HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                updateAccountViews();
                            }
                        });
                    }
                });
    }

    private void showValueViews() {
        valuesTipView.setVisibility(VISIBLE);
        valueGrid.setVisibility(VISIBLE);
        ruleIcon.setVisibility(VISIBLE);
    }

    /**
     * Labels the button with the amount, so 300 gives 立即充值300元. When the amount is 0, including
     * the conflicting case in getRechargeAmount, it uses the plain label and disables the button.
     * It then updates the banner through selectMatchingOption.
     */
    private void refreshRechargeButton() {
        int amount = getRechargeAmount();
        String text = amount > 0 ? String.format("立即充值%d元", amount) : "立即充值";
        rechargeButton.setText(text);
        rechargeButton.setEnabled(amount > 0);
        selectMatchingOption();
    }

    /**
     * Rebuilds the amount grid from accountInfo, falling back to buildDefaultConfig when it is
     * missing, invalid or has no options, so the grid always has entries.
     */
    private void updateAccountViews() {
        if (accountInfo == null || !accountInfo.isValid() || accountInfo.options == null
                || accountInfo.options.size() == 0) {
            accountInfo = buildDefaultConfig();
        }
        showValueViews();

        List<RechargeActivity2.RechargeOption> options = accountInfo.options;
        if (options != null && options.size() > 0) {
            // minAmount comes from the first option, so the list order decides the minimum. An
            // empty or unparsable first amount leaves minAmount and the hint unchanged, and
            // minAmount starts at 0.
            if (!TextUtils.isEmpty(options.get(0).amount)){
                try {
                    minAmount = Integer.parseInt(options.get(0).amount);
                    customMoneyInput.setHint(context.getResources().getString(R.string.custom_money_recharge_hint)
                            +"(最低" + minAmount + ")");
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        // The adapter and its click listener are created only once; later loads just pass the new
        // options to it.
        if (valueAdapter == null) {
            valueAdapter = new RechargeValueAdapter(EDJApp.getInstance(), options);
            valueGrid.setAdapter(valueAdapter);
            valueGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {

                    // selectPosition reports whether the cell became selected; only then is the
                    // typed amount cleared, so a preset and a typed value are not both counted.
                    boolean selected = valueAdapter.selectPosition(position);
                    Adapter adapter = parent.getAdapter();
                    RechargeActivity2.RechargeOption option = (RechargeActivity2.RechargeOption) adapter.getItem(position);
                    loadBanner(option);
                    if (selected) {
                        clearCustomInput();
                    }
                    refreshRechargeButton();
                }
            });
        } else {
            valueAdapter.setOptions(options);
        }

        // When nothing is selected, as on the first load or after resetAccount, the first preset
        // is selected, its banner loaded and the button refreshed.
        if (valueAdapter.getSelectedOption() == null) {
            boolean selected = valueAdapter.selectPosition(0);
            RechargeActivity2.RechargeOption option = (RechargeActivity2.RechargeOption) valueAdapter.getItem(0);
            loadBanner(option);
            if (selected) {
                clearCustomInput();
            }
            refreshRechargeButton();
        }
        // The rule icon and the banner both open the activity link, and the listeners read
        // accountInfo at click time, so a later reload's link is used. Without a link, both
        // listeners are removed and the icon is hidden, even though showValueViews made it visible
        // just before.
        if (accountInfo != null && !TextUtils.isEmpty(accountInfo.activityUrl)) {
            ruleIcon.setVisibility(VISIBLE);
            ruleIcon.setOnClickListener(v -> {
                if (accountInfo != null) {
                    AppGlobals.orderApi.openUrl(EDJApp.getInstance(), accountInfo.activityUrl);
                }
            });
            bannerView.setOnClickListener(v -> {
                if (accountInfo != null) {
                    AppGlobals.orderApi.openUrl(EDJApp.getInstance(), accountInfo.activityUrl);
                }
            });
        } else {
            ruleIcon.setVisibility(GONE);
            ruleIcon.setOnClickListener(null);
            bannerView.setOnClickListener(null);
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before any validation or request is made.
        if (AppUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_goto_recharge:
                if (checkAmount()) {
                    submitRecharge();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 根据选择，来设置选中的余额
     *
     */
    private void showBalance(int paymentType) {
        // Only the two recharge account types are handled; any other value leaves the label and
        // balance as they were. The balance passes through formatCents and then formatAmount, and
        // 0.00 is formatted instead when user info or its balance string is missing.
        if (paymentType == PayScene.CompanyRechargePayment.getValue()) {

            if (UserSession.getUserInfo() != null) {
              balanceNameView.setText(UserSession.getUserInfo().getCompanyName() + "余额 (元)");
            } else {
                balanceNameView.setText("企业账户余额 (元)");
            }
            String temBalance = "0.00";
            if (UserSession.getUserInfo() != null
                    && !TextUtils.isEmpty(UserSession.getUserInfo().companyBalance)) {
                temBalance = AppUtil.formatCents(UserSession.getUserInfo().companyBalance);
            }
            balanceView.setText(AppUtil.formatAmount(temBalance));
        } else if (paymentType == PayScene.PersonRechargePayment.getValue()) {
            if (UserSession.getUserInfo() != null) {
                balanceNameView.setText(UserSession.getUserInfo().getPersonalName() + "余额 (元)");
            } else {
                balanceNameView.setText("个人账户余额 (元)");
            }

            String temBalance = "0.00";
            if (UserSession.getUserInfo() != null
                    && !TextUtils.isEmpty(UserSession.getUserInfo().personalBalance)) {
                temBalance = AppUtil.formatCents(UserSession.getUserInfo().personalBalance);
            }
            balanceView.setText(AppUtil.formatAmount(temBalance));
        }


    }

    /**
     * 输入框的判断类型
     */
    private boolean isValidInput(String input) {
        // Accepts only non-empty strings of ASCII digits; a sign, space or decimal point makes the
        // input invalid.
        return !TextUtils.isEmpty(input) && input.matches("^\\d+$")
                && AppUtil.parseInt(input) >= 0;
    }

    /**
     * Accepts amounts from 1 to 10000 that also reach minAmount. Example with minAmount 100: 50
     * shows the minimum message, 0 or 20000 show the range message, and 300 passes.
     */
    private boolean checkAmount() {
        try {
            int amount = getRechargeAmount();
            if (amount >= 1 && amount <= 10000) {
                if (amount < minAmount) {
                    ToastUtil.showMessage("充值金额不得少于" + minAmount + "元");
                    return false;
                }
                return true;
            }
            ToastUtil.showMessage("有效充值金额" + minAmount + "元到10000元");
        } catch (NumberFormatException e) {
        }
        return false;
    }

    private void clearCustomInput() {
        customMoneyInput.setText("");
    }

    public void unregisterEvents() {
        // Removes the registration made in init, so onAccountUpdated is no longer delivered to
        // this view.
        AppGlobals.adEventBus.unregister(this);
    }

    /**
     * 控制是否可以显示 双/单 账户
     */
    public void updateAccountTypeVisibility() {
        // Shows the account choice only to an authenticated user who is not personal-only,
        // defaulting to the company account; anyone else is fixed to the personal account. Only
        // paymentType changes here, and the balance text follows only when showBalance runs next,
        // as it does in init.
        if (UserSession.isAuthenticated() && !UserSession.getUserInfo().isPersonalOnly()) {
            accountTipView.setVisibility(VISIBLE);
            accountGroup.setVisibility(VISIBLE);
            paymentType = PayScene.CompanyRechargePayment.getValue();
        } else {
            accountTipView.setVisibility(GONE);
            accountGroup.setVisibility(GONE);
            paymentType = PayScene.PersonRechargePayment.getValue();
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onAccountUpdated(AccountChangedEvent event) {
        // An event without data is ignored; otherwise the balance of the currently chosen account
        // is redrawn from user info.
        if (event != null) {
            if (event.getData() != null) {
                showBalance(paymentType);
            }
        }
    }

    private void loadBanner(RechargeActivity2.RechargeOption options){
        // A null option or one without an image URL leaves the current banner untouched; otherwise
        // Glide loads the image, caching it on disk and in memory, with the loading drawable as
        // both placeholder and error image.
        String url = options != null ? options.imageUrl : "";
        if (!TextUtils.isEmpty(url)) {
            com.bumptech.glide.Glide.with(EDJApp.getInstance())
                    .load(url)
                    .placeholder(R.drawable.ad_recharge_banner_loading)
                    .error(R.drawable.ad_recharge_banner_loading)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .skipMemoryCache(false)
                    .into(bannerView);
        }
    }
}
