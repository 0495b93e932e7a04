/*
 * Lets the user dispute an order's fee by selecting preset reasons in a grid and/or typing a
 * comment, then posts them as one comma-joined string with type "1" to the order complaint API.
 * The layout and annotated fields are bound inside createCustomView, which also pops an
 * informational dialog. The commit button stays disabled at 0.3 alpha until at least one reason is
 * selected or the comment is non-empty. The grid click handler, the text watcher and
 * submitFeedback each maintain that rule. Grid selections are kept as position strings and
 * resolved back to reason texts only at submit time.
 */
package cn.obbetor.android.client.activity.order;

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
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.order.ui.comment.ReasonAdapter;
import cn.obbetor.android.client.activity.BaseActivity;
import cn.obbetor.android.client.model.beans.Reason;
import cn.obbetor.android.client.data.api.ApiCallback;
import cn.obbetor.android.client.data.api.ApiClient;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.view.EDJGridView;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;

import com.androidquery.callback.AjaxStatus;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

@ViewMapping(R.layout.activity_complain_fee)
public class ComplainFeeActivity extends BaseActivity {

	/**
	 * These annotated fields are bound by ViewMapUtil.map during setView(createCustomView(null)),
	 * so they are usable only after that call in onCreate.
	 */
	@ViewMapping(R.id.sv_main)
	private ScrollView scrollView;
	
	@ViewMapping(R.id.edt_suggestion)
	private EditText commentEdit;

	@ViewMapping(R.id.gv_reasons)
	private EDJGridView reasonGrid;

	private String orderId;
	private ReasonAdapter reasonAdapter;
	private ArrayList<Reason> reasons = new ArrayList<Reason>();
	private List<Integer> selectedIndexes = new ArrayList<Integer>();
	/**
	 * Chooses between `reasons` and `defaultReasons` at submit time; in the code here it is only
	 * ever set false, so the defaults are used.
	 */
	private boolean useCustomReasons;
	/**
	 * Set in onDestroy and checked before showing the retry dialog, so a response arriving after
	 * the screen is gone opens no dialog.
	 */
	private boolean destroyed;

	private ArrayList<Reason> defaultReasons = new ArrayList<Reason>();
	/**
	 * Selected grid positions as strings; because entries are Strings, remove(String) removes by
	 * value, not by index as remove(int) would on an Integer list.
	 */
	private List<String> selectedPositions = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(createCustomView(null));
		setTopTopic(getString(R.string.complain_fee_title));
		setLeftBtnBak(R.drawable.btn_title_back);
		setBtnText("", getString(R.string.common_commit));
		
		// Starts disabled since nothing is selected or typed yet.
		btnRight.setEnabled(false);
		ViewHelper.setAlpha(btnRight,0.3f);
		
