/*
 * Fragment that collects invoice details (title, address, contact name and phone) and submits an
 * invoice request for an amount and remark passed in its arguments. onCreateView reads the
 * arguments, binds the views, and fills them from the last saved InvoiceInfo or the logged-in
 * user's phone. Delivery is paid either with 500 e-coins or by express, and the e-coin choice is
 * offered only when the cached balance reaches 500. Title and address are edited in
 * EditTextActivity and come back through onActivityResult. A successful submit stores the
 * InvoiceInfo, deducts the e-coins locally and closes the activity; a failure offers a retry.
 */
package cn.obbetor.android.client.activity;

import cn.obbetor.android.client.ToastUtil2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.invoice.InvoiceInfo;
import cn.obbetor.android.client.module.account.model.UserInfo;
import cn.obbetor.android.client.data.UserStatusManager;
import cn.obbetor.android.client.data.network.NetInvoice;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.actions.Action2;
import cn.obbetor.android.client.view.CanClearEditText;

public class ApplyInvoice extends Fragment implements View.OnClickListener {
	
    /**
     * Set while a submit is in flight so repeated taps on apply send only one request. It is
     * cleared in both result dialogs and when the reply arrives after the fragment lost its
     * activity.
     */
    private boolean isSaveInvoice = false;

	private View viewTitleContainer, viewAddressContainer, applyBtn;

	private TextView tvTitle, tvAddress;

	private CanClearEditText edtPhone, edtName;

	private static final int EDIT_TITILE_REQ_CODE = 0;
	private static final int EDIT_ADDRESS_REQ_CODE = 1;

	/**
	 * Amount and remark come from the fragment arguments and are sent with the request;
	 * invoiceType only picks the header label text.
	 */
	private int invoiceMoney;

	private String invoiceRemark;

	private int invoiceType;

	private RelativeLayout payEcoins;
	private RelativeLayout payExpress;

	/**
	 * Boxed flags: isDrivingFeeSelected is set to true in initView and picks invoice type 1, while
	 * isPayEcoinsSelected picks e-coin over express payment. Both are null until initView runs.
	 */
	private Boolean isDrivingFeeSelected;
	private Boolean isPayEcoinsSelected;

	private ImageView payEcoinsView;

	private ImageView payExpressView;

	private TextView notEnoughEcoinsView;
	
	private TextView whatIsEcoins;
	
    /**
     * Cached e-coin balance parsed from the user info, with an empty value read as 0; it is
     * compared against the 500-coin delivery price.
     */
    private int ecoinsCount;
    
