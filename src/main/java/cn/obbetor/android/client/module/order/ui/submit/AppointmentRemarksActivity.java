/*
 * Edits free-text order remarks with a grid of preset tags that append or remove their text. The
 * static openRemarks loads the appointment config for the order type, stores the caller's callback
 * in a static field and starts this screen with the tag texts and current remarks. selectedReasons
 * keeps tag positions as strings, matched to the text both ways: tapping a tag edits the text, and
 * editing the text unselects tags whose text is gone. Submitting delivers the text through the
 * stored callback and as the activity result, and onDestroy drops the callback.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.analytics.tracker.EventTracker;
import cn.obbetor.android.client.tracking.EventAction;
import cn.obbetor.android.client.tracking.EventPage;
import cn.obbetor.android.client.tracking.EventReporter;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.core.config2.model.AppointmentRequest;
import cn.obbetor.android.client.core.config2.model.AppointmentResponse;
import cn.obbetor.android.client.core.config2.model.CommentTag;
import cn.obbetor.android.client.core.config2.model.LaterTimeRequest;
import cn.obbetor.android.client.core.config2.model.OtherTimeRequest;
import cn.obbetor.android.client.module.order.ui.comment.ReasonAdapter;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.view.EDJGridView;
import cn.obbetor.android.client.util.ListenerUtil;

import java.util.ArrayList;
import java.util.List;

public class AppointmentRemarksActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Character limit: the counter turns red past it, submit refuses longer text, and a tag is not
	 * added if the result would exceed it.
	 */
	private int maxLength = 20;
	private EditText remarksEdit;
	private TextView countText;
	ArrayList<String> remarkItems = new ArrayList<String>();

	private ReasonAdapter remarkAdapter;
	private EDJGridView reasonGrid;
	private List<CommentTag> reasonItems = new ArrayList<CommentTag>();
	/**
	 * Positions stored as strings, so add, remove and contains all go through
	 * String.valueOf(position).
	 */
	private List<String> selectedReasons = new ArrayList<String>();
	private String remarks = "";
	private ScrollView scrollView;

	/**
	 * Static so the static openRemarks can hand values to the instance started by an Intent; both
	 * are set before the activity is launched.
	 */
	private static SubmitOrderConfig.SubmitOrderConfigItem submitItem;
	private static ListenerUtil.ResultCallback<String> resultCallback;

	/**
	 * Builds tags whose id is their index, then pre-selects each tag whose text occurs anywhere in
	 * the incoming remarks, e.g. remarks "A;B;" with tags A, B, C selects "0" and "1". A tag whose
	 * text is part of another tag's text also matches.
	 */
	private void refreshReasons() {
		reasonItems.clear();
		for (int i = 0; i < remarkItems.size(); i++) {
			CommentTag item = new CommentTag(i, remarkItems.get(i));
			reasonItems.add(item);
		}

		showReasons(reasonItems);
		if (!TextUtils.isEmpty(remarks)) {
			for (int i = 0; i < reasonItems.size(); i++) {
				CommentTag item = reasonItems.get(i);
				if (remarks.contains(item.text)) {
					selectedReasons.add(String.valueOf(i));
				}
			}
		} else {
			selectedReasons.clear();
		}

		remarkAdapter.setSelectedPositions(selectedReasons);
		remarkAdapter.notifyDataSetChanged();
	}

	/**
	 * Both exit paths report a confirm event, each with its own page value.
	 */
	@Override
	protected void finishActivity() {
		super.finishActivity();
		EventReporter.reportConfirm(EventPage.RemarkFinish.getValue(), EventAction.Click.getValue(), "1");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		EventReporter.reportConfirm(EventPage.RemarkBack.getValue(), EventAction.Click.getValue(), "1");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_appointment_remarks);
		setTitleText(getString(R.string.write_remarks));
		remarksEdit = (EditText) findViewById(R.id.remarks_edit);
		countText = (TextView) findViewById(R.id.text_count);
		reasonGrid = (EDJGridView) findViewById(R.id.gv_reasons);
		scrollView = (ScrollView) findViewById(R.id.sv_main);

		leftButton.setVisibility(View.VISIBLE);
		rightButton.setText(getString(R.string.common_commit));
		rightButton.setVisibility(View.VISIBLE);

		// The default items are replaced only by a non-empty list; openRemarks always sends this
		// extra, with an empty list when the config response is null.
		ArrayList<String> items = (ArrayList<String>) getIntent().getExtras().get("remarks_items");
		if (items != null && items.size() > 0) {
			remarkItems.clear();
			remarkItems.addAll(items);
		}
		remarks = (String) getIntent().getExtras().get("remarks");
		if (!TextUtils.isEmpty(remarks)) {
			remarksEdit.setText(remarks);
			remarksEdit.setSelection(remarks.length());
		}

		rightButton.setOnClickListener(this);
		remarksEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							scrollView.fullScroll(ScrollView.FOCUS_DOWN);
							remarksEdit.requestFocus();
						}

					}, 200);
				}
			}
		});
		remarksEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventReporter.report(submitItem.source, submitItem.bookingType, EventPage.RemarkInput.getValue(),
						EventAction.Click.getValue());
			}
		});
		remarksEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Runs on every change, including setText from tag taps. It only removes selections
			// and never adds any: empty text clears all, otherwise each tag whose text no longer
			// occurs is dropped, e.g. deleting "B;" from "A;B;" unselects position 1.
			@Override
			public void afterTextChanged(Editable s) {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				remarksEdit.requestFocus();
				if (TextUtils.isEmpty(s.toString())) {
					selectedReasons.clear();
					remarkAdapter.setSelectedPositions(selectedReasons);
					remarkAdapter.notifyDataSetChanged();
				} else {
					for (int i = 0; i < reasonItems.size(); i++) {
						CommentTag item = reasonItems.get(i);
						if (!s.toString().contains(item.text)) {
							selectedReasons.remove(String.valueOf(i));
						}
					}
					remarkAdapter.setSelectedPositions(selectedReasons);
					remarkAdapter.notifyDataSetChanged();
				}

				updateCount();
			}
		});
		updateCount();
		refreshReasons();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		resultCallback = null;
	}

	private void updateCount() {
		// Remaining count can go negative, e.g. 23 characters shows -3 in red.
		int remain = maxLength - remarksEdit.getText().toString().length();
		if (remain < 0) {
			countText.setTextColor(getResources().getColor(R.color.red));
		} else {
			countText.setTextColor(getResources().getColor(R.color.black));
		}
		countText.setText(remain + "");
	}

	/**
	 * oType "0" and any unlisted code load AppointmentRequest, "60" LaterTimeRequest and "170"
	 * OtherTimeRequest. The callback is stored and the screen started from the app's first
	 * activity only once the config load calls back.
	 */
	public static void openRemarks(SubmitOrderConfig.SubmitOrderConfigItem item, String oType, final String remarks,
			ListenerUtil.ResultCallback<String> callback) {
		submitItem = item;
		Class clazz = AppointmentRequest.class;
		switch (oType) {
		case "0":
			clazz = AppointmentRequest.class;
			break;
		case "60":
			clazz = LaterTimeRequest.class;
			break;
		case "170":
			clazz = OtherTimeRequest.class;
			break;
		}
		ConfigManager.getInstance().load(clazz,
				new ListenerUtil.ResultCallback2<AppointmentResponse, ConfigManager.LoadResult>() {
					@Override
					public void onResult(AppointmentResponse appointmentResponse, ConfigManager.LoadResult s) {
						resultCallback = callback;
						Intent intent = new Intent(EDJApp.getInstance().getFirstActivity(),
								AppointmentRemarksActivity.class);
						if (appointmentResponse != null) {
							intent.putExtra("remarks_items", appointmentResponse.remarkItems);
						} else {
							intent.putExtra("remarks_items", new ArrayList<String>());
						}
						intent.putExtra("remarks", remarks);
						EDJApp.getInstance().getFirstActivity().startActivity(intent);
						EventReporter.report(EventPage.RemarkPage.getValue(), EventAction.Visit.getValue());
					}
				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnRight: // 提交
			// Text over the limit only triggers a toast; the screen stays open and nothing is
			// delivered.
			if (remarksEdit.getText().toString().length() > maxLength) {
				ToastUtil.showLongMessage(getString(R.string.appointment_remarks_limit_toast));
			} else {
				// The text goes out twice: through the static callback when openRemarks set one,
				// and as the RESULT_OK intent extra for a caller that started this screen for a
				// result.
				if (resultCallback != null) {
					resultCallback.onResult(remarksEdit.getText().toString());
				}
				EventReporter.reportConfirm(EventPage.RemarkSave.getValue(), EventAction.Click.getValue(), "1");
				Intent intent = new Intent();
				intent.putExtra("remarks", remarksEdit.getText().toString());
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * The first call creates the adapter and the single click listener; later calls only swap the
	 * adapter's list. The listener reads the list passed on the first call, which is the field
	 * that refreshReasons refills in place.
	 */
	private void showReasons(final List<CommentTag> reasonItems) {
		if (remarkAdapter == null) {
			remarkAdapter = new ReasonAdapter(this, reasonItems);
			reasonGrid.setAdapter(remarkAdapter);
			reasonGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					EventReporter.reportIndex(EventPage.RemarkTip.getValue(), EventAction.Click.getValue(), position + "");

					// Deselect removes the first "text;" occurrence, or else the first bare
					// occurrence. setText runs the text watcher first, which may already drop the
					// position; the explicit remove covers text that still contains the tag
					// elsewhere.
					if (selectedReasons.contains(String.valueOf(position))) {
						String r = remarksEdit.getText().toString();
						if (r.contains(reasonItems.get(position).text + ";")) {
							r = r.replaceFirst(reasonItems.get(position).text + ";", "");
						} else {
							r = r.replaceFirst(reasonItems.get(position).text, "");
						}

						remarksEdit.setText(r);
						remarksEdit.setSelection(r.length());
						selectedReasons.remove(String.valueOf(position));
					} else {
						// Select appends the tag text and a semicolon, putting a semicolon before
						// it unless the trimmed text is empty or already ends with one, e.g. "A"
						// plus tag B gives "A;B;". If the result would pass maxLength, the tap
						// changes nothing and shows no message.
						String r = "";
						if (remarksEdit.getText().toString().trim().endsWith(";")
								|| TextUtils.isEmpty(remarksEdit.getText().toString().trim())) {
							r = remarksEdit.getText().toString() + reasonItems.get(position).text + ";";
						} else {
							r = remarksEdit.getText().toString() + ";" + reasonItems.get(position).text + ";";
						}
						if (r.length() <= maxLength) {
							remarksEdit.setText(r);
							remarksEdit.setSelection(r.length());
							// Added after setText, so the watcher run by setText cannot undo it.
							selectedReasons.add(String.valueOf(position));

							// Only these seven tag texts send a tracker event; any other tag sends
							// none.
							if ("写备注".equals(reasonItems.get(position).text)) {
								EventTracker.track("note");
							} else if ("短信联系".equals(reasonItems.get(position).text)) {
								EventTracker.track("sms");
							} else if ("说普通话".equals(reasonItems.get(position).text)) {
								EventTracker.track("mandarin");
							} else if ("戴手套".equals(reasonItems.get(position).text)) {
								EventTracker.track("gloves");
							} else if ("到达准时".equals(reasonItems.get(position).text)) {
								EventTracker.track("ontime");
							} else if ("往返代驾".equals(reasonItems.get(position).text)) {
								EventTracker.track("backforth");
							} else if ("态度和蔼".equals(reasonItems.get(position).text)) {
								EventTracker.track("friendly");
							}
						}
					}
					remarkAdapter.setSelectedPositions(selectedReasons);
					remarkAdapter.notifyDataSetChanged();
				}
			});
		} else {
			remarkAdapter.setReasons(reasonItems);
			remarkAdapter.notifyDataSetChanged();
		}
	}

}
