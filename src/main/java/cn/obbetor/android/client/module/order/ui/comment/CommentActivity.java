/*
 * Collects a one-to-five rating, optional reason chips and a free-text suggestion for one order's
 * driver, then submits them and closes with a result code. Tapping a rating box sets the shared
 * rating and rebuilds the page: the header text, the complain, suggestion and button zones, the
 * divider lines, and the reason grid. The grid's reasons come from driver remarks fetched per
 * rating, or from cached or freshly requested config when that fetch fails. Six built-in reasons
 * are used when no remark list exists for the rating. Grid selections are stored as positions, so
 * they are cleared whenever the list behind them changes.
 */
package cn.obbetor.android.client.module.order.ui.comment;

import cn.obbetor.android.client.config.AppGlobals;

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

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config2.ShareManager;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.data.event.OrderCommentedEvent;
import cn.obbetor.android.client.api.request.JsonRequest;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.ConfigRequests;
import cn.obbetor.android.client.net.OrderRequests;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.model.beans.CommonConfig;
import cn.obbetor.android.client.model.beans.Reason;
import cn.obbetor.android.client.module.order.ui.submit.CallDriverForOtherActivity;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.anim.ExpandAnimation;
import cn.obbetor.android.client.widgets.GridViewForScrollView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This activity is used to creat a comment UI in order to ask the user to offer 
 * a evaluation for this service  out for the driver of this business
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Result code passed to setResult when the server accepts the comment.
	 */
	public static final int RESULT_COMMENT_SUBMITTED = 901;
	private String orderId;
	private String driverId;
	
	private String resultMessage;
	private ShareManager commentHelper;
	private boolean pendingFlag = false;
	
	private CheckBox ratingBox1,ratingBox2,ratingBox3,ratingBox4,ratingBox5;
	
	private boolean destroyed;
	private Button submitButton;
	private ReasonAdapter reasonAdapter;
    private ArrayList<Reason> defaultReasons = new ArrayList<Reason>();
	private GridViewForScrollView reasonGrid;
	private TextView splitLine2 ,splitLine3;
	private ScrollView detailScroll;
	private EditText suggestionEdit;
	/**
	 * Positions in the current reason list, kept as decimal strings such as "0" or "2", not reason
	 * codes; submitComment turns them back into texts.
	 */
	private List<String> selectedReasons = new ArrayList<String>();
	/**
	 * Current rating from 0 to 5, where 0 means no box has been chosen yet; it is also the key
	 * used to pick the reason list.
	 */
	private int rating;
	/**
	 * Target height of the grid's expand animation, set to 300 in initViews.
	 */
	private static int collapseDistance;
	/**
	 * Remark lists keyed by rating written as a string ("1" to "5"); null until a load succeeds.
	 */
	private HashMap<String, ArrayList<Reason>> driverRemarks;
	/**
	 * Kept so that a second submit can cancel the request still in flight.
	 */
	private JsonRequest commentRequest;
	
	private List<String> pendingTexts = new ArrayList<String>();
	private List<Integer> pendingIds = new ArrayList<Integer>();

	private static final int MAX_LEVEL = 5;
	private static final int MIN_LEVEL = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		orderId = intent.getStringExtra("order_id");
		driverId = intent.getStringExtra("driver_id");
		
		setContentLayout(R.layout.activity_comment);
		
		
		setTitleText(getString(R.string.comment_title));
		setLeftButtonBackground(R.drawable.btn_title_back);
		
		commentHelper = ShareManager.getInstance();
		
		// Without an order id the page shows only a toast; no views or rating boxes are wired.
		if (!TextUtils.isEmpty(orderId)) {
			initViews();
			initRatingBoxes();
		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.error_extras), Toast.LENGTH_SHORT)
					.show();
		}
		
	}
	
	/**
	 * Each box reports to onCheckedChanged, which reads the box's tag as the rating it stands for.
	 */
	private void initRatingBoxes(){
		ratingBox1 = (CheckBox) findViewById(R.id.level1);
		ratingBox1.setOnCheckedChangeListener(this);
		ratingBox1.setChecked(false);
		
		ratingBox2 = (CheckBox) findViewById(R.id.level2);
		ratingBox2.setOnCheckedChangeListener(this);
		ratingBox2.setChecked(false);
		
		ratingBox3 = (CheckBox) findViewById(R.id.level3);
		ratingBox3.setOnCheckedChangeListener(this);
		ratingBox3.setChecked(false);
		
		 ratingBox4 = (CheckBox) findViewById(R.id.level4);
		ratingBox4.setOnCheckedChangeListener(this);
		ratingBox4.setChecked(false);
		
		ratingBox5 = (CheckBox) findViewById(R.id.level5);
		ratingBox5.setOnCheckedChangeListener(this);
		ratingBox5.setChecked(false);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}

	private void initViews() {
		reasonGrid = (GridViewForScrollView) this
				.findViewById(R.id.gv_reasons);
		splitLine2 = (TextView) findViewById(R.id.split2);
		splitLine3 = (TextView) findViewById(R.id.split3);
		// The button, the split lines and the edit field are looked up before refreshForRating(0)
		// and setSubmitEnabled run, because both use these fields.
		collapseDistance = 300;
		
		submitButton = (Button) this.findViewById(R.id.btn_sumit_comment);
		detailScroll = (ScrollView) findViewById(R.id.sv_order_detail);
		setSubmitEnabled(true);
		submitButton.setOnClickListener(this);
		
		suggestionEdit = (EditText) findViewById(R.id.edt_suggestion);

		// Starts in the no-rating state: grey hint text, with the suggestion zone, button zone and
		// dividers hidden.
		refreshForRating(0);
		initDefaultReasons();
		
		// This request is asynchronous, so the grid may first show the defaults and later switch
		// to the driver remarks.
		loadDriverRemarks();
	}
	
	/**
	 * Each step reads only newRating; the page is redrawn as a whole for every rating change.
	 */
	private void refreshForRating(int newRating) {
		updateTopText(newRating);
		
		noOpRefresh(newRating);
		
		updateComplainZone(newRating);
		
		updateButtonZone(newRating);
		
		updateSplitLines(newRating);
	}

	private void updateTopText(int newRating) {
		TextView comment_result = (TextView) findViewById(R.id.tv_top_doc);
		int[] ids = {R.string.hint_driver_comment,  R.string.very_unhappy, R.string.unhappy, R.string.commonly, R.string.good, R.string.very_good};
		// Six strings cover ratings 0 to 5, so for example rating 3 maps to index 3, the
		// "commonly" text; the modulo keeps an index outside that range from overflowing the
		// array.
		comment_result.setText(ids[newRating % ids.length]);
		
		// Grey for no rating, the ff6600 resource for five, and the four-star color for 1 to 4.
		if (newRating == MIN_LEVEL) {
			comment_result.setTextColor(getColorValue(R.color.c666));
		} else if (MAX_LEVEL == newRating) {
			comment_result.setTextColor(getColorValue(R.color.color_ff6600));
		} else {
			comment_result.setTextColor(getColorValue(R.color.four_star_color));
		}
	}
	
	private void noOpRefresh(int newRating) {
	}

	private void updateComplainZone(int newRating) {
		RelativeLayout suggest_zone = (RelativeLayout) findViewById(R.id.rl_suggest_zone);
		// The complain box is hidden at five stars and unchecked on every other rating change;
		// applyDriverRemarks saves and restores it around this reset.
		if (newRating == MIN_LEVEL) {
			suggest_zone.setVisibility(View.GONE);
		} else {
			suggest_zone.setVisibility(View.VISIBLE);
			CheckBox checkBox = (CheckBox) findViewById(R.id.radio_complain);

			if (MAX_LEVEL == newRating) {
				checkBox.setVisibility(View.GONE);
			} else {
				checkBox.setVisibility(View.VISIBLE);
				checkBox.setChecked(false);
			}
		}
	}
	
	private void updateButtonZone(int newRating) {
		LinearLayout button_zone = (LinearLayout) findViewById(R.id.ll_button_zone);
		if (newRating == MIN_LEVEL) {
			button_zone.setVisibility(View.GONE);
		} else {
			button_zone.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The alpha change is visual only; setEnabled is what blocks clicks.
	 */
	private void setSubmitEnabled(boolean enabled) {
		if (enabled) {
			ViewHelper.setAlpha(submitButton, 1.0f);
		} else {
			ViewHelper.setAlpha(submitButton, 0.3f);
		}
		submitButton.setEnabled(enabled);
	}
	
	private void updateSplitLines(int newRating) {

		int visibility = View.GONE;
		if (newRating == MIN_LEVEL) {
			visibility = View.GONE;
		} else {
			visibility = View.VISIBLE;
		}
		
		splitLine2.setVisibility(visibility);
		splitLine3.setVisibility(visibility);
	}
	
	/**
	 * On success the driver.remarks object maps each rating key to an array of code/detail
	 * objects. Entries with an empty detail are dropped, and levels left with no reasons are
	 * omitted, so refreshReasonList falls back to the defaults for them.
	 */
	private void loadDriverRemarks() {
		ConfigRequests.requestDriverTag(driverId, new Response.Listener<JSONObject>(){

			@Override
			public void onResponse(JSONObject response) {
				if (response == null) {
					return;
				}
				try {
					JSONObject remarksJson = response.optJSONObject("driver.remarks");
					if (remarksJson == null) {
						return;
					}

					HashMap<String, ArrayList<Reason>> tmpDriverRemarks = new HashMap<String, ArrayList<Reason>>();
					for (Iterator<String> iter = remarksJson.keys(); iter.hasNext();) {
						ArrayList<Reason> reasons = new ArrayList<Reason>();

						String level = iter.next();
						JSONArray array = remarksJson.optJSONArray(String.valueOf(level));
						if (array == null) {
							continue;
						}

						for (int i = 0; i < array.length(); ++i) {
							JSONObject object = array.optJSONObject(i);
							if (object == null) {
								continue;
							}

							int code = object.optInt("code", 0);
							String detail = object.optString("detail", "");
							if (!TextUtils.isEmpty(detail)) {
								Reason reason = new Reason(code, detail);
								reasons.add(reason);
							}
						}
						if (reasons.size() > 0) {
							tmpDriverRemarks.put(level, reasons);
						}
					}
					applyDriverRemarks(tmpDriverRemarks);
				} catch (Exception e) {
					AppUtil.logException(e);
				}
			}
			
		}, new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) {
				CommonConfig config = ConfigManager.getConfig();
				if ((config != null) && (config.driverRemarks != null)) {
					applyDriverRemarks(config.driverRemarks);
				} else {
					ConfigRequests.requestConfig("common", new Response.Listener<JSONObject>(){
						@Override
						public void onResponse(JSONObject response) {
							applyDriverRemarks(ConfigManager.getConfig().driverRemarks);
						}
						
					}, new Response.ErrorListener(){
						@Override
						public void onErrorResponse(VolleyError error) {
						}
					});
				}
			}
			
		});
	}
	
	/**
	 * The lists for the current rating are compared by reference, and the selection is cleared
	 * only when a different list object takes over, since stored positions index that list. The
	 * complain checkbox is read first and written back after refreshReasonList, because the
	 * refresh unchecks it for ratings 1 to 4.
	 */
	private void applyDriverRemarks(HashMap<String, ArrayList<Reason>> remarks) {
		ArrayList<Reason> before = driverRemarks == null ? null : driverRemarks.get(String.valueOf(rating));
		ArrayList<Reason> after = remarks == null ? null : remarks.get(String.valueOf(rating));
		if (before != after) {
			selectedReasons.clear();
		}
		CheckBox complain = (CheckBox) findViewById(R.id.radio_complain);
		boolean complained = complain.isChecked();
		driverRemarks = remarks;
		refreshReasonList();
		complain.setChecked(complained);
	}
	
	/**
	 * If the grid is already shown, the list is rebuilt at once; otherwise it expands from 0 to
	 * collapseDistance over 400 ms, fading in between 300 and 400 ms. Message 1501 is the one
	 * handleMessage2 maps to refreshReasonList.
	 */
	private void animateReasonList(int ratedLevel) {
		
		if(reasonGrid.getVisibility() == View.VISIBLE){
			selectedReasons.clear();
			suggestionEdit.setHint(R.string.other_suggestion);
			handler.sendEmptyMessage(1501);
		}
		else{
			AnimationSet animations = new AnimationSet(true);

			Animation an1 = new ExpandAnimation(reasonGrid, 0, collapseDistance); 
			an1.setDuration(400);
			animations.addAnimation(an1);
			
			 AlphaAnimation an2 = new AlphaAnimation(0f, 1.0f);/*从0到1，即完全透明到完全显示*/
			 an2.setDuration(100);
			 an2.setStartOffset(300);
			 animations.addAnimation(an2);
			
			 animations.setAnimationListener(new Animation.AnimationListener(){

					@Override
					public void onAnimationStart(Animation animation) {
						handler.sendEmptyMessage(1501);
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						selectedReasons.clear();
						suggestionEdit.setHint(R.string.other_suggestion);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
			 });
			
			reasonGrid.startAnimation(animations); 
		}
	}
	
	/**
	 * Codes 1 to 6 line up with list positions 0 to 5; selections store positions only.
	 */
	private void initDefaultReasons() {
		defaultReasons.add(new Reason(1,getResources().getString(R.string.unwear_uniforms)));
		defaultReasons.add(new Reason(2,getResources().getString(R.string.not_clean)));
		defaultReasons.add(new Reason(3,getResources().getString(R.string.not_show_price)));
		defaultReasons.add(new Reason(4,getResources().getString(R.string.bad_attitude)));
		defaultReasons.add(new Reason(5,getResources().getString(R.string.bad_driving)));
		defaultReasons.add(new Reason(6,getResources().getString(R.string.more_fee)));
	}

	/**
	 * The adapter and the click listener are created once, and later calls swap in the list and
	 * selection. It ends with refreshForRating, so every list refresh also resets the rating
	 * zones.
	 */
	private void refreshReasonList() {
		int current_rating = rating;
		ArrayList<Reason> reasonList = null;
		if (driverRemarks != null) {
			reasonList = driverRemarks.get(String.valueOf(current_rating));
		}
		if (reasonList == null) {
			reasonList = defaultReasons;
		}
		if (reasonAdapter == null) {
			reasonAdapter = new ReasonAdapter(this, reasonList);
			
		   	reasonGrid.setAdapter(reasonAdapter);
		   	
		   	reasonGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		   		// item click listener for grid view 
				 @Override
		            public void onItemClick(AdapterView<?> parent, View view,
		                    int position, long id) {
				   	// A tap toggles the position: tapping position 2 twice adds "2" and then
				   	// removes it.
				   	if (selectedReasons.contains(String.valueOf(position))) {
		       			selectedReasons.remove(String.valueOf(position));
		       		} else {
		       			selectedReasons.add(String.valueOf(position));
		       		}
		   			reasonAdapter.setSelectedPositions(selectedReasons);
		   			reasonAdapter.notifyDataSetChanged();
				 }
		     });
		} else {
			reasonAdapter.setReasons(reasonList);
			reasonAdapter.setSelectedPositions(selectedReasons);
			reasonAdapter.notifyDataSetChanged();
		}
		refreshForRating(current_rating);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_sumit_comment:
				submitComment();
				break;
			case R.id.btnRight:
				EDJApp.getInstance().callSmsService(this);
				break;
		}
	}

	/**
	 * The button is disabled first, and re-enabled only on a rejected input or a network error.
	 */
	private void submitComment() {
		setSubmitEnabled(false);
		int ratingLevel = rating;
		StringBuffer feeling = new StringBuffer();
		StringBuffer feeling_orignal = new StringBuffer();
		StringBuffer feeling_display = new StringBuffer();
		if (ratingLevel > 0) {
			ArrayList<Reason> reasonList = null;
			if (driverRemarks != null) {
				reasonList = driverRemarks.get(String.valueOf(ratingLevel));
			}
			if (reasonList == null) {
				reasonList = defaultReasons;
			}
			// Selected texts are joined with commas: with list [A, B, C], selections "0" and "2"
			// and the suggestion "late", this gives "A,C,late". Positions outside the list are
			// skipped.
			for (String reason_index : selectedReasons) {
				int index = AppUtil.parseInt(reason_index);
				if (index >= 0 && index < reasonList.size()) {
					if (feeling.length() > 0) {
						feeling.append(",");
						feeling_orignal.append(",");
						feeling_display.append(",");
					}
					String reason = reasonList.get(AppUtil.parseInt(reason_index)).getText();
					feeling.append(reason);
					feeling_orignal.append(reason);
					feeling_display.append(reason);	
				}
			}
		}
		
		String comment = suggestionEdit.getText().toString().trim();

		if (!TextUtils.isEmpty(comment)) {
			if (feeling.length() > 0) {
				feeling.append(",");
				feeling_orignal.append(",");
				feeling_display.append(",");
			}
			feeling.append(comment);
			feeling_orignal.append(comment);
			feeling_display.append(comment);
		}
		
		// At five stars with no typed text, only the display string gets the "very good" text
		// appended. That makes it non-empty, so a bare five-star rating passes the check below.
		if (TextUtils.isEmpty(comment) && MAX_LEVEL == ratingLevel) {
			if(feeling_display.length() >0) {
				feeling_display.append(",");
			}
			feeling_display.append(getString(R.string.very_good));
		}
		
		// The && binds before the ||, so a rating of 0 is always rejected; otherwise the comment
		// is rejected only when nothing is selected and the display text is empty.
		if (selectedReasons.size() == 0 && TextUtils.isEmpty(feeling_display.toString()) || ratingLevel == MIN_LEVEL) {
			ToastUtil.showMessage(R.string.please_comment);
			setSubmitEnabled(true);
			return;
		}

		sendComment(ratingLevel, feeling.toString(), feeling_display.toString());
	}

	@Override
	protected void handleMessage2(Message msg) {
		hideWaiting();
		switch(msg.what) {
		case -1:
			ToastUtil.showMessage(R.string.network_connection_failure);
			break;
		case 0:
			// The empty Intent only carries RESULT_COMMENT_SUBMITTED back to the caller.
			setResult(RESULT_COMMENT_SUBMITTED, new Intent());
			finish();
			break;
		case 1:
			ToastUtil.showMessage(resultMessage);
			
			// Resets the shared passenger count before closing every activity except the main one.
			CallDriverForOtherActivity.personCountDefault = 0;
			EDJApp.getInstance().finishActivitiesExceptMain();
			finish();
			break;
		case 2:
			ToastUtil.showMessage(resultMessage);
			break;
		case 1501: //refresh the reason list for the current rating
			refreshReasonList();
			break;
		 default:
            break;
		}
	}
	
	private void sendComment(int ratingLevel, String feeling, String feeling_display) {
		submitButton.setEnabled(false);
		int detail_complain = 0;
		// The complain flag is 1 only for ratings below five with the complain box checked; at
		// five the box is hidden, and its state is ignored.
		if ((MAX_LEVEL != ratingLevel) && ((CheckBox) findViewById(R.id.radio_complain)).isChecked()) {
			detail_complain = 1;
		}
		
		if (commentRequest != null) {
			commentRequest.cancel();
		}
		// The plain feeling string and the display string, which may end with the "very good"
		// text, are both passed to the request.
		commentRequest = OrderRequests.commentOrder(orderId, driverId,
				ratingLevel, detail_complain, feeling, 
				new Response.Listener<JSONObject>(){

					@Override
					public void onResponse(JSONObject response) {
						ToastUtil.showMessage(getString(R.string.comment_success));
						handler.sendEmptyMessage(0);
						// Notifies subscribers that this order now has a comment.
						AppGlobals.eventBus.post(new OrderCommentedEvent(orderId));
					}
					
				}, new Response.ErrorListener(){

					@Override
					public void onErrorResponse(VolleyError error) {
						// Message -1 shows the network failure toast in handleMessage2, in
						// addition to the error's own message.
						handler.sendEmptyMessage(-1);
						setSubmitEnabled(true);
						ToastUtil.showMessage(error.getLocalizedMessage());
					}
					
				}, feeling_display);
		
		// The analytics event carries the order id and the level, and is sent as soon as the
		// request is created, before any response.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("order", orderId);
		map.put("level", ratingLevel + "");
		cn.obbetor.android.client.analytics.tracker.EventTracker.track("historyorder.comment", map);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The rating follows the tapped box's tag whether the tap checked or unchecked it, so
		// tapping the third star again keeps the rating at 3.
		int position = AppUtil.parseInt((String) buttonView.getTag());
		rating = position;
		// At five stars every box switches to the full drawable.
		int pictureHigh = MAX_LEVEL == rating ? R.drawable.eratingbar_full_bg : R.drawable.eratingbar_bg;
		
		ratingBox1.setButtonDrawable(pictureHigh);
		// The listener is detached around setChecked so that setting the other boxes does not call
		// back into this method.
		ratingBox1.setOnCheckedChangeListener(null);
		// A box is checked when its tag is at most the new rating: with rating 3, the boxes tagged
		// 1 to 3 are checked and 4 and 5 are unchecked.
		ratingBox1.setChecked(AppUtil.parseInt((String) ratingBox1.getTag()) <= position);
		ratingBox1.setOnCheckedChangeListener(this);

		ratingBox2.setButtonDrawable(pictureHigh);
		ratingBox2.setOnCheckedChangeListener(null);
		ratingBox2.setChecked(AppUtil.parseInt((String) ratingBox2.getTag()) <= position);
		ratingBox2.setOnCheckedChangeListener(this);

		ratingBox3.setButtonDrawable(pictureHigh);
		ratingBox3.setOnCheckedChangeListener(null);
		ratingBox3.setChecked(AppUtil.parseInt((String) ratingBox3.getTag()) <= position);
		ratingBox3.setOnCheckedChangeListener(this);
		
		ratingBox4.setButtonDrawable(pictureHigh);
		ratingBox4.setOnCheckedChangeListener(null);
		ratingBox4.setChecked(AppUtil.parseInt((String) ratingBox4.getTag()) <= position);
		ratingBox4.setOnCheckedChangeListener(this);
		
		ratingBox5.setButtonDrawable(pictureHigh);
		ratingBox5.setOnCheckedChangeListener(null);
		ratingBox5.setChecked(AppUtil.parseInt((String) ratingBox5.getTag()) <= position);
		ratingBox5.setOnCheckedChangeListener(this);
		
		animateReasonList(position);
	}
}
