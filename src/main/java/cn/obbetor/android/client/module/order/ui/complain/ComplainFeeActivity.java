/*
 * Fee complaint form for one order: the user picks reasons from a grid and/or types text. The
 * submit button is enabled only while at least one reason is selected or the text is non-empty;
 * the text watcher and the grid click handler both keep this rule. submitFeedback maps the
 * selected grid positions to reason texts, joins them with commas, appends the trimmed text and
 * sends the result through ServiceApi.submitOrderComplaint. A failure opens a retry dialog that
 * resends the same string, and a success shows a toast and finishes.
 */
package cn.obbetor.android.client.module.order.ui.complain;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.ServiceApi;
import cn.obbetor.android.client.api.request.JsonRequest;
import cn.obbetor.android.client.core.config2.model.CommentTag;
import cn.obbetor.android.client.module.order.ui.comment.ReasonAdapter;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.view.EDJGridView;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;
import com.nineoldandroids.view.ViewHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@ViewMapping(R.layout.activity_complain_fee)
public class ComplainFeeActivity extends BaseActivity {


    /** Order id of the complained order */
    private String orderId;
    private JsonRequest complainRequest;

    @ViewMapping(R.id.gv_reasons)
    private EDJGridView reasonGrid;

    @ViewMapping(R.id.edt_suggestion)
    private EditText suggestionEdit;

    @ViewMapping(R.id.sv_main)
    private ScrollView mainScroll;

    private List<CommentTag> appointmentReasons = new ArrayList<CommentTag>();
    private List<Integer> selectedIndexes = new ArrayList<Integer>();
    private List<CommentTag> driverReasons = new ArrayList<CommentTag>();
    /**
     * Holds grid positions as decimal strings in tap order, so the joined feedback follows the
     * order in which reasons were picked.
     */
    private List<String> selectedReasons = new ArrayList<String>();

    private ReasonAdapter reasonAdapter;
    private boolean appointmentMode;

    private void submitFeedback() {
        StringBuffer reasonFeedback = new StringBuffer();
        // loadDriverReasons sets appointmentMode to false, which selects driverReasons.
        List<CommentTag> reasons = appointmentMode ? appointmentReasons : driverReasons;
        if (null != reasons && reasons.size() > 0) {
            for (String reason : selectedReasons) {
                // A non-numeric or out-of-range entry maps to nothing and is skipped. Example:
                // selected ["1","0"] with the two driver reasons gives text of reason 1, a comma,
                // then text of reason 0.
                int index = AppUtil.parseInt(reason, -1);
                if (index >= 0 && reasons.size() > index) {
                    if (!TextUtils.isEmpty(reasonFeedback)) {
                        reasonFeedback.append(',');
                    }
                    reasonFeedback.append(reasons.get(index).text);
                }
            }
        }

        String suggestion = suggestionEdit.getText().toString().trim();

        // With no reason and no text the screen shows a prompt and disables the button again
        // instead of sending.
        if (TextUtils.isEmpty(reasonFeedback.toString()) && TextUtils.isEmpty(suggestion)) {
            ToastUtil.showMessage(getResources().getString(R.string.please_comment));
            rightButton.setEnabled(false);
            ViewHelper.setAlpha(rightButton, 0.3f);
            return;
        } else if (!TextUtils.isEmpty(suggestion)) {
            if (!TextUtils.isEmpty(reasonFeedback)) {
                reasonFeedback.append(',');
            }
            reasonFeedback.append(suggestion);
        }

        submitComplain(orderId,reasonFeedback.toString());
    }

    private void initReasons() {
        loadDriverReasons();
    }

