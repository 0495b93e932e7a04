/*
 * Edits a free-text appointment remark of at most maxLength characters, with a grid of preset
 * reasons whose taps add or remove their text in the remark. The intent supplies the preset texts
 * (remarks_items) and any earlier remark (remarks). refreshReasons turns the texts into Reason
 * objects and preselects those already found in the remark. Every text change drops selections
 * whose text is gone and refreshes the remaining-character counter. The commit button returns the
 * remark under the same remarks key with RESULT_OK.
 */
package cn.obbetor.android.client.activity.appointment;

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
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.order.ui.comment.ReasonAdapter;
import cn.obbetor.android.client.activity.BaseActivity;
import cn.obbetor.android.client.model.beans.Reason;
import cn.obbetor.android.client.analytics.tracker.EventTracker;
import cn.obbetor.android.client.view.EDJGridView;

import java.util.ArrayList;
import java.util.List;

public class AppointmentRemarksActivity extends BaseActivity implements View.OnClickListener {
	private EditText remarksEdit;
	private ScrollView mainScroll;
	private TextView textCount;
	private EDJGridView reasonsGrid;
	private ReasonAdapter reasonAdapter;

	/**
	 * Character limit shared by the counter, the commit check and the check made before a reason
	 * is appended.
	 */
	private int maxLength = 20;
	ArrayList<String> remarkItems = new ArrayList<String>();
	private ArrayList<Reason> reasons = new ArrayList<Reason>();
	/**
	 * Positions are held as strings, so remove(String.valueOf(i)) removes by value; with Integer
	 * positions, remove(int) would remove by index instead.
	 */
	private List<String> selectedIndexes = new ArrayList<String>();
	private String remarks = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_appointment_remarks);
		setTopTopic(getString(R.string.write_remarks));
		remarksEdit = (EditText) findViewById(R.id.remarks_edit);
		textCount = (TextView) findViewById(R.id.text_count);
		reasonsGrid = (EDJGridView) findViewById(R.id.gv_reasons);
		mainScroll = (ScrollView) findViewById(R.id.sv_main);

		btnLeft.setVisibility(View.VISIBLE);
		btnRight.setText(getString(R.string.common_commit));
		btnRight.setVisibility(View.VISIBLE);

		// Both extras are read through getExtras() with no null check, so the caller must pass a
		// bundle; refreshReasons later calls size() on remarkItems, so remarks_items must be
		// present too.
		remarkItems = (ArrayList) getIntent().getExtras().get("remarks_items");
		remarks = (String) getIntent().getExtras().get("remarks");
		if (!TextUtils.isEmpty(remarks)) {
			// The text is set before the TextWatcher is attached, so afterTextChanged does not run
			// here while reasonAdapter is still null; the initial counter comes from the
			// updateTextCount call at the end of onCreate.
			remarksEdit.setText(remarks);
			remarksEdit.setSelection(remarks.length());
		}

		btnRight.setOnClickListener(this);

		remarksEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Scrolls to the bottom and restores focus 200 ms after the field gains focus,
					// posted through the activity's mHandler.
					mHandler.postDelayed(new Runnable() {
						public void run() {
							mainScroll.fullScroll(ScrollView.FOCUS_DOWN);
							remarksEdit.requestFocus();
						}
					}, 200);

				}
			}
		});

		remarksEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				mainScroll.fullScroll(ScrollView.FOCUS_DOWN);
				remarksEdit.requestFocus();
				// Clearing the text drops all selections; otherwise only selections whose reason
				// text no longer appears are dropped, and typing a reason's text by hand never
				// selects it.
				if (TextUtils.isEmpty(s.toString())) {
					selectedIndexes.clear();
					reasonAdapter.setSelectedPositions(selectedIndexes);
					reasonAdapter.notifyDataSetChanged();

				} else {
					for (int i = 0; i < reasons.size(); i++) {
						Reason item = reasons.get(i);
						if (!s.toString().contains(item.getText())) {
							selectedIndexes.remove(String.valueOf(i));
						}
					}
					reasonAdapter.setSelectedPositions(selectedIndexes);
					reasonAdapter.notifyDataSetChanged();
				}
				updateTextCount();

			}
		});

		updateTextCount();
		// Creates reasonAdapter, which the TextWatcher needs for any later text change.
		refreshReasons();

	}

	private void updateTextCount() {
		// Remaining characters: a 23-character remark gives 20 - 23 = -3, shown in red; zero or
		// more is shown in black.
		int count = maxLength - remarksEdit.getText().toString().length();

		if (count < 0) {
			textCount.setTextColor(getResources().getColor(R.color.red));

		} else {
			textCount.setTextColor(getResources().getColor(R.color.black));
		}
		textCount.setText(count + "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnRight:
			// A remark over maxLength is not returned; the screen stays open and only a toast is
			// shown.
			if (remarksEdit.getText().toString().length() > maxLength) {
				ToastUtil.showLongMessage(getString(R.string.appointment_remarks_limit_toast));
			} else {
				Intent intent = new Intent();
				intent.putExtra("remarks", remarksEdit.getText().toString());
				setResult(RESULT_OK, intent);
				this.finish();
			}
			break;
		}

	}

	private void refreshReasons() {

		reasons.clear();
		// Each Reason is built with its list position, so grid positions and selectedIndexes
		// entries refer to the same index.
		for (int i = 0; i < remarkItems.size(); i++) {
			reasons.add(new Reason(i, remarkItems.get(i)));
		}
		setupReasonAdapter(reasons);
		if (!TextUtils.isEmpty(remarks)) {
			for (int i = 0; i < reasons.size(); i++) {
				Reason item = reasons.get(i);
				// Preselects every reason whose text occurs anywhere in the incoming remark.
				if (remarks.contains(item.getText())) {
					selectedIndexes.add(String.valueOf(i));
				}
			}
		} else {
			selectedIndexes.clear();
		}
		reasonAdapter.setSelectedPositions(selectedIndexes);
		reasonAdapter.notifyDataSetChanged();

	}

	private void setupReasonAdapter(ArrayList<Reason> reasonList) {
		// The first call creates the adapter and the click listener; later calls only swap the
		// list. The listener reads the reasons field, not reasonList.
		if (reasonAdapter == null) {
			reasonAdapter = new ReasonAdapter(this, reasonList);
			reasonsGrid.setAdapter(reasonAdapter);

			reasonsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					if (selectedIndexes.contains(String.valueOf(position))) {
						String content = remarksEdit.getText().toString();
						// Deselecting removes the first occurrence of the reason with its trailing
						// separator, or the bare text if no separator follows it. setText then
						// runs afterTextChanged at once, which may also drop other selections
						// whose text was inside the removed span.
						if (content.contains(reasons.get(position).getText()
								+ ";")) {
							content = content.replaceFirst(reasons
									.get(position).getText()
									+ ";", "");
						} else {
							content = content.replaceFirst(reasons
									.get(position).getText(), "");
						}
						remarksEdit.setText(content);
						remarksEdit.setSelection(content.length());
						selectedIndexes.remove(String.valueOf(position));
					} else {

						String content;
						// A separator is added first when the trimmed text is non-empty and does
						// not end with one: "abc" plus reason "xy" gives "abc;xy;", and "abc;"
						// gives the same.
						if (!remarksEdit.getText().toString().trim()
								.endsWith(";")
								&& !TextUtils.isEmpty(remarksEdit.getText()
										.toString().trim())) {
							content = remarksEdit.getText().toString() + ";"
									+ reasons.get(position).getText() + ";";
						} else {
							content = remarksEdit.getText().toString()
									+ reasons.get(position).getText() + ";";
						}

						// If the result would exceed maxLength, the text is left as it was and the
						// reason stays unselected.
						if (content.length() <= maxLength) {
							remarksEdit.setText(content);
							remarksEdit.setSelection(content.length());
							selectedIndexes.add(String.valueOf(position));
							if ("".equals(reasons.get(position).getText()
									.toString())) {
								EventTracker.track("note");
							} else if ("".equals(reasons.get(position)
									.getText().toString())) {
								EventTracker.track("sms");
							} else if ("".equals(reasons.get(position)
									.getText().toString())) {
								EventTracker.track("mandarin");
							} else if ("".equals(reasons.get(position)
									.getText().toString())) {
								EventTracker.track("gloves");
							} else if ("".equals(reasons.get(position)
									.getText().toString())) {
								EventTracker.track("ontime");
							} else if ("".equals(reasons.get(position)
									.getText().toString())) {
								EventTracker.track("backforth");
							} else if ("".equals(reasons.get(position)
									.getText().toString())) {
								EventTracker.track("friendly");
							}
						}

					}
					// Pushes the updated selection to the grid after either branch.
					reasonAdapter.setSelectedPositions(selectedIndexes);
					reasonAdapter.notifyDataSetChanged();
				}
			});
		} else {
			reasonAdapter.setReasons(reasonList);
			reasonAdapter.notifyDataSetChanged();
		}
	}

}