    public TextView maxMoneyText;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_applyinvoice, null);
        getArgs();
        initView(view);
        updateView(view);
        return view;
    }
    
    private void getArgs() {
        // getArguments() must not be null here; invoiceMoney and invoiceType default to 0 when
        // absent, and remark may be null.
        Bundle args = getArguments();
        invoiceMoney = args.getInt("invoiceMoney", 0);
        invoiceRemark = args.getString("remark"); //备注
        invoiceType = args.getInt("invoiceType",0);
    }
    
    private void initView(View view) {
		viewTitleContainer = view.findViewById(R.id.view_title_container);
		viewAddressContainer = view.findViewById(R.id.view_address_container);
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvAddress = (TextView) view.findViewById(R.id.tv_address);
		edtName = (CanClearEditText) view.findViewById(R.id.edt_name);
		edtPhone = (CanClearEditText) view.findViewById(R.id.edt_phone);
		applyBtn = view.findViewById(R.id.btn_invoiceApply);
        maxMoneyText = (TextView)view.findViewById(R.id.tv_apply_invoice_title);
        // The header joins the amount and the type label; for example, 300 with type 0 gives 300
        // followed by the invoice_hint_type2 text.
        maxMoneyText.setText(invoiceMoney + getNameType(invoiceType));
        
        isDrivingFeeSelected = true;
        
		payEcoinsView = (ImageView) view.findViewById(R.id.payecoins_image);
		payExpressView = (ImageView) view.findViewById(R.id.payexpress_image);
		payEcoins = (RelativeLayout) view.findViewById(R.id.payecoins);
		payExpress = (RelativeLayout) view.findViewById(R.id.payexpress);
		notEnoughEcoinsView = (TextView) view.findViewById(R.id.not_enough_ecoins);
		final UserInfo user = AppUtil.copyUserInfo(UserStatusManager.getUserInfo());
		ecoinsCount = TextUtils.isEmpty(user.getEcoins()) ? 0 : Integer.parseInt(user.getEcoins());
		// With 500 or more e-coins, e-coin payment is preselected, the shortage note is hidden and
		// both rows are made clickable. Below 500, express is checked and neither row gets a
		// listener, so the choice is fixed.
		if (ecoinsCount >= 500) {
			isPayEcoinsSelected = true;
			payEcoinsView.setImageResource(R.drawable.radiobutton_checked);
			notEnoughEcoinsView.setVisibility(View.GONE);
			payEcoins.setOnClickListener(this);
			payExpress.setOnClickListener(this);
		} else {
			isPayEcoinsSelected = false;
			payExpressView.setImageResource(R.drawable.radiobutton_checked);
		}
		whatIsEcoins = (TextView) view.findViewById(R.id.whatisecoins);
		// The introduction string is followed by a colored "what are e-coins" text, rendered as
		// HTML; tapping it opens the Ecoins screen.
		String whatisEcoinsText = this.getString(R.string.invoice_ecoins_introduction) + "<font color=#178cd1>什么是e币？</font>";
		whatIsEcoins.setText(Html.fromHtml(whatisEcoinsText));
		whatIsEcoins.setOnClickListener(this);
		
		viewTitleContainer.setOnClickListener(this);
		viewAddressContainer.setOnClickListener(this);
		applyBtn.setOnClickListener(this);
	}
	
	
	public String getNameType(int type) {
	    // Type 0 gives the invoice_hint_type2 label, and any other type gives invoice_hint_type1.
	    return type == 0 ? getString(R.string.invoice_hint_type2) : getString(R.string.invoice_hint_type1);
	}
	
	private void showSaveSuccess() {
	    final UserInfo user = AppUtil.copyUserInfo(UserStatusManager.getUserInfo());
        // The balance is re-read from the cache. If e-coins were chosen and at least 500 remain,
        // 500 are deducted and saved locally; for example, 620 becomes 120.
        ecoinsCount = TextUtils.isEmpty(user.getEcoins()) ? 0 : Integer.parseInt(user.getEcoins());
	    if (isPayEcoinsSelected && ecoinsCount >= 500) {
			ecoinsCount -= 500;
			user.setEcoins(String.valueOf(ecoinsCount));
			UserStatusManager.setUserInfo(user);
		}
		// The payment options are recomputed from the new balance as in initView; for example, 120
		// leaves express as the choice.
		if (ecoinsCount >= 500) {
			isPayEcoinsSelected = true;
			payEcoinsView.setImageResource(R.drawable.radiobutton_checked);
			notEnoughEcoinsView.setVisibility(View.GONE);
			payEcoins.setOnClickListener(this);
			payExpress.setOnClickListener(this);
		} else {
			isPayEcoinsSelected = false;
			payExpressView.setImageResource(R.drawable.radiobutton_checked);
		}
	    // The success dialog cannot be cancelled; its only button finishes the host activity.
	    new AlertDialog.Builder(getActivity())
        .setIcon(R.drawable.invoice_check)
        .setTitle(R.string.invoice_sub_success_title)
        .setMessage(R.string.invoice_sub_success_msg)
        .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        }).show().setCancelable(false);
	    // Clearing the flag lets apply send a new request.
	    isSaveInvoice = false;
	}
	
	private void showSaveFailed() {
	    new AlertDialog.Builder(getActivity())
	    .setMessage(R.string.invoice_sub_failed_msg)
	    .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Try again reruns saveInvoiceInfo, which checks the fields again; cancel just
                // closes the dialog.
                saveInvoiceInfo();
            }
        })
        .setNegativeButton(R.string.common_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        })
        .show();
	    isSaveInvoice = false;
	}
	
	@Override
    public void onClick(View v) {
        AppUtil.hideSoftInput(getActivity());
        switch(v.getId()) {
        case R.id.btn_invoiceApply:
            saveInvoiceInfo();
            break;
        case R.id.view_title_container:
            // The current title text is passed in so editing starts from it; the result returns
            // under EDIT_TITILE_REQ_CODE with the new text in the text extra.
            EditTextActivity.startEditText(this, "发票抬头", "请输入您的发票抬头", tvTitle.getText().toString() == null ? "" : tvTitle.getText().toString(), false, true, EDIT_TITILE_REQ_CODE);
            break;
        case R.id.view_address_container:
            EditTextActivity.startEditText(this, "收件地址", "请输入您的收件地址", tvAddress.getText().toString() == null ? "" : tvAddress.getText().toString(),
                    false, true, EDIT_ADDRESS_REQ_CODE);
            break;
        case R.id.payecoins:
            // The payment choice can change only when the balance covers 500 coins; the rows have
            // no listener otherwise.
            if (ecoinsCount >= 500) {
                isPayEcoinsSelected = true;
                payEcoinsView.setImageResource(R.drawable.radiobutton_checked);
                payExpressView.setImageResource(R.drawable.radiobutton_normal);
            }
            break;
        case R.id.payexpress:
            if (ecoinsCount >= 500) {
                isPayEcoinsSelected = false;
                payEcoinsView.setImageResource(R.drawable.radiobutton_normal);
                payExpressView.setImageResource(R.drawable.radiobutton_checked);
            }
            break;
        case R.id.whatisecoins:
            gotoEcoins();
            break;
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK changes anything; a cancelled edit leaves the title or address as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case EDIT_TITILE_REQ_CODE:
                String title = data.getStringExtra("text");
                tvTitle.setText(title);
                break;
            case EDIT_ADDRESS_REQ_CODE:
                String address = data.getStringExtra("text");
                tvAddress.setText(address);
                break;
            default:
                break;
            }
        }
    }
	
	
	private void updateView(View view) {
		InvoiceInfo invoice = UserStatusManager.getInvoiceInfo();
		// The phone comes from the saved invoice when it has one, otherwise from the logged-in
		// user; with neither, the field stays empty.
		if (invoice == null || TextUtils.isEmpty(invoice.getPhone())){
			if(UserStatusManager.isLogin())
				edtPhone.setText(UserStatusManager.getUserInfo().getPhone());
		}else{
			edtPhone.setText(invoice.getPhone());
		}
		edtPhone.setIsOnlyNumber(true, 11);
		// Title and address keep their layout text when the saved values are empty, since setText
		// below skips empty content.
		if (invoice != null) {
			setText(tvTitle, invoice.getTitle(), getString(R.string.invoice_default_text_title));
			setText(tvAddress, invoice.getAddress(), getString(R.string.invoice_default_text_addr));
			edtName.setText(invoice.getName());
		}
	}
	
	private void setText(TextView tv, String content, String hint) {
		// Empty or null content leaves the current text in place.
		if (!TextUtils.isEmpty(content)) {
			tv.setText(content);
		}
	}
	
    private boolean check() {
        boolean ret = true;
        // All four fields must be non-empty after trimming; any blank one shows the
        // invoice_input_error toast and blocks the submit.
        if (TextUtils.isEmpty(tvTitle.getText().toString().trim()) || TextUtils.isEmpty(tvAddress.getText().toString().trim())
                || TextUtils.isEmpty(edtPhone.getText().toString().trim()) || TextUtils.isEmpty(edtName.getText().toString().trim())) {
            ToastUtil2.show(getActivity(), R.string.invoice_input_error);
            ret = false;
        }

        return ret;
    }
	
	
	private void saveInvoiceInfo(){
        if (check()) {
            // A second tap while a request is pending does nothing.
            if (!isSaveInvoice) {
                isSaveInvoice = true;
                ((BaseActivity)getActivity()).showWaiting(getString(R.string.pleasewait_waiting));
                final InvoiceInfo invoice = new InvoiceInfo();
                invoice.setTitle(tvTitle.getText().toString().trim());
                invoice.setAddress(tvAddress.getText().toString().trim());
                invoice.setName(edtName.getText().toString().trim());
                invoice.setPhone(edtPhone.getText().toString().trim());
                String type;
                // Codes sent to the server: invoice type 1 for the driving fee, else 2. Payment is
                // 1 with ecoinsAmount 500 for e-coins, else payment 2 with 0.
                if (isDrivingFeeSelected) {
                    type = "1";
                } else {
                    type = "2";
                }
                
                String payType;
                if (isPayEcoinsSelected) {
                    payType = "1";
                } else {
                    payType = "2";
                }
                
                String ecoinsAmount;
                if (isPayEcoinsSelected) {
                    ecoinsAmount = "500";
                } else {
                    ecoinsAmount = "0";
                }
                
                NetInvoice.saveInvoiceInfo(UserStatusManager.getToken(), invoiceMoney, invoiceRemark, invoice,
                        type, payType, ecoinsAmount, new Action2<Integer, String>() {
                    @Override
                    public void run(Integer netState, String errorMsg) {
                        // If the fragment has lost its activity, the reply is dropped and only the
                        // flag is reset, since hideWaiting and the dialogs need the activity.
                        if (getActivity() == null) {
                            isSaveInvoice = false;
                            return;
                        }
                        ((BaseActivity)getActivity()).hideWaiting();
                        if (netState.intValue() == 0) {
                            // The submitted details are cached, so the next visit prefills the
                            // form from them in updateView.
                            UserStatusManager.setInvoiceInfo(invoice);
                            showSaveSuccess();
                        } else {
                            showSaveFailed();
                        }
                    }
                });
            }
        }
	}

	private void gotoEcoins() {
		Intent intent = new Intent(getActivity(), Ecoins.class);
		// Opens the e-coin screen with the transition extra set to normal, without expecting a
		// result.
		intent.putExtra("transition", "normal");
		startActivity(intent);
	}
}
