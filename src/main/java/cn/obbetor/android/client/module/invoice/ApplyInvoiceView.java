/*
 * A form view for requesting an invoice: the user enters an amount, invoice type, title, address,
 * name and phone, picks how delivery is paid, then submits. The constructor maps the layout, wires
 * a text watcher and click listeners, and fills contact fields from the session's saved invoice
 * info. requestInfoDelayed fetches the server's maximum amount, which resets the amount field to
 * that maximum. Each amount edit runs updatePaymentSelection, which picks one of three payment
 * rows from the 500 threshold and the e-coin balance. submitInvoice validates and posts; on
 * success it deducts 500 e-coins locally when paying with them.
 */
package cn.obbetor.android.client.module.invoice;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.net.InvoiceRequests;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.module.account.model.UserInfo;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.view.BaseView;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog.DialogButton;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog.DialogClickListener;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.config.UrlConfig;

import com.android.volley.VolleyError;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@ViewMapping(R.layout.activity_apply_invoice_base)
public class ApplyInvoiceView extends BaseView implements View.OnClickListener {

    @ViewMapping(R.id.tv_apply_invoice_title)
    public TextView maxMoneyView;
    @ViewMapping(R.id.et_real_invoice_number)
    public EditText invoiceNumberEdit;
    @ViewMapping(R.id.rg_invoice_type)
    public RadioGroup invoiceTypeGroup;

    @ViewMapping(R.id.invoice_type_layout)
    public View invoiceTypeLayout;
    @ViewMapping(R.id.choice_invoice_type_layout)
    public View choiceInvoiceTypeLayout;
    @ViewMapping(R.id.choice_driver_count_container)
    public View choiceDriverCountContainer;

    @ViewMapping(R.id.et_invoice_type)
    public TextView invoiceTypeText;
    @ViewMapping(R.id.btn_invoiceApply)
    private View applyButton;
    @ViewMapping(R.id.view_title_container)
    private View titleContainer;
    @ViewMapping(R.id.view_address_container)
    private View addressContainer;

    @ViewMapping(R.id.tv_address)
    private TextView addressView;
    @ViewMapping(R.id.edt_name)
    private EditText nameEdit;
    @ViewMapping(R.id.edt_phone)
    private EditText phoneEdit;
    @ViewMapping(R.id.not_enough_ecoins)
    private TextView notEnoughEcoinsView;


    @ViewMapping(R.id.payecoins_image)
    private ImageView payEcoinsImage;
    @ViewMapping(R.id.freeexpress_image)
    private ImageView freeExpressImage;
    @ViewMapping(R.id.payexpress_image)
    private ImageView payExpressImage;
    @ViewMapping(R.id.payecoins)
    private RelativeLayout payEcoinsLayout;
    @ViewMapping(R.id.freeexpress)
    private RelativeLayout freeExpressLayout;

    @ViewMapping(R.id.payexpress)
    private RelativeLayout payExpressLayout;

    @ViewMapping(R.id.whatisecoins)
    private TextView whatIsEcoinsView;

    @ViewMapping(R.id.et_invoice_title)
    private EditText invoiceTitleEdit;
    /**
     * Read from the session user info in bindListeners and again in onSubmitSuccess; compared with
     * 500 to decide whether e-coin payment is offered.
     */
    private long ecoinBalance;
    /**
     * Set by updatePaymentSelection and by the payment row clicks; submitInvoice maps true to pay
     * type "1" with amount "500" and false to "2" with "0".
     */
    private Boolean payWithEcoins;


    /**
     * True from the moment a submission is sent until its success or failure handler runs;
     * submitInvoice returns early while it is set.
     */
    private boolean submitting = false;

    /**
     * Upper bound enforced by the amount watcher; it stays 0 until loadInvoiceInfo succeeds, so
     * typing "5" before then gives 5 > 0, a toast, and an emptied field.
     */
    private int maxInvoiceMoney = 0;
    /**
     * Holds the server's invoiceLimit as passed to setInvoiceLimit.
     */
    private int  invoiceLimit = 0;
    /**
     * Set in onDetachedFromWindow so a late load response does not touch the views.
     */
    private boolean detached = false;


    /**
     * Kept so that a new submission cancels the previous one before it is replaced.
     */
    private RequestHandle submitRequest;
    private RequestHandle loadRequest;


