/*
 * Shows the first step of an invoice request: an amount field capped at a maximum, a remark field
 * capped at 200 characters, an invoice type choice and a next button. onCreateView builds the
 * view, looks the widgets up, attaches two text watchers and then fills the amount with the
 * current maximum, so the amount watcher already runs on that first fill. The watchers keep each
 * field in range as the user types. onClick checks the amount against the minimum, packs amount,
 * remark and type into a Bundle, and hands it to a new ApplyInvoice fragment that replaces this
 * one on the back stack.
 */
package cn.obbetor.android.client.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.view.EDJButtonWithIcon;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@ViewMapping(R.layout.activity_apply_invoice_base)
public class ApplyInvoiceBaseInfo extends Fragment implements View.OnClickListener {
    /**
     * Remark length limit used by the remark watcher; the toast text there repeats the number 200,
     * so both must change together.
     */
    private static final int REMARK_MAX_CHARS = 200;
    ApplyInvoice mApplyInvoice;
    @ViewMapping(R.id.et_real_invoice_number)
    public EditText invoiceNumber;
    @ViewMapping(R.id.tv_apply_invoice_title)
    public TextView maxMoneyText;
    @ViewMapping(R.id.et_remarks)
    public EditText mEtRemark;
    @ViewMapping(R.id.btn_invoiceApply)
    public EDJButtonWithIcon mGoNext;
    @ViewMapping(R.id.rg_invoice_type)
    public RadioGroup invoiceType;
    /**
     * Both bounds stay 0 until setMaxAndMinMoney is called; the amount watcher reads mMaxMoney and
     * onClick reads mMinMoney when they run, so a later call takes effect at once.
     */
    private int mMaxMoney = 0;
    private int mMinMoney = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = ViewMapUtil.map(this);

        findViewAndSetListeners(view);

        // Runs after the watchers are attached, so the amount text set here already passes through
        // the amount watcher; with the initial 0 and 0 it writes "0", which the watcher keeps.
        setMaxAndMinMoney(mMaxMoney, mMinMoney);

        return view;
    }

    /**
     * Needs the view to exist, since it writes to maxMoneyText and invoiceNumber; the amount field
     * is prefilled with the full maximum.
     */
    public void setMaxAndMinMoney(int maxMoney, int minMoney) {
        mMaxMoney = maxMoney;
        mMinMoney = minMoney;
        maxMoneyText.setText(String.format(getString(R.string.invoice_max_money), maxMoney));
        invoiceNumber.setText("" + maxMoney);
    }

    private void findViewAndSetListeners(View view) {
        maxMoneyText = (TextView) view.findViewById(R.id.tv_apply_invoice_title);
        invoiceNumber = (EditText) view.findViewById(R.id.et_real_invoice_number);
        invoiceType = (RadioGroup) view.findViewById(R.id.rg_invoice_type);
        mEtRemark = (EditText) view.findViewById(R.id.et_remarks);
        // Focus starts in the remark field, not the amount field.
        mEtRemark.requestFocus();
        mGoNext = (EDJButtonWithIcon) view.findViewById(R.id.btn_invoiceApply);
        mGoNext.setOnClickListener(this);

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String temp = invoiceNumber.getText().toString().trim();

                String invoiceNumStr = temp;

                // A trimmed value that is not all digits is cut to its first run of digits, e.g.
                // "12a3" becomes "12" and "abc" becomes empty; setText then re-enters this watcher
                // with the cleaned text, which takes the digits branch or, when empty, does
                // nothing.
                if (!temp.matches("^\\d+$")) {
                    if (temp.length() > 0) {
                        String max = String.valueOf(mMaxMoney);

                        // 只保留输入中的第一段数字
                        Pattern p = Pattern.compile("\\d+");
                        Matcher m = p.matcher(temp);
                        if (m.find()) {
                            invoiceNumStr = m.group();
                            invoiceNumber.setText(invoiceNumStr);
                        } else {
                            invoiceNumber.setText("");
                        }
                    }
                } else {
                    if (invoiceNumStr.length() > 0) {
                        int invoiceNum = Integer.valueOf(invoiceNumStr);
                        // Example: with mMaxMoney 500, typing "600" shows the toast and empties
                        // the field, while "500" is kept because the test is strictly greater.
                        if (invoiceNum > mMaxMoney) {
                            Toast.makeText(getActivity(), "超出最大限额，请重新填写", Toast.LENGTH_LONG).show();
                            invoiceNumber.setText("");
                        }
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        };

        TextWatcher remarkWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cuts the remark back to 200 characters and puts the cursor at the end. The
                // setText re-enters this watcher at 200 or fewer, so it does not run again.
                if (s.length() > REMARK_MAX_CHARS) {
                    Toast.makeText(getActivity(), "超出200字，请重新编辑", Toast.LENGTH_LONG).show();
                    // Reads and trims the field itself rather than s, so spaces at either end are
                    // dropped before the cut.
                    String remark = mEtRemark.getText().toString().trim();
                    remark = remark.substring(0, Math.min(remark.length(), REMARK_MAX_CHARS));
                    mEtRemark.setText(remark);
                    mEtRemark.setSelection(remark.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        };

        mEtRemark.addTextChangedListener(remarkWatcher);

        invoiceNumber.addTextChangedListener(textWatcher);
    }

    private void initClickListener() {
        mGoNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_invoiceApply:
                // An empty amount leaves money at 0 and puts no "invoiceMoney" key in the bundle;
                // it still fails the minimum check below whenever mMinMoney is above 0.
                int money = 0;

                Bundle bundle = new Bundle();
                if (invoiceNumber.getText().toString().trim().length() > 0) {
                    money = Integer.valueOf(invoiceNumber.getText().toString().trim());
                    bundle.putInt("invoiceMoney", money);
                }

                // Example: with mMinMoney 100 and 50 entered, the dialog shows and nothing is
                // sent; 100 passes.
                if (money < mMinMoney) {
                    DialogUtils.showOKDialog(getActivity(), String.format(getString(R.string.invoice_min_money), mMinMoney), "", "确定",
                            null);

                    return;
                }

                // The remark goes out untrimmed, unlike the amount.
                bundle.putString("remark", mEtRemark.getText().toString());

                // The key is only set when that button is checked, so the next fragment finds no
                // "invoiceType" for any other choice.
                if (invoiceType.getCheckedRadioButtonId() == R.id.radioMale) {
                    bundle.putInt("invoiceType", 1);
                }

                this.startInvoice(bundle);
                break;
            default:
                break;
        }
    }

    private void startInvoice(Bundle bundle) {
        // The host activity must be a BaseActivity, or this cast throws ClassCastException.
        FragmentTransaction t = ((BaseActivity) getActivity()).getSupportFragmentManager().beginTransaction();
        mApplyInvoice = new ApplyInvoice();
        mApplyInvoice.setArguments(bundle);
        t.replace(R.id.invoice_fragment, mApplyInvoice);
        // Adding to the back stack lets the back key return to this form from ApplyInvoice.
        t.addToBackStack(null);
        t.commit();
    }
}