    /**
     * 加载正常代驾的投诉原因
     */
    private void loadDriverReasons() {
        appointmentMode = false;
        driverReasons.clear();
        // Two fixed reasons from string resources; they sit at grid positions 0 and 1, which are
        // the indexes used by submitFeedback.
        driverReasons.add(new CommentTag(1, getResources().getString(R.string.complainfee_driver_wrong_click)));
        driverReasons.add(new CommentTag(2, getResources().getString(R.string.complainfee_driver_already_online_payed)));

        setupReasonGrid(driverReasons);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ViewMapUtil.map builds the view from the @ViewMapping layout and fills the annotated
        // fields; reasonGrid, suggestionEdit and mainScroll are used only after this call.
        View view = ViewMapUtil.map(this);
        addContentView(view);

        setTitleText(getString(R.string.complain_fee_title));
        setLeftButtonBackground(R.drawable.btn_title_back);

        setLeftAndRightText("", getString(R.string.common_commit));
        // The button starts disabled and drawn at 0.3 alpha until a reason or text exists.
        rightButton.setEnabled(false);
        ViewHelper.setAlpha(rightButton, 0.3f);

        // Without extras orderId stays null and is still passed to the request.
        if (null != getIntent().getExtras()) {
            orderId = getIntent().getExtras().getString("order_id");
        }

        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });

        suggestionEdit.setHint(getString(R.string.complain_fee_hint));
        suggestionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // 文本框获得焦点时，滚动界面到最下方，方便输入
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mainScroll.fullScroll(View.FOCUS_DOWN);
                            suggestionEdit.requestFocus();
                        }
                    }, 200);
                }
            }
        });
        suggestionEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 输入文本框之后，滚动到底部，保证文本框不被键盘挡住
                mainScroll.fullScroll(View.FOCUS_DOWN);
                suggestionEdit.requestFocus();
                // Must match the grid handler's rule: disabled only when the text is empty and no
                // reason is selected.
                if (TextUtils.isEmpty(suggestionEdit.getText()) && selectedReasons.size() <= 0) {
                    rightButton.setEnabled(false);
                    ViewHelper.setAlpha(rightButton, 0.3f);
                } else {
                    rightButton.setEnabled(true);
                    ViewHelper.setAlpha(rightButton, 1.0f);
                }
            }
        });

        initReasons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Cancels any earlier request so only one submission is pending at a time.
     */
    private void submitComplain(String orderId, final String suggestion) {
        showWaiting2();

        if (null != complainRequest) {
            complainRequest.cancel();
        }

        // Sends "1" as the third argument, where ComplainDriverActivity passes "0" to the same
        // call.
        complainRequest = ServiceApi.submitOrderComplaint(orderId, suggestion, "1", new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                onComplainSuccess();
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                showRetryDialog(error.getLocalizedMessage(), suggestion);
            }
        });
    }

    private void showRetryDialog(String message, final String suggestion) {
        hideWaiting();
        DialogUtils.showTwoButtonDialog(this, null, message, getString(R.string.common_cancle),
                getString(R.string.try_again), new ConfirmDialog.DialogClickListener() {

                    @Override
                    public void onClick(Dialog dlg, ConfirmDialog.DialogButton which) {
                        dlg.dismiss();
                        if (which == ConfirmDialog.DialogButton.RIGHT) {
                            // Resends with the orderId field and the same joined string, without
                            // rebuilding it from the current selection.
                            submitComplain(orderId, suggestion);
                        }
                    }
                });
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        // An informational dialog is shown each time the content view is created; its single
        // button only dismisses it.
        DialogUtils.showSingleButtonDialog(this, getString(R.string.complain_dlg_title),
                getString(R.string.complain_dlg_content), getString(R.string.common_ok), new ConfirmDialog.DialogClickListener() {

                    @Override
                    public void onClick(Dialog dlg, ConfirmDialog.DialogButton which) {
                        dlg.dismiss();
                    }
                });

        return super.createContentView(parent);
    }

    private void onComplainSuccess() {
        hideWaiting();
        ToastUtil.showMessage(R.string.complain_success);
        finish();
    }

    private void setupReasonGrid(List<CommentTag> reasons) {
        // The first call creates the adapter and the click handler. Later calls only swap the
        // reason list, keeping the handler and selectedReasons, whose positions then point into
        // the new list.
        if (null == reasonAdapter) {
            reasonAdapter = new ReasonAdapter(ComplainFeeActivity.this, reasons);
            reasonGrid.setAdapter(reasonAdapter);
            reasonGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The list holds strings, so remove(String) drops the matching value rather
                    // than the item at that index.
                    if (selectedReasons.contains(String.valueOf(position))) {
                        selectedReasons.remove(String.valueOf(position));
                        if (selectedReasons.size() <= 0 && TextUtils.isEmpty(suggestionEdit.getText())) {
                            rightButton.setEnabled(false);
                            ViewHelper.setAlpha(rightButton, 0.3f);
                        }
                    } else {
                        selectedReasons.add(String.valueOf(position));
                        rightButton.setEnabled(true);
                        ViewHelper.setAlpha(rightButton, 1.0f);
                    }
                    // Passes the current selection so the adapter redraws the selected cells.
                    reasonAdapter.setSelectedPositions(selectedReasons);
                    reasonAdapter.notifyDataSetChanged();
                }
            });
        } else {
            reasonAdapter.setReasons(reasons);
            reasonAdapter.notifyDataSetChanged();
        }
    }
}