	/**
	 * Cast to BaseActivity for hiding the keyboard, the waiting dialog and finish, so the view has
	 * to be created with a BaseActivity context.
	 */
	private Context context;


    /**
     * All setup, including the session reads, happens inside construction through initView.
     */
    public ApplyInvoiceView(Context context, AttributeSet attrs) {
       super(context, attrs);
		this.context = context;
        initView();
    }

    /**
     * The watcher is attached before setInvoiceLimit so the default "0" passes through it; at that
     * point the balance is still 0, so the pay-express row is checked. bindListeners then reads
     * the real balance and reruns the selection, e.g. balance 800 switches to e-coins.
     */
    private void initView () {
        View view = ViewMapUtil.map(this);
        addAmountWatcher(view);
        setInvoiceLimit(maxInvoiceMoney, invoiceLimit); // 对View的默认值进行初始化
        bindListeners(view);
        addView(view);
        loadUserInfo();
    }


    /**
     * Besides listeners, loads the e-coin balance from the session user info, which therefore has
     * to exist when the view is built.
     */
    private void bindListeners(View v) {

		// 获取账号金额
		ecoinBalance = AppUtil.parseLong(UserSession.getUserInfo().ecoinBalance);

		// 更新支付方式
		updatePaymentSelection();
		whatIsEcoinsView.setOnClickListener(this);
		// 抬头
		titleContainer.setOnClickListener(this);

		// 地址
		addressContainer.setOnClickListener(this);

		// apply
		applyButton.setOnClickListener(this);

		// 开票类型
		invoiceTypeLayout.setOnClickListener(this);

        invoiceTypeText.setOnClickListener(this);

		choiceInvoiceTypeLayout.setOnClickListener(this);

		// 支付方式
		freeExpressLayout.setOnClickListener(this);
		payEcoinsLayout.setOnClickListener(this);
		payExpressLayout.setOnClickListener(this);
		// 开票类型监听
		invoiceTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// radioMale shows the _fuwu text and is sent as style 1, radioFemale shows the
				// _daijia text and is sent as style 2; either choice closes the panel.
				if (invoiceTypeGroup.getCheckedRadioButtonId() == R.id.radioMale) {
					invoiceTypeText.setText(getResources().getString(R.string.invoice_choice_type_text_fuwu));
				} else if (invoiceTypeGroup.getCheckedRadioButtonId() == R.id.radioFemale) {
					invoiceTypeText.setText(getResources().getString(R.string.invoice_choice_type_text_daijia));
				}
				hideInvoiceTypeChoice();
			}
		});
	}

    /**
     * Clears all three indicators so that each caller, which checks one afterwards, leaves exactly
     * one row marked.
     */
    private void resetPaymentImages() {
        payExpressImage.setImageResource(R.drawable.radiobutton_normal);
        payEcoinsImage.setImageResource(R.drawable.radiobutton_normal);
        freeExpressImage.setImageResource(R.drawable.radiobutton_normal);
    }


    /**
     * 设置默认数据
     *
     * @param maxInvoiceMoney
     * @param maxFree
     */
    public void setInvoiceLimit(int maxInvoiceMoney, int maxFree) {
        this.maxInvoiceMoney = maxInvoiceMoney;
        this.invoiceLimit = maxFree;
        maxMoneyView.setText(String.format(getResources().getString(R.string.invoice_max_money), maxInvoiceMoney));
        invoiceNumberEdit.setText("" + maxInvoiceMoney);
    }


    /**
     * Keeps the amount field digits-only and no larger than maxInvoiceMoney, then refreshes the
     * payment choice after every change.
     */
    private void addAmountWatcher(View view) {
        TextWatcher watcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String oldString = invoiceNumberEdit.getText().toString().trim();
                // Non-digit text keeps only its first run of digits: "a12b3" becomes "12", "abc"
                // becomes empty. The setText call re-enters this watcher, and the second pass sees
                // clean digits.
                if (!oldString.matches("^\\d+$") && oldString.length() > 0) {
                    String.valueOf(maxInvoiceMoney);
                    Pattern p = Pattern.compile("\\d+");
                    Matcher m = p.matcher(oldString);
                    if (m.find()) {
                        String newString = m.group();
                        invoiceNumberEdit.setText(newString);
                    } else {
                        invoiceNumberEdit.setText("");
                    }
                } else {
                    if (oldString.length() > 0) {
                        int currentAmount = AppUtil.parseInt(oldString);
                        // With a maximum of 300, typing "350" shows the toast and empties the
                        // field.
                        if (currentAmount > maxInvoiceMoney) {
                            ToastUtil.showLongMessage("超出最大限额，请重新填写");
                            invoiceNumberEdit.setText("");
                        }
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updatePaymentSelection();
            }
        };
        invoiceNumberEdit.addTextChangedListener(watcher);
    }


	@Override
	public void onClick(View paramView) {
		// The keyboard is hidden on every click, before the click is handled.
		AppUtil.hideSoftInput((BaseActivity) context);
		switch (paramView.getId()) {
			case R.id.invoice_type_layout:
				showInvoiceTypeChoice();
                break;
			case R.id.et_invoice_type:
				showInvoiceTypeChoice();
				break;
            case R.id.freeexpress:
				// Free express needs an amount of at least 500: 600 checks it, 400 only shows a
				// toast.
				if (TextUtils.isEmpty(invoiceNumberEdit.getText().toString())) {
					ToastUtil.showLongMessage(getResources().getString(R.string.invoice_toast2));
					return;
				}
				int invoiceMoney = Integer.valueOf(invoiceNumberEdit.getText().toString());
				if (invoiceMoney < 500) {
					ToastUtil.showLongMessage(getResources().getString(R.string.invoice_toast1));
					return;
				} else {
					payWithEcoins = false;
					resetPaymentImages();
					freeExpressImage.setImageResource(R.drawable.radiobutton_checked);
                }
                break;
            case R.id.payecoins:
				if (TextUtils.isEmpty(invoiceNumberEdit.getText().toString())) {
					ToastUtil.showLongMessage(getResources().getString(R.string.invoice_toast2));
					return;
				}
				// E-coin payment is only for amounts under 500, and is applied only when the
				// balance is at least 500; with a lower balance the click changes nothing and
				// shows nothing.
				if (Integer.valueOf(invoiceNumberEdit.getText().toString()) >= 500) {
					ToastUtil.showLongMessage(getResources().getString(R.string.invoice_toast));
				} else {
					if (ecoinBalance >= 500) {
						payWithEcoins = true;
						resetPaymentImages();
						payEcoinsImage.setImageResource(R.drawable.radiobutton_checked);
					}
				}
				break;
			case R.id.payexpress:
				if (TextUtils.isEmpty(invoiceNumberEdit.getText().toString())) {
					ToastUtil.showLongMessage(getResources().getString(R.string.invoice_toast2));
					return;
				}
				// Same guards as the e-coin row: an amount under 500 and a balance of at least 500
				// are needed before this row is checked.
				if (Integer.valueOf(invoiceNumberEdit.getText().toString()) >= 500) {
					ToastUtil.showLongMessage(getResources().getString(R.string.invoice_toast));
				} else {
					if (ecoinBalance >= 500) {
						payWithEcoins = false;
						resetPaymentImages();
						payExpressImage.setImageResource(R.drawable.radiobutton_checked);
					}
				}
				break;
			case R.id.whatisecoins:
				openHelpPage();
				break;
            case R.id.btn_invoiceApply:
                submitInvoice();
                break;
            case R.id.choice_invoice_type_layout:
                hideInvoiceTypeChoice();
                break;
		}
	}


    /**
     * 显示开票类型选择面板
     */

    private void showInvoiceTypeChoice() {
        choiceInvoiceTypeLayout.setVisibility(View.VISIBLE);
        Animation bottom_in = AnimationUtils.loadAnimation(context, R.anim.push_bottom_in);
        bottom_in.setDuration(400);


        Animation alpha_in = AnimationUtils.loadAnimation(context, R.anim.pop_alpha_in);
        alpha_in.setDuration(400);

        choiceInvoiceTypeLayout.startAnimation(bottom_in);
        choiceDriverCountContainer.startAnimation(alpha_in);
    }


    /**
     * 隐藏开票类型选择面板
     */

    private void hideInvoiceTypeChoice() {
        Animation bottom_out = AnimationUtils.loadAnimation(context, R.anim.push_bottom_out);
        bottom_out.setDuration(400);

        Animation alpha_out = AnimationUtils.loadAnimation(context, R.anim.pop_alpha_out);
        alpha_out.setDuration(400);

        alpha_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                choiceInvoiceTypeLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        choiceDriverCountContainer.startAnimation(bottom_out);
        choiceInvoiceTypeLayout.startAnimation(alpha_out);
    }


    /**
     * Three cases for a non-empty amount: 500 or more checks free express; below that, a balance
     * of at least 500 checks e-coins and hides the not-enough note; otherwise pay express. E.g.
     * amount 200 with balance 650 gives e-coins, with balance 300 gives pay express. An empty
     * field leaves the current choice as it is.
     */
    private void updatePaymentSelection() {
		if (!TextUtils.isEmpty(invoiceNumberEdit.getText().toString())) {
			int invoiceMoney = Integer.valueOf(invoiceNumberEdit.getText().toString());
			if (invoiceMoney >= 500) {
				payWithEcoins = false;
				resetPaymentImages();
				freeExpressImage.setImageResource(R.drawable.radiobutton_checked);
			} else if (ecoinBalance >= 500) {
				payWithEcoins = true;
				resetPaymentImages();
				payEcoinsImage.setImageResource(R.drawable.radiobutton_checked);
				notEnoughEcoinsView.setVisibility(View.GONE);
			} else {
				payWithEcoins = false;
				resetPaymentImages();
				payExpressImage.setImageResource(R.drawable.radiobutton_checked);
			}
		}

	}

	/**
	 * Rereads the balance from the session and, when e-coins were used, saves it minus 500 (e.g.
	 * 1200 becomes 700) so the session matches the charge without a refetch. It then resets the
	 * amount to the session's stored maximum and shows a dialog whose button finishes the
	 * activity.
	 */
	private void onSubmitSuccess() {
		UserInfo userAccount = UserSession.getUserInfo();
		ecoinBalance = AppUtil.parseLong(userAccount.ecoinBalance);

		if (payWithEcoins) {
			if (ecoinBalance >= 500) {
				ecoinBalance = ecoinBalance - 500;
				userAccount.ecoinBalance = String.valueOf(ecoinBalance);
				UserSession.saveUserInfo(userAccount);
			}
		}
		invoiceNumberEdit.setText(String.valueOf(UserSession.getInvoice().maxInvoiceMoney));
		updatePaymentSelection();
		DialogUtils.showSingleButtonResDialog(context, R.string.invoice_sub_success_title, R.string.invoice_sub_success_msg,
            R.string.ok, new DialogClickListener() {

                @Override
                public void onClick(Dialog dialog, DialogButton button) {
                    dialog.dismiss();
                    ((BaseActivity) context).finish();
                }
            });
		// Cleared after the dialog is shown, so a later submission is allowed again.
		submitting = false;
	}

	/**
	 * The right button retries through submitInvoice, which validates again; submitting is cleared
	 * right after the dialog appears, so the retry is not blocked.
	 */
	private void onSubmitFailed() {
		DialogUtils.showIntButtonDialog(context, 0, R.string.invoice_sub_failed_msg, R.string.common_cancle,
            R.string.try_again, new DialogClickListener() {

                @Override
                public void onClick(Dialog dialog, DialogButton button) {
                    dialog.dismiss();
                    if (button == DialogButton.RIGHT) {
                        submitInvoice();
                    }
                }
            });
		submitting = false;
	}

	/**
	 * The phone comes from the saved invoice info, or from the logged-in account when that is
	 * empty; without saved info no field is touched.
	 */
	public void loadUserInfo() {
		InvoiceInfo info = UserSession.getInvoice();

		if (info != null) {
			if (TextUtils.isEmpty(info.phone)) {
				if (UserSession.isLoggedIn()) {
					UserInfo userAccount = UserSession.getUserInfo();
					phoneEdit.setText(userAccount.phone);
				}
			} else {
                phoneEdit.setText(info.phone);
			}

			setTextOrDefault(addressView, info.address, getResources().getString(R.string.invoice_default_text_addr));
			nameEdit.setText(info.name);
			invoiceTitleEdit.setText(info.title);
		}
	}

	/**
	 * Writes only a non-empty value; otherwise the view keeps its current text.
	 */
	private void setTextOrDefault(TextView textView, String value, String defaultValue) {
		if (!TextUtils.isEmpty(value)) {
			textView.setText(value);
		}
	}

	/**
	 * Title, address, phone and name must all be non-empty after trimming; any gap gives one
	 * shared toast.
	 */
	private boolean checkInputValid() {
		boolean ret = false;

		if (!TextUtils.isEmpty(invoiceTitleEdit.getText().toString().trim()) && !TextUtils.isEmpty(addressView.getText().toString().trim()) && !TextUtils.isEmpty(phoneEdit.getText().toString().trim())
            && !TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
			ret = true;
		} else {
			ToastUtil.showMessage(R.string.invoice_input_error);
		}

		return ret;
	}

	/**
	 * Order matters: field validation, the duplicate guard, then the minimum amount (e.g. "18" is
	 * rejected). Only after these does it mark submitting and show the waiting dialog, so a
	 * rejected attempt leaves no waiting state behind.
	 */
	private void submitInvoice() {
		if (!checkInputValid() || submitting)
			return;

		String amountStr = invoiceNumberEdit.getText().toString().trim();
		if (TextUtils.isEmpty(amountStr) || AppUtil.parseInt(amountStr) < 19) {
			ToastUtil.showMessage("抱歉，开发票的金额不能小于19元");
			return;
		}

		submitting = true;
		((BaseActivity) context).showWaitingWithMessage(getResources().getString(R.string.pleasewait_waiting));

		InvoiceInfo info = new InvoiceInfo();
		info.title = invoiceTitleEdit.getText().toString().trim();
		info.address = addressView.getText().toString().trim();
		info.name = nameEdit.getText().toString().trim();
		info.phone = phoneEdit.getText().toString().trim();

		// Stays 0 when no radio button is checked and is then sent as an empty string.
		int invoiceStyle = 0;
		if (invoiceTypeGroup.getCheckedRadioButtonId() == R.id.radioMale) {
			invoiceStyle = 1;
		} else if (invoiceTypeGroup.getCheckedRadioButtonId() == R.id.radioFemale) {
			invoiceStyle = 2;
		}

		String payType = (payWithEcoins) ? "1" : "2";
		String payAmount = (payWithEcoins) ? "500" : "0";

		// Only the newest submission's callbacks should reach this view.
		if (submitRequest != null) {
			submitRequest.cancel();
		}

		submitRequest = InvoiceRequests.submit(
            Integer.valueOf(invoiceNumberEdit.getText().toString().trim()), "", info, invoiceStyle == 0 ? "" : String.valueOf(invoiceStyle), payType, payAmount,
            new ResponseListener<Void>() {

                @Override
                public void onSuccess(RequestHandle request, Void response) {
                    ((BaseActivity) context).releaseBaseViews();
                    onSubmitSuccess();
                }

                @Override
                public void onError(RequestHandle request, VolleyError error) {
                    ((BaseActivity) context).releaseBaseViews();
                    onSubmitFailed();
                }
            });

	}


	private void openHelpPage() {
		EDJBaseWebViewActivity.start(context, UrlConfig.getMallInfoUrl(), true, true);
	}
	
	/**
	 * Public entry point that loads the server limits 100 ms later, posted on this view's own
	 * queue.
	 */
	public void requestInfoDelayed() {
		postDelayed(new Runnable() {
			
			@Override
			public void run() {
				loadInvoiceInfo();
			}
		}, 100);		
	}
	/**
	 * Shows loading and cancels any load still in flight. On success, unless detached, it applies
	 * the new maximum (which resets the amount and the payment choice) and refills the contact
	 * fields. On error it shows the error's message; loading is hidden in both cases.
	 */
	private void loadInvoiceInfo(){
		showLoading(null);
		if(loadRequest !=null){
			loadRequest.cancel();
		}
		loadRequest = InvoiceRequests.loadInfo(new ResponseListener<InvoiceInfo>() {
			@Override
			public void onSuccess(RequestHandle request, InvoiceInfo response) {
				hideLoading();
				if(!detached){
					maxInvoiceMoney = response.maxInvoiceMoney;
					int maxFree = response.invoiceLimit;
					setInvoiceLimit(maxInvoiceMoney, maxFree);
					loadUserInfo();
				}
			}

			@Override
			public void onError(RequestHandle request, VolleyError error) {
				hideLoading();
				ToastUtil.showMessage(error.getLocalizedMessage());
			}
		});
	}


	@Override
	protected void onDetachedFromWindow() {
		// Set before the superclass call so any callback that arrives later sees the view as
		// detached.
		detached = true;
		super.onDetachedFromWindow();
	}
}
