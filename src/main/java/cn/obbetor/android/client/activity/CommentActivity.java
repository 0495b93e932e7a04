/*
 * Lets a user rate a finished order with one to five stars, pick preset reasons, type a suggestion
 * and submit it. onCreate reads the order and driver ids, and builds the screen only when an order
 * id is present. Tapping a star runs onCheckedChanged, which stores the rating, redraws every star
 * and opens the reason grid; handler message 1501 then rebuilds the grid through refreshReasonList
 * and updateLevelViews. Driver-specific reason lists load asynchronously, falling back to cached
 * config and then to six built-in reasons. submitComment joins the chosen reason texts and the
 * suggestion into request parameters, and the server's reply returns through mHandler to
 * handlerEDMessage.
 */
package cn.obbetor.android.client.activity;

import cn.obbetor.android.client.data.AppCache;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbetor.android.base.util.EDJToast;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ToastUtil2;
import cn.obbetor.android.client.module.order.ui.comment.ReasonAdapter;
import cn.obbetor.android.client.activity.order.CallDriverForOtherActivity;
import cn.obbetor.android.client.beans.CommonConfig;
import cn.obbetor.android.client.model.beans.Reason;
import cn.obbetor.android.client.controller.event.CommentEvent;
import cn.obbetor.android.client.config2.ShareManager;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.data.api.ApiCallback;
import cn.obbetor.android.client.data.api.ApiClient;
import cn.obbetor.android.client.data.api.ConfigLoader;
import cn.obbetor.android.client.core.config.EventBus;
import cn.obbetor.android.client.analytics.tracker.EventTracker;
import cn.obbetor.android.client.ui.anim.ExpandAnimation;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.callback.ConfigCallback;
import cn.obbetor.android.client.widgets.GridViewForScrollView;

import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