		orderId = getIntent().getExtras().getString("order_id");

		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitFeedback();
			}
		});

		commentEdit.setHint(getString(R.string.complain_fee_hint));

		commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Delayed 200 ms, then scrolls to the bottom; fullScroll hands focus to the
					// bottom-most view, so focus is requested back for the comment box.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							scrollView.fullScroll(ScrollView.FOCUS_DOWN);
							commentEdit.requestFocus();
						}
					}, 200);
				}
			}
		});

		commentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				commentEdit.requestFocus();
				// Disabled only when the comment is empty and no reason is selected; either input
				// alone enables it.
				if(TextUtils.isEmpty(commentEdit.getText()) && selectedPositions.size() <= 0){
                    btnRight.setEnabled(false);
                    ViewHelper.setAlpha(btnRight,0.3f);
                }else{
                   btnRight.setEnabled(true);
                   ViewHelper.setAlpha(btnRight,1f);
                }
			}
		});

		loadReasons();
	}

	/**
	 * Shows the explanatory single-button dialog on every creation, then returns the view built
	 * from this class's annotations.
	 */
	protected View createCustomView(ViewGroup viewGroup) {
		DialogUtils.showSingleButtonDialog(this, getString(R.string.complain_dlg_title), getString(R.string.complain_dlg_content), getString(R.string.common_ok), new ConfirmDialog.DialogClickListener() {
			@Override
			public void onClick(Dialog dialog, ConfirmDialog.DialogButton clickedButton) {
				dialog.dismiss();
			}
		});
		return ViewMapUtil.map(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}

	private void loadReasons() {
		initDefaultReasons();
	}


	/**
	 * 提交投诉反馈
	 */
	private void submitFeedback() {
		// Example: selecting position 1 then 0 and typing "abc" yields "text of reason 2,text of
		// reason 1,abc", with reasons in tap order, not grid order.
		StringBuffer content = new StringBuffer();

		List<Reason> current = null;
		if (useCustomReasons) {
			current = reasons;
		} else {
			current = defaultReasons;
		}

		if (current != null && current.size() > 0) {
			for (String index : selectedPositions) {
				// Entries whose parsed value falls outside 0..size-1 are skipped by the bounds
				// check.
				int i = AppUtil.parseInt(index, -1);
				if (i >= 0 && current.size() > i) {
					if (!TextUtils.isEmpty(content)) {
						content.append(",");
					}
					content.append(current.get(i).getText());
				}
			}
		}

		String comment = commentEdit.getText().toString().trim();

        // With neither reasons nor comment, it prompts the user, disables the button again and
        // sends nothing.
        if (TextUtils.isEmpty(content.toString()) && TextUtils.isEmpty(comment)) {
			ToastUtil.showMessage(getResources().getString(R.string.please_comment));
            btnRight.setEnabled(false);
            ViewHelper.setAlpha(btnRight,0.3f);
            return;
		}

		// The comment goes last, comma-separated only when reasons precede it.
		if (!TextUtils.isEmpty(comment)) {
			if (!TextUtils.isEmpty(content)) {
				content.append(",");
			}
			content.append(comment);
		}

		submitComplainFee(orderId, content.toString());
	}


	/**
	 * 显示默认投诉理由
	 */
	private void initDefaultReasons() {
		// Two fixed reasons at grid positions 0 and 1, with ids 1 and 2.
		useCustomReasons = false;
		defaultReasons.clear();
		defaultReasons.add(new Reason(1, getResources().getString(R.string.complainfee_driver_wrong_click)));
		defaultReasons.add(new Reason(2, getResources().getString(R.string.complainfee_driver_already_online_payed)));
		showReasons(defaultReasons);
	}

	/**
	 * 显示原因
	 * 
	 * @param reasonList 给出的原因集合
	 */
	private void showReasons(ArrayList<Reason> reasonList) {
		// The first call creates the adapter and the toggle listener; later calls only swap the
		// reason list, keeping selectedPositions as they are.
		if (reasonAdapter == null) {
			reasonAdapter = new ReasonAdapter(this, reasonList);
			reasonGrid.setAdapter(reasonAdapter);
			reasonGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// A tap toggles the position; removing the last selection disables the button
					// only if the comment is also empty.
					if (selectedPositions.contains(String.valueOf(position))) {
						selectedPositions.remove(String.valueOf(position));
						if(selectedPositions.size() <= 0 && TextUtils.isEmpty(commentEdit.getText())){
	                        btnRight.setEnabled(false);
	                        ViewHelper.setAlpha(btnRight,0.3f);
	                    }
					} else {
						selectedPositions.add(String.valueOf(position));
                        btnRight.setEnabled(true);
                        ViewHelper.setAlpha(btnRight,1f);
					}
					// Hands the current selection to the adapter and redraws the grid.
					reasonAdapter.setSelectedPositions(selectedPositions);
					reasonAdapter.notifyDataSetChanged();
				}
			});

		} else {
			reasonAdapter.setReasons(reasonList);
			reasonAdapter.notifyDataSetChanged();
		}
	}


	/**
	 * 提交费用投诉
	 *
	 * @param orderId 订单号
	 */
	private void submitComplainFee(String orderId, final String content) {

		showWaiting();

		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("method", "c.order.complain");
		params.put("token", UserSession.getToken());
		params.put("order_id", orderId);
		params.put("content", content);
		params.put("type", "1");
		ApiClient.callOrderApi(params, false, new ApiCallback() {

			@Override
			public void onResponse(String s, JSONObject jsonObject, AjaxStatus apiResponse) {
				// Hidden immediately on any response; the success and retry paths hide it again.
				hideWaiting();

				String errorMsg = EDJApp.getInstance().getString(R.string.check_network);
				int errorCode = -1;
				// A missing body keeps code -1 and the check-network message; a body without
				// "message" yields an empty string.
				if (jsonObject != null) {
					errorCode = jsonObject.optInt("code");
					errorMsg = jsonObject.optString("message", "");
				}

				if (errorCode == 0) {
					onSubmitSuccess();
				} else if (!destroyed) {
					showSubmitRetryDialog(errorMsg, content);
				}
			}
		});
	}

	private void onSubmitSuccess() {
		hideWaiting();
		ToastUtil.showMessage(R.string.complain_success);
		finish();
	}

	private void showSubmitRetryDialog(String errorMsg, final String content) {
		hideWaiting();
		DialogUtils.showConfirmDialog(this, null, errorMsg, getString(R.string.common_cancle), getString(R.string.try_again), new ConfirmDialog.DialogClickListener() {
			@Override
			public void onClick(Dialog dialog, ConfirmDialog.DialogButton clickedButton) {
				dialog.dismiss();
				if (clickedButton == ConfirmDialog.DialogButton.RIGHT) {
					// Resends the already-built content string; grid and text changes made since
					// are not picked up.
					ComplainFeeActivity.this.submitComplainFee(orderId, content);
				}
			}
		});
	}
}