public class CommentActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Each star box carries its level as a string tag, which onCheckedChanged parses to get the
	 * rating.
	 */
	private CheckBox level1Box;
	private CheckBox level2Box;
	private CheckBox level3Box;
	private CheckBox level4Box;
	private CheckBox level5Box;
	
	/**
	 * Both divider lines are visible only once a rating above zero is chosen.
	 */
	private TextView splitLine2;
	private TextView splitLine3;

	private Button submitButton;
	private ScrollView detailScroll;

	private EditText suggestionEdit;

	private GridViewForScrollView reasonGrid;

	/**
	 * Reason lists keyed by rating as a decimal string, "1" to "5". This stays null until the
	 * remark callback succeeds or finds a non-empty cached config, and while it is null the
	 * default reasons are used.
	 */
	private HashMap<String, ArrayList<Reason>> driverRemarks;
	private ReasonAdapter reasonAdapter;

	/**
	 * Level 0 means no star has been chosen yet. Levels 0 to 5 index the header texts in
	 * updateTopText.
	 */
	private final static int MAX_LEVEL = 5;
	private final static int MIN_LEVEL = 0;

	/**
	 * Result code handed back to the caller only after the server accepts the comment.
	 */
	public static final int RESULT_COMMENT_DONE = 901;
	private String orderId;
	private String driverId;

	private boolean isLoaded;

	/**
	 * Set in onDestroy so that a remark callback arriving late does not refresh views of a
	 * finished screen.
	 */
	private boolean destroyed;

	/**
	 * Stays 0 until a star is tapped. Submission is refused while it is 0.
	 */
	private int rating;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		orderId= intent.getStringExtra("order_id");
		driverId =intent.getStringExtra("driver_id");

		setView(R.layout.activity_comment);
		setTopTopic(getString(R.string.comment_title));
		setLeftBtnBak(R.drawable.btn_title_back);

		commentHelper = ShareManager.getInstance();

		// Without an order id neither the content views nor the star boxes are set up.
		if (TextUtils.isEmpty(orderId)) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.error_extras), Toast.LENGTH_SHORT).show();
		} else {
			initContent();
			initViews();
		}
	}

	/**
	 * Runs after initContent because the star listener reaches into reasonGrid and suggestionEdit,
	 * which initContent sets up.
	 */
	private void initViews() {
		level1Box = (CheckBox) findViewById(R.id.level1);
		level1Box.setOnCheckedChangeListener(this);
		level1Box.setChecked(false);

		level2Box = (CheckBox) findViewById(R.id.level2);
		level2Box.setOnCheckedChangeListener(this);
		level2Box.setChecked(false);

		level3Box = (CheckBox) findViewById(R.id.level3);
		level3Box.setOnCheckedChangeListener(this);
		level3Box.setChecked(false);

		level4Box = (CheckBox) findViewById(R.id.level4);
		level4Box.setOnCheckedChangeListener(this);
		level4Box.setChecked(false);

		level5Box = (CheckBox) findViewById(R.id.level5);
		level5Box.setOnCheckedChangeListener(this);
		level5Box.setChecked(false);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}

	/**
	 * Finds the content views, shows the empty-rating state, and prepares the reason lists before
	 * any star can be tapped.
	 */
	private void initContent() {
		reasonGrid = (GridViewForScrollView) findViewById(R.id.gv_reasons);
		splitLine2 = (TextView) findViewById(R.id.split2);
		splitLine3 = (TextView) findViewById(R.id.split3);
		// Target height in pixels that the reason grid expands to in toggleSuggestPanel.
		gridHeight = 300;
		submitButton = (Button) findViewById(R.id.btn_sumit_comment);
		detailScroll = (ScrollView) findViewById(R.id.sv_order_detail);
		setSubmitEnabled(true);
		submitButton.setOnClickListener(this);

		suggestionEdit = (EditText) findViewById(R.id.edt_suggestion);
		updateLevelViews(MIN_LEVEL);		
		// The defaults must be filled before any remarks arrive, because refreshReasonList falls
		// back to them whenever no list matches the rating.
		initDefaultReasons();
		loadDriverRemarks();
	}

	
	/**
	 * Applies one rating to every dependent view. At level 0 everything below the header is
	 * hidden.
	 */
	private void updateLevelViews(int level) {
		updateTopText(level);
		updateHint(level);		
		updateSuggestZone(level);
		updateButtonZone(level);
		updateSplitLines(level);
	}
	

	private void updateTopText(int level) {
		TextView topDoc = (TextView) findViewById(R.id.tv_top_doc);

		int[] docIds = { R.string.hint_driver_comment, R.string.very_unhappy,
				R.string.unhappy, R.string.commonly, R.string.good,
				R.string.very_good };
		// The rating indexes the text directly; for example, level 3 gives R.string.commonly. The
		// modulo keeps the index inside the six entries.
		topDoc.setText(docIds[level % docIds.length]);

		// Grey for no rating, orange for five stars, and the four-star colour for one to four
		// stars.
		if (level == 0) {
			topDoc.setTextColor(getColorById(R.color.c666));
		} else if (MAX_LEVEL == level) {
			topDoc.setTextColor(getColorById(R.color.color_ff6600));
		} else {
			topDoc.setTextColor(getColorById(R.color.four_star_color));
		}
	}

	private void updateHint(int level) {
	}


	private void updateSuggestZone(int level) {

		RelativeLayout suggestZone = (RelativeLayout) findViewById(R.id.rl_suggest_zone);
		// The complaint box is hidden at five stars. For one to four stars it is checked again on
		// every update, starting checked only for ratings of 1 or 2.
		if (level == MIN_LEVEL) {
			suggestZone.setVisibility(View.GONE);
		} else {
			suggestZone.setVisibility(View.VISIBLE);

			CheckBox complainBox = (CheckBox) findViewById(R.id.radio_complain);
			if (MAX_LEVEL == level) {
				complainBox.setVisibility(View.GONE);
			} else {
				complainBox.setVisibility(View.VISIBLE);
				complainBox.setChecked(level < 3);
			}
		}
	}

	private void updateButtonZone(int level) {

		LinearLayout buttonZone = (LinearLayout) findViewById(R.id.ll_button_zone);
		if (level == MIN_LEVEL) {
			buttonZone.setVisibility(View.GONE);
		} else {
			buttonZone.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The alpha change gives a visual cue that matches the enabled state: fully opaque when
	 * enabled, 30% when disabled.
	 */
	private void setSubmitEnabled(boolean enabled) {
		if (enabled) {
			com.nineoldandroids.view.ViewHelper.setAlpha(submitButton, 1.0f);
		} else {
			com.nineoldandroids.view.ViewHelper.setAlpha(submitButton, 0.3f);
		}
		submitButton.setEnabled(enabled);
	}

	private void updateSplitLines(int level) {

		
		if (level == MIN_LEVEL) {
			splitLine2.setVisibility(View.GONE);
			splitLine3.setVisibility(View.GONE);
		} else {
			splitLine2.setVisibility(View.VISIBLE);
			splitLine3.setVisibility(View.VISIBLE);
		}
	}

	private ShareManager commentHelper;

	/**
	 * A response code of 0 takes the server's map. Any other code tries the cached config and
	 * keeps the current value if the cache is empty. The grid is rebuilt only if the user has
	 * already rated and the screen is still alive.
	 */
	private void loadDriverRemarks() {
		ConfigLoader.loadDriverRemarks(driverId, new ConfigCallback<Integer, HashMap<String, ArrayList<Reason>>, String>() {

			@Override
			public void onResult(
					Integer responseCode,
					HashMap<String, ArrayList<Reason>> driverRemark,
					String message) {

				if (responseCode.intValue() == 0) {
					driverRemarks = driverRemark;
				} else {
					CommonConfig config = AppCache.getConfig();
					if (config != null && config.driverRemarks != null
							&& config.driverRemarks.size() > 0) {
						driverRemarks = config.driverRemarks;
					}
				}
				
				if (!destroyed && rating > 0) {
					// Posted to the main thread because the callback may run elsewhere. Selections
					// are cleared because they are positions in the list that was shown before.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							selectedReasons.clear();
							refreshReasonList();
						}
					});
				}
			}

		});
	}

	/**
	 * If the grid is already shown, it only clears the selection and asks for a rebuild. Otherwise
	 * it grows the grid from 0 to gridHeight over 400 ms, while the fade runs from 300 to 400 ms,
	 * so the grid becomes opaque only near full height.
	 */
	private void toggleSuggestPanel(int level) {
		if (reasonGrid.getVisibility() == View.VISIBLE) {
			selectedReasons.clear();
			suggestionEdit.setHint(R.string.other_suggestion);
			mHandler.sendEmptyMessage(1501);
		} else {
			// expand the reason grid while fading it in
			AnimationSet set = new AnimationSet(true);
			
			Animation heightAnim = new ExpandAnimation(reasonGrid, 0, gridHeight);
			heightAnim.setDuration(400);
			AlphaAnimation alpha = new AlphaAnimation(0, 1);
			alpha.setDuration(100);
			alpha.setStartOffset(300);
			set.addAnimation(heightAnim);
			set.addAnimation(alpha);
			set.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationStart(Animation animation) {
					// The rebuild is requested when the expansion starts, so the grid already
					// holds the reasons while it grows.
					mHandler.sendEmptyMessage(1501);
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					selectedReasons.clear();
					suggestionEdit.setHint(R.string.other_suggestion);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				});
			reasonGrid.startAnimation(set);			
		}
	}

	/**
	 * The six built-in reasons carry ids 1 to 6, but only their text is used when submitting.
	 */
	private ArrayList<Reason> defautlReasons = new ArrayList<Reason>();

	private void initDefaultReasons() {
		defautlReasons.add(new Reason(1, getResources().getString(
				R.string.unwear_uniforms)));
		defautlReasons.add(new Reason(2, getResources().getString(
				R.string.not_clean)));
		defautlReasons.add(new Reason(3, getResources().getString(
				R.string.not_show_price)));
		defautlReasons.add(new Reason(4, getResources().getString(
				R.string.bad_attitude)));
		defautlReasons.add(new Reason(5, getResources().getString(
				R.string.bad_driving)));
		defautlReasons.add(new Reason(6, getResources().getString(
				R.string.more_fee)));
	}

	private List<String> reasonTexts = new ArrayList<String>();

	private List<Integer> reasonIds = new ArrayList<Integer>();

	/**
	 * Grid positions stored as strings and toggled by item clicks. They index whichever list
	 * matches the current rating.
	 */
	private List<String> selectedReasons = new ArrayList<String>();

	/**
	 * Picks the list for the current rating, or the defaults. The adapter and its click listener
	 * are created once, and later calls only swap the data and selection. It ends by updating the
	 * rating-dependent views.
	 */
	private void refreshReasonList() {
		int level = rating;
		ArrayList<Reason> reasons = null;
		if (driverRemarks != null) {
			reasons = driverRemarks.get(String.valueOf(level));
		}
		if (reasons == null) {
			reasons = defautlReasons;
		}

		if (reasonAdapter == null) {
			reasonAdapter = new ReasonAdapter(this, reasons);
			reasonGrid.setAdapter(reasonAdapter);

			reasonGrid
					.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							// Uses the String overloads, so remove works by value and not by
							// index.
							if (selectedReasons.contains(String
									.valueOf(position))) {
								selectedReasons.remove(String
										.valueOf(position));
							} else {
								selectedReasons.add(String.valueOf(position));
							}
							reasonAdapter.setSelectedPositions(selectedReasons);
							reasonAdapter.notifyDataSetChanged();
						}
					});
			
		} else {
			reasonAdapter.setReasons(reasons);
			reasonAdapter.setSelectedPositions(selectedReasons);
			reasonAdapter.notifyDataSetChanged();
		}

		updateLevelViews(level);
	}

	private static int gridHeight = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The submit button's listener is attached in initContent.
		case R.id.btn_sumit_comment:
			submitComment();
			break;
		// Re-initialises the app and returns to the home screen.
		case R.id.btnRight:
			EDJApp.getInstance().init();
			EDJApp.startHomeActivity((Context) this);
			break;
		default:
			break;
		}

	}

	private void submitComment() {
		// Disabled first so a second tap cannot send twice. It is enabled again if validation
		// fails or the server does not report success.
		setSubmitEnabled(false);
		
		StringBuffer reason_codes = new StringBuffer();
		StringBuffer reason = new StringBuffer();
		StringBuffer content = new StringBuffer();

		int _rating = rating;
		if (_rating > 0) {
			// Uses the same lookup as refreshReasonList, so the stored positions map onto the list
			// the user actually saw.
			ArrayList<Reason> reasons = null;
			if (driverRemarks != null) {
				reasons = driverRemarks.get(String.valueOf(_rating));
			}
			if (reasons == null) {
				reasons = defautlReasons;
			}

			for (String index : selectedReasons) {
				int position = AppUtil.parseInt(index);
				// A position that no longer fits is skipped; for example, position 4 when the
				// remark list holds only three entries.
				if (position < 0 || position >= reasons.size()) {
					continue;
				}
				
				// A comma goes before every entry except the first, in all three buffers. For
				// example, positions 0 and 3 of the defaults give "unwear_uniforms
				// text,bad_attitude text".
				if (reason_codes.length() > 0) {
					reason_codes.append(",");
					reason.append(",");
					content.append(",");
				}

				String text = reasons.get(AppUtil.parseInt(index)).getText();				
				// The reason text, not the Reason id, goes into the code buffer.
				reason_codes.append(text);
				reason.append(text);
				content.append(text);
			}
		}

		String selectedReason = suggestionEdit.getText().toString().trim();
		// The typed suggestion goes last, after the chosen reasons.
		if (!TextUtils.isEmpty(selectedReason)) {
			if (reason_codes.length() > 0) {
				reason_codes.append(",");
				reason.append(",");
				content.append(",");
			}
			reason_codes.append(selectedReason);
			reason.append(selectedReason);
			content.append(selectedReason);
		}

		// Only content gains the very-good text, and only at five stars with no typed text. For
		// example, reason "A" at five stars gives content "A,<very good>" while reason_codes stays
		// "A".
		if (TextUtils.isEmpty(selectedReason) && MAX_LEVEL == _rating) {
			if (content.length() > 0)
				content.append(",");
			content.append(getString(R.string.very_good));
		}

		// 判断：是否评分、评论
		if ((selectedReasons.size() == 0
				&& TextUtils.isEmpty(content.toString()))
				|| _rating == 0) {
			// Reached when the rating is 0, or when nothing is selected and content is empty. A
			// bare five-star rating still passes because content holds the very-good text.
			EDJToast.showToast(this, R.string.please_comment);
			setSubmitEnabled(true);
		} else {
			postComment(_rating, reason_codes.toString(),
					reason.toString(), content.toString());
		}
	}

	@Override
	protected void handlerEDMessage(Message msg) {
		hideWaiting();
		switch (msg.what) {
		// -1 comes from a null response, while 0, 1 and 2 mirror the server's response code.
		case -1:
			ToastUtil2.show(getApplicationContext(),
					R.string.network_connection_failure);
			break;
		case 0:
			setResult(RESULT_COMMENT_DONE, new Intent());	
			finish();
			break;
		case 1:
			// responseMessage is written by the request callback before it sends this message.
			ToastUtil2.show(getApplicationContext(), responseMessage);
			ToastUtil2.pendingMessage = "";
			CallDriverForOtherActivity.sharedCounter = 0;
			// Clears shared state in ToastUtil2, CallDriverForOtherActivity and orderManager
			// before closing.
			orderManager.reset();
			
			finish();
			break;

		case 2:
			ToastUtil2.show(getApplicationContext(), responseMessage);
			break;

		// refresh the reason grid
		case 1501:
			refreshReasonList();
			break;

		default:
			break;
		}
	}

	/**
	 * Written in the request callback and read later in handlerEDMessage.
	 */
	private int responseCode;
	private String responseMessage;

	private void postComment(final int level,
			String reason_code, String selectedReason, String content) {

		submitButton.setEnabled(false);
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("method", "c.order.comment");
		params.put("token", UserSession.getToken());
		params.put("order_id", orderId);
		params.put("driver_id", driverId);
		
		// no_star and status are always sent as the constants "0" and "1".
		params.put("no_star", "0");
		params.put("level", level + "");

		params.put("content", content);
		params.put("reason_codes", reason_code);
		
		// The "reason" parameter carries the same comma-joined string as "reason_codes".
		params.put("reason", reason_code);
		params.put("status", String.valueOf(1));

		
		CheckBox complainCheckBox = (CheckBox) findViewById(R.id.radio_complain);
		// Sends 0 at five stars or when the box is unchecked, and 1 otherwise. For example, two
		// stars with the box left checked sends 1.
		params.put("is_complain", ((MAX_LEVEL == level || !complainCheckBox
				.isChecked()) ? 0 : 1) + "");

		ApiClient.request(params, false, new ApiCallback() {

			@Override
			public void onResponse(String url, JSONObject response,
					AjaxStatus status) {

				// Stays true for a null response and for every code except 0, so the button comes
				// back for network failures and server errors alike.
				boolean commentEnabled = true;
				if (response == null) {
					mHandler.sendEmptyMessage(-1);
				} else {
					responseCode = response.optInt("code");
					responseMessage = response.optString("message");

					if (responseCode == 0) {
						// 返回评论成功的结果
						ToastUtil2.show(getApplicationContext(), getString(R.string.comment_success));
						mHandler.sendEmptyMessage(0);
						// Other listeners learn about the commented order through the event bus,
						// but only on success.
						EventBus.post(new CommentEvent(orderId));
						commentEnabled = false;
					} else if (1 == responseCode) {
						mHandler.sendEmptyMessage(1);
					} else if (2 == responseCode) {
						mHandler.sendEmptyMessage(2);
					}
				}

				if (commentEnabled) {
					// The button is re-enabled on the main thread through mHandler.
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {		
							
							setSubmitEnabled(true);
						}
					});
				}
			}
		});

		// Tracking runs as soon as the request is sent, whatever its outcome.
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("order", orderId);
		m.put("level", "" + level);
		EventTracker.track("historyorder.comment", m);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// The rating comes from the tapped box's tag whatever isChecked says. Tapping an already
		// checked star therefore keeps it checked and sets the rating to that star. For example,
		// from rating 4, tapping star 2 checks stars 1 and 2 and unchecks 3 to 5.
		int level = AppUtil.parseInt((String) buttonView.getTag());
		this.rating = level;
		// All stars switch to the full drawable only at five stars.
		int drawableId = MAX_LEVEL == level ? R.drawable.eratingbar_full_bg
				: R.drawable.eratingbar_bg;
		
		level1Box.setButtonDrawable(drawableId);
		// The listener is detached around each setChecked so that redrawing the stars does not
		// call this method again.
		level1Box.setOnCheckedChangeListener(null);
		level1Box.setChecked(AppUtil.parseInt((String) level1Box.getTag()) <= level);
		level1Box.setOnCheckedChangeListener(this);

		level2Box.setButtonDrawable(drawableId);
		level2Box.setOnCheckedChangeListener(null);
		level2Box.setChecked(AppUtil.parseInt((String) level2Box.getTag()) <= level);
		level2Box.setOnCheckedChangeListener(this);

		level3Box.setButtonDrawable(drawableId);
		level3Box.setOnCheckedChangeListener(null);
		level3Box.setChecked(AppUtil.parseInt((String) level3Box.getTag()) <= level);
		level3Box.setOnCheckedChangeListener(this);

		level4Box.setButtonDrawable(drawableId);
		level4Box.setOnCheckedChangeListener(null);
		level4Box.setChecked(AppUtil.parseInt((String) level4Box.getTag()) <= level);
		level4Box.setOnCheckedChangeListener(this);

		level5Box.setButtonDrawable(drawableId);
		level5Box.setOnCheckedChangeListener(null);
		level5Box.setChecked(AppUtil.parseInt((String) level5Box.getTag()) <= level);
		level5Box.setOnCheckedChangeListener(this);

		
		toggleSuggestPanel(level);
		
	}
}
