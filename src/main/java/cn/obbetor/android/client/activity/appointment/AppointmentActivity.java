/*
 * Runs the booking screen for rides scheduled ahead, in either appointment or commute mode as
 * chosen by the "showType" extra. onCreate binds the views, sets up the mode, fills addresses,
 * phone, tip options and pickers from the session, cache and config, and then wires the clicks.
 * Address and remarks screens report back through onActivityResult. Each change of address or
 * confirmed time calls requestEstimate, which stores estimatedFee. submitOrder checks the inputs
 * and books with fee plus tip and the time in milliseconds. The date, hour and minute pickers are
 * chained by callbacks, and applyDateSelection turns their labels into appointmentTime in epoch
 * seconds.
 */
package cn.obbetor.android.client.activity.appointment;

import cn.obbetor.android.client.data.AppCache;
import cn.obbetor.android.client.data.ApplicationStatusManager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.activity.BaseActivity;
import cn.obbetor.android.client.activity.EDJWebViewActivity;
import cn.obbetor.android.client.activity.account.MyAccountActivity;
import cn.obbetor.android.client.activity.order.OrdersActivity;
import cn.obbetor.android.client.activity.payment.MultiPaymentActivity;
import cn.obbetor.android.client.beans.Address;
import cn.obbetor.android.client.beans.EstimateCost;
import cn.obbetor.android.client.beans.TimeRangeItem;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.data.api.ApiCallback;
import cn.obbetor.android.client.data.api.BookingFlags;
import cn.obbetor.android.client.net.EstimateApi;
import cn.obbetor.android.client.module.order.OrderInfo;
import cn.obbetor.android.client.model.net.OrderSource;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.analytics.tracker.EventTracker;
import cn.obbetor.android.client.ui.order.edit.EditAddressActivity;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.PhoneUtils;
import cn.obbetor.android.client.util.callback.ConfigCallback;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback2;
import cn.obbetor.android.client.view.PickerView;
import cn.obbetor.android.client.view.PickerViewListview;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;

import com.androidquery.callback.AjaxStatus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * All registered views send their taps to onClick below. Most state (addresses, time, fee, tip,
 * remarks) lives in fields that are shared between the click handlers, the picker callbacks and
 * the network callbacks.
 */
public class AppointmentActivity extends BaseActivity implements View.OnClickListener {
    //目的地
    private final int REQUEST_DESTINATION = 4;
    //出发
    private final int REQUEST_ORIGIN = 0;
    //备注
    private final int REQUEST_REMARKS = 5;
    /**
     * Result code whose reply writes a non-empty "phone" extra into phoneText.
     */
    private final int REQUEST_PHONE = 3;
    /**
     * Set in submitOrder just before booking and used again in the success callback to fill the
     * OrderInfo.
     */
    public OrderType orderType;
    /**
     * Commute orders overwrite the appointment source value in submitOrder.
     */
    public String orderSource;
    private TextView phoneText;
    private LinearLayout phoneContainer;
    private TextView startAddressText;
    private LinearLayout addressContainer;
    private TextView destinationText;
    private LinearLayout estimateCostContainer;
    private TextView appointmentEstimateText;
    private TextView couponsText;
    private Button callOrderButton;
    private PickerView datePicker;
    private PickerView hourPicker;
    private PickerView minutePicker;
    public TextView dateCancelText;
    public TextView dateConfirmText;
    public View dateContainer;
    public TextView tipCountBadge;
    public View remarksView;
    public View appointmentTimeLayout;
    public TextView appointmentTimeText;
    //文字小费标识
    public TextView tip1CountText;
    public TextView tip2CountText;
    public TextView tip3CountText;
    public TextView tip1YuanText;
    public TextView tip2YuanText;
    public TextView tip3YuanText;
    public View tip1Container;
    public View tip2Container;
    public View tip3Container;
    /**
     * Tip in yuan, parsed from the text of the chosen tip badge. 0 means no tip. It is added to
     * estimatedFee for both the shown price and the booked total.
     */
    private int selectedTip = 0;
    public View tipContainer;
    public View remarkTipContainer;
    public View addTipParent;
    public View tip4Container;
    public View commuteContainer;
    private TextView commuteTimeText;
    /**
     * Decides layout, texts, config section and address order. It is set once in setupByShowType
     * and read almost everywhere after that.
     */
    private ShowType showType;
    public TextView startTagText;
    public TextView endTagText;
    private TextView commuteStateText;
    private TextView commuteStateLabel;
    private TextView commuteCancelText;
    private ImageView commuteLogo;
    private View commuteStateContainer;
    private View commuteSelectIcon;
    private View destinationLayout;
    private View appointmentTextView;
    private View commuteTextView;
    public View addTipYuan;
    /**
     * Starts empty and is replaced only by the remarks screen's reply. It is passed back to that
     * screen as the current value and sent with the order.
     */
    private String remarks = "";
    /**
     * Last successful estimate. Its seq is reported against the booking id after an order
     * succeeds, and resetEstimate clears it on failure.
     */
    private EstimateCost estimateCost;
    /**
     * Tip choices from the mode's config. The three labels are filled only when exactly three
     * items exist, and the tip panel refuses to open with fewer than three.
     */
    ArrayList<String> feeRangeItems = new ArrayList<String>();
    @Override
    @b.a.a_2
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views must be bound before setupByShowType touches them, and initData
        // branches on the showType that setupByShowType stores. Listeners are attached last, once
        // the pickers and texts hold data.
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_appointment_layout);
        bindViews();
        setupByShowType();
        initData();
        bindClickListeners();
    }

    /**
     * 根据显示类型设置布局及文字提示
     */
    private void setupByShowType() {
        // A missing extra only prints a stack trace and setup continues. Because null never equals
        // APPOINTMENT, the screen then falls into the commute branch.
        if(getIntent().getExtras().get("showType") == null) {
            try {
                throw new Exception("缺少showType 参数");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        titleRightLayout.setVisibility(View.VISIBLE);

        // The extra is an enum constant, so the identity comparison picks the mode directly.
        if((AppointmentActivity.ShowType)getIntent().getExtras()
                .get("showType") == AppointmentActivity.ShowType.APPOINTMENT) {
            this.showType = AppointmentActivity.ShowType.APPOINTMENT;
            setTopTopic(getString(R.string.appointment_title));
            phoneContainer.setVisibility(View.VISIBLE);
            appointmentTimeLayout.setVisibility(View.VISIBLE);
            commuteContainer.setVisibility(View.GONE);
            appointmentTextView.setVisibility(View.VISIBLE);
            EventTracker.track("appointment");
            btnRight.setText(getString(R.string.price_title));
            btnRight.setVisibility(View.VISIBLE);
        } else {
            this.showType = AppointmentActivity.ShowType.COMMUTE;
            setTopTopic(getString(R.string.commute_title));
            phoneContainer.setVisibility(View.GONE);
            appointmentTimeLayout.setVisibility(View.GONE);
            commuteContainer.setVisibility(View.VISIBLE);
            startTagText.setText(getString(R.string.family_address));
            endTagText.setText(getString(R.string.company_address));
            btnRight.setText(getString(R.string.price_title));
            btnRight.setVisibility(View.VISIBLE);
            commuteTextView.setVisibility(View.VISIBLE);
            EventTracker.track("job.driving");
        }
    }

    /**
     * 存储目的地对象
     */
    public Address destinationAddress;
    /**
     * Shows the location failure text while no destination is held, otherwise the destination
     * name.
     */
    private void updateDestinationText() {
        destinationText.setText(
                destinationAddress == null ? getString(R.string.location_failure)
                        : destinationAddress.getName());
    }

    /**
     * 存储出发对象
     */
    private Address startAddress;
    /**
     * Only RESULT_OK replies are handled, so a cancelled picker leaves the addresses, remarks and
     * phone unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK) {
            if(requestCode == REQUEST_DESTINATION) {
                // The address screen returns its choice as the Serializable "selected_address". A
                // new estimate is asked for at once, but requestEstimate returns silently until
                // the start, the destination and a time all exist.
                destinationAddress = (Address)data.getExtras()
                        .getSerializable("selected_address");
                updateDestinationText();
                requestEstimate();

            } else if(requestCode == REQUEST_ORIGIN) {
                startAddress = (Address)data.getExtras().getSerializable("selected_address");
                // The start is also cached so that a later initData in appointment mode reuses it
                // before falling back to the current location.
                AppCache.setStartAddress(startAddress);
                updateStartAddressText();
                requestEstimate();

             //来自备注界面的回传
            } else if(requestCode == REQUEST_REMARKS) {
                // The remarks reply is guarded against a null Intent. The icon background switches
                // between the normal and selected drawables depending on whether any remarks text
                // came back.
                if(data != null) {
                    remarks = (String)data.getExtras().get("remarks");
                    if(TextUtils.isEmpty(remarks)) {
                        remarksView.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.remark_normal));
                    } else {
                        remarksView.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.remarks_selected));
                    }
                }

             //来自手机号选择界面的回传
            } else if(requestCode == REQUEST_PHONE) {
                String phone = data.getStringExtra("phone");
                if(!TextUtils.isEmpty(phone)) {
                    phoneText.setText(phone);
                }
            }
        }
    }

    /**
     * Fills the screen's initial data, then builds the pickers, and in commute mode picks the
     * initial direction and time.
     */
    private void initData() {
        // Commute mode starts from the user's saved home as start and company as destination.
        // Either one stays null, with only the hint shown, if the session has none.
        if(this.showType == ShowType.COMMUTE) {
            if(UserSession.getUserInfo().getHomeAddress() != null) {
                startAddressText.setText(UserSession.getUserInfo().getHomeAddress().getName());
                this.startAddress = UserSession.getUserInfo().getHomeAddress();
            }
            if(UserSession.getUserInfo().getCompanyAddress() != null) {
                destinationText.setText(UserSession.getUserInfo().getCompanyAddress().getName());
                this.destinationAddress = UserSession.getUserInfo().getCompanyAddress();
            }
        } else {

            // Appointment mode prefers the cached start address and falls back to the current
            // location. If both are missing, the location failure text is shown and submit will
            // ask for a start.
            if(startAddress == null) {

                if(AppCache.getStartAddress() != null) {
                    startAddress = AppCache.getStartAddress();
                } else if(ApplicationStatusManager.getCurrentAddress() != null) {
                    startAddress = ApplicationStatusManager.getCurrentAddress();
                }
            }
            startAddressText.setText(startAddress == null ? getString(R.string.location_failure)
                    : startAddress.getName());
        }

        // The phone defaults to the account's own number. This is the value submitOrder checks for
        // exactly 11 characters.
        phoneText.setText(UserSession.getUserInfo().getPhone());

        // Tip options come from the booking config or the commute config to match the mode. A
        // missing config leaves the list empty, which disables the tip panel.
        if(this.showType == ShowType.APPOINTMENT) {
            if(AppCache.getConfig() != null && AppCache.getConfig().preBookingConfigInfo != null) {
                feeRangeItems.addAll(AppCache.getConfig().preBookingConfigInfo.getFeeRangeItemList());
            }
        } else if(this.showType == ShowType.COMMUTE) {
            if(AppCache.getConfig() != null && AppCache.getConfig().preCommuteConfigInfo != null) {
                feeRangeItems.addAll(AppCache.getConfig().preCommuteConfigInfo.getFeeRangeItemList());
            }
        }
        if(feeRangeItems.size() == 3) {
            tip1CountText.setText(feeRangeItems.get(0));
            tip2CountText.setText(feeRangeItems.get(1));
            tip3CountText.setText(feeRangeItems.get(2));
        }

        // The date list must exist first, because the hour and minute builders read the date
        // picker's index. Index 0 is treated as today.
        updateDatePicker();
        updateHourPicker(datePicker.getRealIndex() == 0);
        updateMinutePicker(datePicker.getRealIndex() == 0);

        if(this.showType == ShowType.COMMUTE) {
            startAddressText.setHint("请添加家庭住址");
            destinationText.setHint("请添加公司地址");


            // Picks going to work or going home from the clock. firstStart and secondStart are
            // each the end hour of the first and second commute range minus 2. Example: ranges
            // ending "10" and "20" give 8 and 18. At 07:30 the state is to work. At 08:50 it is
            // home, since the hour equals 8 but the minute is past 45. At 12:00 it is home. At
            // 18:30 it is still home, and at 18:50 or 21:00 it is to work.
            if(AppCache.getConfig() != null) {
                if(AppCache.getConfig().preCommuteConfigInfo.getTimeRangeItemList().size() > 1) {
                    String secondStartTemp = AppCache.getConfig().preCommuteConfigInfo.getTimeRangeItemList().get(1).rangeEnd;
                    int secondStart = 0;
                    if(secondStartTemp.startsWith("0")) {
                        secondStart = Integer.valueOf(secondStartTemp.substring(1)) - 2;
                    } else {
                        secondStart = Integer.valueOf(secondStartTemp) - 2;
                    }

                    String firstStartTemp = AppCache.getConfig().preCommuteConfigInfo.getTimeRangeItemList().get(0).rangeEnd;
                    int firstStart = 0;
                    if(firstStartTemp.startsWith("0")) {
                        firstStart = Integer.valueOf(firstStartTemp.substring(1)) - 2;
                    } else {
                        firstStart = Integer.valueOf(firstStartTemp) - 2;
                    }
                    SimpleDateFormat dateFormat = new SimpleDateFormat("HH-mm", Locale.CHINA);
                    String strDate = dateFormat.format(new Date());
                    String strHour = strDate.split("-")[0];
                    String strMinutes = strDate.split("-")[1];
                    int hour = Integer.valueOf(strHour.startsWith("0") ? strHour.substring(1, strHour.length()) : strHour);
                    int minute = Integer.valueOf(strMinutes.startsWith("0") ? strMinutes.substring(1, strMinutes.length()) : strMinutes);
                    if(hour < firstStart) {
                        commuteStateText.setText("上班");
                    } else if(hour > firstStart){
                        commuteStateText.setText("下班");
                    } else if(hour == firstStart){
                        if(minute <= 45) {
                            commuteStateText.setText("上班");
                        } else {
                            commuteStateText.setText("下班");
                        }
                    }
                    // This second check runs after the first and overrides it for hours at or past
                    // the second cut-off, so evening times switch back to the to-work direction.
                    if(secondStart == hour) {
                        if(minute <= 45) {
                            commuteStateText.setText("下班");
                        } else {
                            commuteStateText.setText("上班");
                        }
                    } else if(secondStart < hour ){
                        commuteStateText.setText("上班");
                    }
                    // Commits the pickers' default selection straight away, so a commute order has
                    // a booking time and an estimate without opening the picker. The layout is
                    // then ordered to match the chosen direction.
                    applyDateSelection();
                    updateCommuteLayout();
                } else {
                    ToastUtil.showLongMessage("数据出错，请稍后重试");
                    finish();
                }

            }

        }
    }

    /**
     * Rebuilds the minute list from the quarters 0, 15, 30 and 45. The isToday argument, as passed
     * from the hour callback, means the selected hour is the next one today, and only then are
     * quarters trimmed.
     */
    private synchronized void updateMinutePicker(boolean isToday) {
        SimpleDateFormat df = new SimpleDateFormat("HH-mm", Locale.CHINA);
        String time = df.format(new Date());
        String strHour = time.split("-")[0];
        String strMinutes = time.split("-")[1];
        int hour = Integer.valueOf(strHour.startsWith("0") ? strHour.substring(1, strHour.length()) : strHour);
        int minute = Integer.valueOf(strMinutes.startsWith("0") ? strMinutes.substring(1, strMinutes.length()) : strMinutes);
        ArrayList<Integer> cycle = new ArrayList<Integer>();
        cycle.add(0);
        cycle.add(15);
        cycle.add(30);
        cycle.add(45);

        ArrayList<String> count = new ArrayList<String>();
        // When the current minute is 45 or later, every quarter of the next hour is still ahead,
        // so all four are kept. Otherwise only quarters strictly after the current minute remain
        // when the selected hour is the next hour. Example: at 14:20 with 15时 selected, only 30
        // and 45 are offered.
        if(isToday) {
            if(minute >= 45) {
                for(Integer i : cycle) {
                    count.add(i + "分");
                }
            } else {

                String selectedHour = hourPicker.getSelectedItem().replace("时", "");
                selectedHour = selectedHour.startsWith("0") ? selectedHour.substring(1, selectedHour.length()) : selectedHour;
                int selHour = Integer.valueOf(selectedHour);

                if(selHour - hour == 1) {
                    for(Integer i : cycle) {
                        if(i > minute) {
                            count.add(i + "分");
                        }
                    }
                } else {
                    for(Integer i : cycle) {
                        count.add(i + "分");
                    }
                }
            }
        } else {
            // On the next day's first hour, 00时, while it is 23:xx now, the same strictly-later
            // rule applies. Example: at 23:20, only 30分 and 45分 remain.
            for(Integer i : cycle) {
                if(datePicker.getRealIndex() == 1 && hourPicker.getRealIndex() == 0
                        && hourPicker.getSelectedItem().equals("00时")) {
                    if(hour >= 23) {
                        if(i > minute) {
                            count.add(i + "分");
                        }
                    } else {
                        count.add(i + "分");
                    }

                } else {
                    count.add(i + "分");
                }

            }
        }
        // The zero quarter is shown as "00分" and moved to the front, so the list always reads in
        // ascending order.
        if(count.contains("0分")) {
            count.remove("0分");
            count.add(0, "00分");
        }
        minutePicker.setItems(count, 30);
    }


    /**
     * Converts the three picker labels into epoch seconds, stores them in appointmentTime, writes
     * the readable time to both time texts, hides the picker, and asks for a new estimate.
     */
    private void applyDateSelection() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
        String time = df.format(new Date());
        // Starts from today's midnight and moves 0, 1 or 2 days ahead by the date index. The day
        // of month is read after the move, so day 31 plus one day gives day 1.
        Calendar calendar = new GregorianCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        int day = 0;
        if(datePicker.getRealIndex() == 1) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        } else if(datePicker.getRealIndex() == 2) {
            calendar.add(Calendar.DAY_OF_MONTH, 2);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        } else if(datePicker.getRealIndex() == 0) {
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }
        // 年月取所选日期的，跨月时也正确
        time = df.format(calendar.getTime());
        // Builds a "yyyy-MM-dd HH-mm" string by stripping the 时 and 分 suffixes. For example, "09时"
        // and "30分" become "09-30" after the date part.
        String date = time + "-" + (day < 10 ? "0" + day : day + "") + " " + hourPicker.getSelectedItem().replace("时", "") +
                "-" + (minutePicker.getSelectedItem().equals("0分") ? "00"
                : minutePicker.getSelectedItem().replace("分", ""));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH-mm", Locale.CHINA);
        long start = 0;
        try {
            // If parsing fails, start stays 0. submitOrder treats 0 as no time confirmed and asks
            // the user to pick one.
            start = format.parse(date).getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        appointmentTime = start;
        // The visible text is the date label followed by the hour and minute joined with a colon,
        // with the suffix characters removed, for example the label then "09:30".
        String str = datePicker.getSelectedItem() + hourPicker.getSelectedItem() + ":" +
                minutePicker.getSelectedItem();
        appointmentTimeText.setText(str.replace("时", "").replace("分", ""));

        commuteTimeText.setText(str.replace("时", "").replace("分", ""));
        dateContainer.setVisibility(View.INVISIBLE);

        requestEstimate();

    }

    /**
     * Swaps which address row sits on top by giving each row a 50dp height. One row gets no top
     * margin and the other gets a 51dp top margin.
     */
    private void updateCommuteLayout() {
        RelativeLayout.LayoutParams showParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                DensityUtil.dp2px(EDJApp.getInstance(), 50f));
        showParams.setMargins(0, DensityUtil.dp2px(EDJApp.getInstance(), 51f), 0, 0);

        RelativeLayout.LayoutParams hideParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                DensityUtil.dp2px(EDJApp.getInstance(), 50f));
        hideParams.setMargins(0, 0, 0, 0);

        // Going to work keeps the home (start) row first and pushes the company row down. Going
        // home reverses them and flips the logo, matching the swapped start and end used at
        // submit.
        if(commuteStateText.getText().toString().equals("上班")) {
            addressContainer.setLayoutParams(hideParams);
            destinationLayout.setLayoutParams(showParams);
            commuteLogo.setImageDrawable(getResources().getDrawable(R.drawable.startandend));
            EventTracker.track("gowork");
        } else {
            addressContainer.setLayoutParams(showParams);
            destinationLayout.setLayoutParams(hideParams);
            commuteLogo.setImageDrawable(getResources().getDrawable(R.drawable.endandstart));
            EventTracker.track("afterwork");
        }



    }


    /**
     * Rebuilds the hour list for today or a later day, and first re-registers the callback that
     * rebuilds minutes whenever the hour changes.
     */
    private synchronized void updateHourPicker(final boolean isToday) {
        hourPicker.setCallback(new PickerViewListview.DataChangedCallback() {
            @Override
            public void onDataChanged() {
                String selectedHour = hourPicker.getSelectedItem().replace("时", "");
                if(!TextUtils.isEmpty(selectedHour)) {
                    SimpleDateFormat df = new SimpleDateFormat("HH", Locale.CHINA);
                    String time = df.format(new Date());
                    time = time.startsWith("0") ? time.substring(1, time.length()) : time;
                    selectedHour = selectedHour.startsWith("0") ? selectedHour.substring(1, selectedHour.length()) : selectedHour;
                    int hour = Integer.valueOf(time);
                    int selHour = Integer.valueOf(selectedHour);
                    // Minutes are trimmed only for date index 0 and an hour exactly one past the
                    // current hour. Any later hour on any day keeps all four quarters.
                    boolean isCurrentHour = datePicker.getRealIndex() == 0 && selHour - hour == 1;
                    updateMinutePicker(isCurrentHour);
                }
            }
        });
        ArrayList<String> arrayList = new ArrayList<String>();
        SimpleDateFormat df = new SimpleDateFormat("HH-mm", Locale.CHINA);
        String time = df.format(new Date());
        String strHour = time.split("-")[0];
        String strMinutes = time.split("-")[1];
        int hour = Integer.valueOf(strHour.startsWith("0") ? strHour.substring(1, strHour.length()) : strHour);
        int minute = Integer.valueOf(strMinutes.startsWith("0") ? strMinutes.substring(1, strMinutes.length()) : strMinutes);

        // Without a full config, or with either range list empty, the fallback offers every hour
        // from 0 to 23 with the same today rules.
        if(AppCache.getConfig() == null || AppCache.getConfig().preCommuteConfigInfo == null || AppCache.getConfig().preBookingConfigInfo == null ||
                AppCache.getConfig()
                .preBookingConfigInfo.getTimeRangeItemList().size() == 0
                || AppCache.getConfig().preCommuteConfigInfo.getTimeRangeItemList().size() == 0) {
            for(int i = 0; i < 24; i++) {
                // Today skips the current and earlier hours, and skips the next hour too once the
                // minute reaches 45, because no quarter would be left. Example: at 14:50 the list
                // starts at 16时.
                if(isToday) { //今天
                    if(i <= hour) {
                        continue;
                    } else if(i == hour + 1) {
                        if(minute >= 45) {
                            continue;
                        }
                    }
                    if(i < 10) {
                        arrayList.add("0" + i + "时");
                    } else {
                        arrayList.add(i + "时");
                    }

                } else {
                    if(i < 10) {
                        // Tomorrow's 00时 is dropped when now is 23:45 or later, for the same
                        // reason: no bookable quarter remains in that hour.
                        if(i == 0 && datePicker.getRealIndex() == 1 && minute >= 45 && hour == 23) { //明天 && 23.45
                            continue;
                        }
                        arrayList.add("0" + i + "时");

                    } else {
                        arrayList.add(i + "时");
                    }

                }
            }
            hourPicker.setItems(arrayList, 30);
        } else {
            // The appointment branch uses the booking config's list as is, while commute mode
            // works on a fresh copy from getCommuteTimeRanges.
            ArrayList<TimeRangeItem> timeRangeItems = new ArrayList<TimeRangeItem>();
            if(showType == AppointmentActivity.ShowType.APPOINTMENT) {
                timeRangeItems = AppCache.getConfig().preBookingConfigInfo.getTimeRangeItemList();
            } else if(showType == AppointmentActivity.ShowType.COMMUTE) {
                timeRangeItems.clear();
                timeRangeItems.addAll(getCommuteTimeRanges());

            }
            for(TimeRangeItem timeRangeItem : timeRangeItems) {
                int rb = 0;
                int re = 0;
                // Range bounds are hour strings that may carry a leading zero. Both are turned
                // into ints, and a range is expanded only when both bounds are non-negative.
                if(timeRangeItem.rangBegin.startsWith("0")) {
                    rb = Integer.valueOf(timeRangeItem.rangBegin.substring(1));
                } else {
                    rb = Integer.valueOf(timeRangeItem.rangBegin);
                }
                if(timeRangeItem.rangeEnd.startsWith("0")) {
                    re = Integer.valueOf(timeRangeItem.rangeEnd.substring(1));
                } else {
                    re = Integer.valueOf(timeRangeItem.rangeEnd);
                }
                if(rb >= 0 && re >= 0) {
                    // Walks every hour from begin to end inclusive, applying the same today and
                    // tomorrow filters as the fallback. The contains checks stop overlapping
                    // ranges from adding an hour twice.
                    while(rb <= re) {
                        if(isToday) { //今天
                            if(rb <= hour) {
                                rb++;
                                continue;
                            } else if(rb == hour + 1) {
                                if(minute >= 45) {
                                    rb++;
                                    continue;
                                }
                            }
                            if(rb < 10) {
                                if(!arrayList.contains("0" + rb + "时")) {
                                    arrayList.add("0" + rb + "时");
                                }
                            } else {
                                if(!arrayList.contains(rb + "时")) {
                                    arrayList.add(rb + "时");
                                }

                            }
                        } else {
                            if(rb < 10) {

                                if(rb == 0 && datePicker.getRealIndex() == 1 && minute >= 45 && hour == 23) {
                                    rb++;
                                    continue;
                                }
                                if(!arrayList.contains("0" + rb + "时")) {
                                    arrayList.add("0" + rb + "时");
                                }
                            } else {
                                if(!arrayList.contains(rb + "时")) {
                                    arrayList.add(rb + "时");
                                }
                            }
                        }
                        rb++;
                    }
                }
                // After each range, the list's last entry is dropped while more than one remain.
                // When the range added hours, that entry is its end hour, so a range of 08 to 10
                // leaves 08 and 09.
                if(arrayList.size() > 1) {
                    arrayList.remove(arrayList.size() - 1);
                }
            }
            // If today has no hour left in any range, the list is rebuilt as for a later day, so
            // the picker is never set empty from this path.
            if(arrayList.size() == 0) {
                updateHourPicker(false);
            } else if(arrayList.size() == 0) {
                updateHourPicker(false);
            } else {
                hourPicker.setItems(arrayList, 30);
            }
        }

    }

    /**
     * Lists today and the next two days as month/day labels. Today is dropped when too little time
     * remains to book, and date changes rebuild the hours.
     */
    private synchronized void updateDatePicker() {
        datePicker.setExtraItemEnabled(true);
        datePicker.setCallback(new PickerViewListview.DataChangedCallback() {
            @Override
            public void onDataChanged() {
                // The hour list depends on whether the newly selected entry is index 0.
                boolean isToday = datePicker.getRealIndex() == 0;
                updateHourPicker(isToday);
            }
        });
        ArrayList<String> arrayList = new ArrayList<String>();
        Calendar calendar = new GregorianCalendar();
        // The calendar advances one day per label, so month ends roll over naturally.
        for(int i = 0; i < 3; i++) {
            arrayList.add((calendar.get(Calendar.MONTH) + 1) + "月" + (calendar.get(Calendar.DAY_OF_MONTH)) + "日");
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        if(AppCache.getConfig() != null && AppCache.getConfig().preCommuteConfigInfo != null) {

            ArrayList<TimeRangeItem> timeRangeItems = new ArrayList<TimeRangeItem>();
            if(showType == AppointmentActivity.ShowType.APPOINTMENT) {
                timeRangeItems = AppCache.getConfig().preBookingConfigInfo.getTimeRangeItemList();
            } else if(showType == AppointmentActivity.ShowType.COMMUTE) {
                timeRangeItems.addAll(getCommuteTimeRanges());
            }
            if(timeRangeItems.size() == 0) {
                datePicker.setItems(arrayList, -1);
            } else {
                // Finds the range with the latest end hour by comparing the ends numerically after
                // stripping a leading zero from two-character values. Booking today is then judged
                // against that hour.
                String temp1 = timeRangeItems.get(0).rangeEnd;
                for(TimeRangeItem timeRangeItem : timeRangeItems) {
                    String temp2 = timeRangeItem.rangeEnd;
                    if(temp1.startsWith("0") && temp1.length() == 2) {
                        temp1 = temp1.substring(1);
                    }
                    if(temp2.startsWith("0") && temp2.length() == 2) {
                        temp2 = temp2.substring(1);
                    }
                    temp1 = Integer.valueOf(temp1) < Integer.valueOf(temp2) ? timeRangeItem.rangeEnd : temp1;
                }
                // The last bookable slot is taken as one hour before the latest end, at minute 45.
                // Example: a latest end of "22" gives a cut-off of 21:45.
                String hour = null;
                if(!temp1.startsWith("0")) {
                    hour = (Integer.valueOf(temp1) - 1) + "";
                } else {
                    hour = (Integer.valueOf(temp1.substring(1)) - 1) + "";
                }

                //比较当前时间
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH-mm", Locale.CHINA);
                String currentTime = df.format(new Date());
                String[] strings = currentTime.split(" ");
                String tempTime = strings[0] + " " + (hour.length() == 1 ? "0" + hour : hour) + "-45";
                try {
                    Long aLong = df.parse(tempTime).getTime();
                    // Today is removed when the cut-off plus 59 seconds is less than an hour away.
                    // Example: at 20:50, 21:45:59 is about 56 minutes ahead, so only the next two
                    // days remain.
                    if((aLong + 1000 * 59) - System.currentTimeMillis() < 60 * 60 * 1000) {
                        arrayList.remove(0);
                    }
                } catch(ParseException e) {
                    e.printStackTrace();
                }

                datePicker.setItems(arrayList, -1);
            }
        } else {

            SimpleDateFormat df = new SimpleDateFormat("HH-mm", Locale.CHINA);
            String time = df.format(new Date());
            String strHour = time.split("-")[0];
            String strMinutes = time.split("-")[1];
            int hour = Integer.valueOf(strHour.startsWith("0") ? strHour.substring(1, strHour.length()) : strHour);

            // Without config, today is removed from 22:45 onward. This matches the hour fallback,
            // which needs a next hour that still has a quarter free.
            if(hour >= 23 || (hour == 22 && Integer.valueOf(strMinutes) >= 45)) {
                arrayList.remove(0);
            }

            datePicker.setItems(arrayList, -1);
        }
    }


    @Override
    public void onClick(View view) {
        // One handler for every registered view, dispatched by id.
        switch(view.getId()) {
            case R.id.view_address_container:
                // isFastClick swallows a tap that follows too closely, so the address screen is
                // not opened twice.
                if(AppUtil.isFastClick()) {
                } else {
                    String hint = getString(R.string.txt_input_location);
                    String title = showType == ShowType.COMMUTE ? getString(R.string.appointment_home_hint) : hint;
                    // The start address is edited through EditAddressActivity. Its reply comes
                    // back as REQUEST_ORIGIN in onActivityResult, and commute mode uses the
                    // home-address title.
                    EditAddressActivity.start(this, title, startAddress,
                            EditAddressActivity.EditMode.KeyOnly, REQUEST_ORIGIN);
                    EventTracker.track("origin");
                }
                break;

            case R.id.commute_state_text:
                toggleCommuteState();
                break;
            case R.id.commute_state_select_icon:
                toggleCommuteState();
                break;

            //预约上下班 时间选择
            case R.id.tv_commute:
                // The date picker is rebuilt on every open, so the removal of today reflects the
                // current clock rather than the time the screen was created.
                updateDatePicker();
                dateContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.appointment_time_layout:
                updateDatePicker();
                dateContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.estimate_cost_container:
            // Both the estimate row and the destination text open the destination editor, whose
            // reply arrives as REQUEST_DESTINATION.
            case R.id.tv_destination:
                if(AppUtil.isFastClick()) {
                } else {
                    String hint = getString(R.string.txt_input_destination);
                    String title = showType == ShowType.COMMUTE ? getString(R.string.appointment_company_hint) : hint;
                    EditAddressActivity.start(this, title, destinationAddress,
                            EditAddressActivity.EditMode.KeyOnly, REQUEST_DESTINATION);
                }
                break;
            case R.id.do_remarks: // 跳
                // Hands the remarks screen the preset items for the current mode together with the
                // current remarks, and expects the edited text back under "remarks".
                Intent intent = new Intent();
                if(showType == ShowType.COMMUTE) {
                    intent.putExtra("remarks_items",
                            AppCache.getConfig().preCommuteConfigInfo.getRemarksItemList());
                } else if(showType == ShowType.APPOINTMENT) {
                    intent.putExtra("remarks_items",
                            AppCache.getConfig().preBookingConfigInfo.getRemarksItemList());
                }
                intent.putExtra("remarks", remarks);
                intent.setClass(this, AppointmentRemarksActivity.class);
                startActivityForResult(intent, REQUEST_REMARKS);
                EventTracker.track("note");
                break;
            case R.id.add_tip_parent:

                // The tip panel needs all three configured amounts. With fewer, the user is told
                // the tips could not be loaded and the panel stays closed.
                if(feeRangeItems.size() < 3) {
                    ToastUtil.showLongMessage("获取内容失败，不能选择小费");
                    return;
                }
                remarkTipContainer.setVisibility(View.GONE);
                tipContainer.setVisibility(View.VISIBLE);
                break;
            // Each tip option first clears all highlights, then highlights itself and reads its
            // amount from the badge text.
            case R.id.tip_1_container:
                resetTipStyles();
                tip1CountText.setTextColor(getColorById(R.color.color_09a6ed));
                tip1YuanText.setTextColor(getColorById(R.color.color_09a6ed));
                tip1Container.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_circle));
                selectedTip = Integer.valueOf(tip1CountText.getText().toString());
                refreshTipSelection();
                break;
            case R.id.tip_2_container:
                resetTipStyles();
                tip2CountText.setTextColor(getColorById(R.color.color_09a6ed));
                tip2YuanText.setTextColor(getColorById(R.color.color_09a6ed));
                tip2Container.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_circle));
                selectedTip = Integer.valueOf(tip2CountText.getText().toString());
                refreshTipSelection();
                break;
            case R.id.tip_3_container:
                resetTipStyles();
                tip3CountText.setTextColor(getColorById(R.color.color_09a6ed));
                tip3YuanText.setTextColor(getColorById(R.color.color_09a6ed));
                tip3Container.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_circle));
                selectedTip = Integer.valueOf(tip3CountText.getText().toString());
                refreshTipSelection();
                break;
            // The fourth option means no tip: selectedTip goes back to 0 and the badge is hidden.
            case R.id.tip_4_container:
                resetTipStyles();
                selectedTip = 0;
                refreshTipSelection();
                break;
            // The first submit uses the SUBMIT flag. A later resubmit after the server's code 4
            // dialog uses CONFIRM_SUBMIT.
            case R.id.btn_call_order:
                if(AppUtil.isFastClick()) {
                    break;
                }
                submitOrder(BookingFlags.SUBMIT);
                break;
            case R.id.date_cancel:
                dateContainer.setVisibility(View.GONE);
                break;
            // Confirming stores the time and closes the picker. Cancel only hides it and keeps the
            // previous appointmentTime.
            case R.id.date_confirm:
                applyDateSelection();
                break;
            // Confirms the direction chosen in the chooser and reorders the rows. It then clears
            // the booking time and rebuilds the date list, because the new direction may allow
            // different times, so the user must pick a time again before submitting.
            case R.id.commute_state:
                commuteStateContainer.setVisibility(View.INVISIBLE);
                commuteStateText.setText(commuteStateLabel.getText().toString());
                updateCommuteLayout();
                appointmentTime = 0;
                commuteTimeText.setText("");
                updateDatePicker();

                break;

            case R.id.commute_cancel:
                commuteStateContainer.setVisibility(View.INVISIBLE);
                break;
            case R.id.btnRight:

                // The price page opens only once the current location has a non-empty city.
                // Otherwise a short toast says the location is not known yet.
                Address address = ApplicationStatusManager.getCurrentAddress();

                if(address != null && !TextUtils.isEmpty(address.getCity())) {
                    EDJWebViewActivity.start(this, "", "", UrlConfig.getPriceUrl(), false, Boolean.valueOf(false),
                            false);
                } else {
                    Toast.makeText(this, "还未获取到当前位置", 0).show();
                }
                break;
        }
    }


    //====================提交订单=====start========
    private int estimatedFee = 0;
    private String extraInfo = "";

    private boolean isInstant = true;
    /**
     * Booking time in epoch seconds from applyDateSelection. 0 means unset, and it is multiplied
     * by 1000 only when sent.
     */
    private long appointmentTime = 0;

    /**
     * Checks the inputs, saves commute addresses, and books the order. The server's reply is
     * handled in one callback that branches on its code.
     */
    private void submitOrder(String type) {
        final String phone = phoneText.getText().toString();
        // The phone must be exactly 11 characters long. An empty field and a wrong length get
        // different messages.
        if(TextUtils.isEmpty(phone) || phone.length() != 11) {
            if(!TextUtils.isEmpty(phone)) {
                ToastUtil.showLongMessage("请输入正确的手机号");
            } else {
                ToastUtil.showLongMessage("请输入手机号");
            }
            return;
        }
        if(appointmentTime == 0) {
            ToastUtil.showLongMessage("请确认预约时间");
            return;
        }
        // In the going-home direction, the company (destination) address is the real start. It is
        // therefore checked first, with the start-address message.
        if(showType == ShowType.COMMUTE && commuteStateText.getText().toString().equals("下班")) {
            if(destinationAddress == null) {
                ToastUtil.showLongMessage(getString(R.string.txt_input_start_address));
                return;
            } else if(startAddress == null) {
                ToastUtil.showLongMessage(getString(R.string.txt_input_destination));
                return;
            }
        } else {
            if(startAddress == null) {
                ToastUtil.showLongMessage(getString(R.string.txt_input_start_address));
                return;
            } else if(destinationAddress == null) {
                ToastUtil.showLongMessage(getString(R.string.txt_input_destination));
                return;
            }
        }

        // Without an estimate, another one is requested and the user is asked to try again, so an
        // order is never booked with a zero base fee.
        if(estimatedFee == 0) {
            requestEstimate();
            ToastUtil.showLongMessage("正在预估费用中，请稍后重试");
            return;
        }
        orderType = OrderType.Appointment;
        orderSource = OrderSource.Appointment.getValue();
        if(showType == ShowType.COMMUTE) {
            orderSource = OrderSource.Commute.getValue();
        }

        // Commute orders save the start with flag "1" and the destination with flag "2", ignoring
        // the replies. The session is also updated so the next visit prefills both.
        if(showType == ShowType.COMMUTE) {
            OrderApi.saveCommuteAddress(startAddress.getName(), startAddress.getCityId(), startAddress.getLng() + "", startAddress.getLat() + "", "1",
                    new ApiCallback() {
                        @Override
                        public void onResponse(String task, JSONObject response, AjaxStatus error) {
                        }
                    });
            OrderApi.saveCommuteAddress(destinationAddress.getName(), destinationAddress.getCityId(), destinationAddress.getLng() + "", destinationAddress.getLat() + "", "2",
                    new ApiCallback() {
                        @Override
                        public void onResponse(String task, JSONObject response, AjaxStatus error) {
                        }
                    });
            UserSession.getUserInfo().setCompanyAddress(destinationAddress);
            UserSession.getUserInfo().setHomeAddress(startAddress);
        }
        // The tip goes out as a string and the total as fee plus tip. Example: an estimate of 88
        // plus a tip of 10 sends "10" and "98".
        final String cost = selectedTip + "";
        final int totalCost = estimatedFee + selectedTip;
        final long finalAppointmentTime = appointmentTime * 1000;


        showWaiting();
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void onResponse(String task, JSONObject response, AjaxStatus error) {
                hideWaiting();
                // Defaults to code -1 with a check-network message when there is no response body,
                // which ends in the plain toast branch.
                int code = -1;

                String msg = EDJApp.getInstance().getString(R.string.check_network);
                if(response != null) {
                    code = response.optInt("code");
                    msg = response.optString("message");
                }
                if(code == 0) {
                    OrderInfo orderInfo = new OrderInfo();
                    orderInfo.setPhone(phone);
                    // The saved order keeps the same start and end swap as the booking request, so
                    // the order list shows the real direction of travel.
                    if(showType == ShowType.COMMUTE && commuteStateText.getText().toString().equals("下班")) {
                        orderInfo.setStartAddress(destinationAddress);
                        orderInfo.setEndAddress(startAddress);
                    } else {
                        orderInfo.setStartAddress(startAddress);
                        orderInfo.setEndAddress(destinationAddress);
                    }
                    orderInfo.setExtraNote(extraInfo);
                    orderInfo.setInstant(isInstant);
                    orderInfo.setTip(cost);
                    orderInfo.setTotalFee(totalCost);
                    orderInfo.setRemark(remarks);
                    orderInfo.setOrderType(orderType);
                    orderInfo.setSource(orderSource);
                    orderInfo.setBookingTime(finalAppointmentTime);
                    // The local order time is a fallback, replaced by the server's orderTime when
                    // the reply has a data object.
                    orderInfo.setOrderTime(new Date());

                    JSONObject dataJson = response.optJSONObject("data");
                    // When a success reply has no data object, nothing further happens and the
                    // screen stays open.
                    if(dataJson != null) {
                        String orderId = dataJson.optString("bookingId");
                        try {
                            long orderTime = dataJson.optLong("orderTime");
                            orderInfo.setOrderTime(new Date(orderTime));
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                        // Without an order manager, the app is relaunched instead of recording the
                        // order. Otherwise the order is stored, the orders screen opens, the
                        // estimate seq is reported, and this screen closes.
                        if(EDJApp.getInstance().getOrderManager() == null) {
                            EDJApp.relaunch((Context) AppointmentActivity.this);
                        } else {
                            EDJApp.getInstance().getOrderManager().addOrder(orderId, orderInfo);
                            OrdersActivity.start(AppointmentActivity.this, orderId, null);
                            if(estimateCost != null) {
                                reportEstimateSeq(orderId, estimateCost.seq);
                            }

                            finish();
                        }
                    }
                } else if(code == 3114) {
                    appointmentTime = 0;
                    appointmentTimeText.setText("");
                    commuteTimeText.setText("");
                    DialogUtils.showSingleButtonDialog(AppointmentActivity.this, "预约失败", msg, getString(R.string
                            .common_affirm), new ConfirmDialog.DialogClickListener() {
                        @Override
                        public void onClick(Dialog view, ConfirmDialog.DialogButton button) {
                            view.dismiss();
                        }
                    });

                } else if(code == 3) {
                    DialogUtils.showSingleButtonDialog(AppointmentActivity.this, getString(R.string.tip_text), msg,
                            getString(R.string.recharge_text),
                            new ConfirmDialog.DialogClickListener() {
                                @Override
                                public void onClick(Dialog view, ConfirmDialog.DialogButton button) {
                                    view.dismiss();
                                    Intent intent = new Intent(AppointmentActivity.this, MyAccountActivity.class);
                                    startActivity(intent);
                                }
                            });
                } else if(code == 4) {
                    DialogUtils.showSingleButtonDialog(AppointmentActivity.this, getString(R.string.tip_text), msg,
                            getString(R.string.common_continue),
                            new ConfirmDialog.DialogClickListener() {
                                @Override
                                public void onClick(Dialog view, ConfirmDialog.DialogButton button) {
                                    view.dismiss();
                                    submitOrder(BookingFlags.CONFIRM_SUBMIT);
                                }
                            });
                } else if(11 == code) {
                    Intent intent = new Intent(AppointmentActivity.this, MultiPaymentActivity
                            .class);
                    startActivity(intent);
                } else {
                    ToastUtil.showMessage(msg);
                }
            }


        };
        // Going home sends the destination as the start and the start as the end. Both calls also
        // pass the current location and the same tip, total, time and flags.
        if(showType == ShowType.COMMUTE && commuteStateText.getText().toString().equals("下班")) {
            OrderApi.bookOrder(UserSession.getToken(), phone, ApplicationStatusManager.getCurrentAddress(), destinationAddress, startAddress, extraInfo,
                    isInstant, cost, totalCost + "", remarks, orderType, finalAppointmentTime + "",
                    type, orderSource, apiCallback);
        } else {
            OrderApi.bookOrder(UserSession.getToken(), phone, ApplicationStatusManager.getCurrentAddress(), startAddress, destinationAddress, extraInfo, isInstant,
                    cost, totalCost + "", remarks, orderType, finalAppointmentTime + "",
                    type, orderSource, apiCallback);
        }
    }

    /**
     * Links the estimate's seq to the new booking id. The result is ignored.
     */
    private void reportEstimateSeq(String bookingId, String seqNo) {
        EstimateApi.reportSeq(UserSession.getToken(), bookingId, seqNo, new ResultCallback2<Integer, String>() {
            @Override
            public void onResult(Integer code, String message) {
            }
        });
    }

    //====================提交订单结束================
    private void refreshTipSelection() {
        // Recomputes the price with the new tip, closes the tip options, and brings back the
        // remarks and tip row.
        updatePriceText();
        tipContainer.setVisibility(View.INVISIBLE);
        remarkTipContainer.setVisibility(View.VISIBLE);

        // A positive tip shows its amount on the badge with the highlighted background. A zero tip
        // restores the normal icon and hides the amount.
        if(selectedTip > 0) {
            addTipParent.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_circle));
            tipCountBadge.setText(selectedTip + "");
            tipCountBadge.setVisibility(View.VISIBLE);
            addTipYuan.setVisibility(View.VISIBLE);
        } else {
            addTipParent.setBackgroundDrawable(getResources().getDrawable(R.drawable.tip_normal));
            addTipYuan.setVisibility(View.INVISIBLE);
            tipCountBadge.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Looks up every view used by this screen. It must run before any other setup, because all
     * other methods use these fields without null checks.
     */
    private void bindViews() {
        addTipYuan = findViewById(R.id.add_tip_yuan);
        phoneText = (TextView)findViewById(R.id.tv_phone);
        phoneContainer = (LinearLayout)findViewById(R.id.view_phone_container);
        startAddressText = (TextView)findViewById(R.id.tv_address);
        addressContainer = (LinearLayout)findViewById(R.id.view_address_container);
        destinationText = (TextView)findViewById(R.id.tv_destination);
        estimateCostContainer = (LinearLayout)findViewById(R.id.estimate_cost_container);
        appointmentEstimateText = (TextView)findViewById(R.id.tv_appointment_estimate);
        callOrderButton = (Button)findViewById(R.id.btn_call_order);
        datePicker = (PickerView)findViewById(R.id.date_pv);
        hourPicker = (PickerView)findViewById(R.id.hour_pv);
        minutePicker = (PickerView)findViewById(R.id.minute_pv);
        dateCancelText = (TextView)findViewById(R.id.date_cancel);
        dateConfirmText = (TextView)findViewById(R.id.date_confirm);
        this.dateContainer = findViewById(R.id.date_container);
        this.tipCountBadge = (TextView)findViewById(R.id.add_tip);
        this.remarksView = findViewById(R.id.do_remarks);
        this.appointmentTimeLayout = findViewById(R.id.appointment_time_layout);
        this.appointmentTimeText = (TextView)findViewById(R.id.appointment_time);
        this.startTagText = (TextView)findViewById(R.id.start_tag);
        this.endTagText = (TextView)findViewById(R.id.end_tag);

        this.tip1CountText = (TextView)findViewById(R.id.tip_1_count);
        this.tip2CountText = (TextView)findViewById(R.id.tip_2_count);
        this.tip3CountText = (TextView)findViewById(R.id.tip_3_count);
        this.tip1YuanText = (TextView)findViewById(R.id.tip_1_yuan);
        this.tip2YuanText = (TextView)findViewById(R.id.tip_2_yuan);
        this.tip3YuanText = (TextView)findViewById(R.id.tip_3_yuan);
        this.tip1Container = findViewById(R.id.tip_1_container);
        this.tip2Container = findViewById(R.id.tip_2_container);
        this.tip3Container = findViewById(R.id.tip_3_container);
        this.tipContainer = findViewById(R.id.tip_contain);
        this.remarkTipContainer = findViewById(R.id.remark_tip_container);
        this.addTipParent = findViewById(R.id.add_tip_parent);
        this.tip4Container = findViewById(R.id.tip_4_container);
        this.commuteContainer = findViewById(R.id.view_commute_container);
        this.commuteTimeText = (TextView)findViewById(R.id.tv_commute);
        this.commuteStateContainer = findViewById(R.id.commute_state_container);
        this.commuteStateText = (TextView)findViewById(R.id.commute_state_text);
        this.commuteStateLabel = (TextView)findViewById(R.id.commute_state);
        this.commuteCancelText = (TextView)findViewById(R.id.commute_cancel);
        this.commuteSelectIcon = findViewById(R.id.commute_state_select_icon);
        this.destinationLayout = findViewById(R.id.destination_layout);
        this.commuteLogo = (ImageView)findViewById(R.id.commute_logo);
        this.appointmentTextView = findViewById(R.id.appointment_text);
        this.commuteTextView = findViewById(R.id.commute_text);
        this.couponsText = (TextView)findViewById(R.id.tv_coupons);

    }

    /**
     * Greys out all three tip options, so that only the one highlighted afterwards appears
     * selected.
     */
    private void resetTipStyles() {
        tip1CountText.setTextColor(getColorById(R.color.c666));
        tip2CountText.setTextColor(getColorById(R.color.c666));
        tip3CountText.setTextColor(getColorById(R.color.c666));

        tip1YuanText.setTextColor(getColorById(R.color.c666));
        tip2YuanText.setTextColor(getColorById(R.color.c666));
        tip3YuanText.setTextColor(getColorById(R.color.c666));

        tip1Container.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_circle));
        tip2Container.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_circle));
        tip3Container.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray_circle));
    }

    /**
     * Registers this activity for every clickable view handled in onClick.
     */
    private void bindClickListeners() {
        dateCancelText.setOnClickListener(this);
        dateConfirmText.setOnClickListener(this);
        appointmentTimeLayout.setOnClickListener(this);
        remarksView.setOnClickListener(this);
        addressContainer.setOnClickListener(this);
        estimateCostContainer.setOnClickListener(this);
        tip1Container.setOnClickListener(this);
        tip2Container.setOnClickListener(this);
        tip3Container.setOnClickListener(this);
        addTipParent.setOnClickListener(this);
        tip4Container.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        commuteTimeText.setOnClickListener(this);
        commuteStateLabel.setOnClickListener(this);
        commuteStateText.setOnClickListener(this);
        commuteCancelText.setOnClickListener(this);
        commuteSelectIcon.setOnClickListener(this);
        callOrderButton.setOnClickListener(this);
    }

    private void updateStartAddressText() {
        startAddressText.setText(
                startAddress == null ? getString(R.string.location_failure) : startAddress
                        .getName());
    }

    /**
     * Shows the price only after a positive estimate, as fee plus tip, never below 0, followed by
     * the yuan string.
     */
    private void updatePriceText() {
        if(estimatedFee > 0) {
            int cost = estimatedFee + selectedTip;
            cost = cost < 0 ? 0 : cost;
            appointmentEstimateText.setText(cost + getString(R.string.yuan));
        }
    }

    /**
     * The two layouts this screen can show, passed in through the "showType" extra.
     */
    public enum ShowType {
        APPOINTMENT, COMMUTE
    }

    /**
     * Requests a fee estimate only when both addresses and a confirmed time exist. The time is
     * sent as epoch seconds, and the source is commute or common according to the mode.
     */
    private void requestEstimate() {
        if(startAddress == null || destinationAddress == null) {
            return;
        }
        String type = OrderType.Appointment.getCode();

        String source = OrderSource.Common.getValue();
        if(showType == ShowType.COMMUTE) {
            source = OrderSource.Commute.getValue();
        }

        if(appointmentTime > 0) {
            EstimateApi.estimate(UserSession.getToken(), startAddress, destinationAddress, type,
                    String.valueOf(appointmentTime), source,
                    new ConfigCallback<Integer, String, EstimateCost>() {
                        @Override
                        public void onResult(Integer code, String message, EstimateCost cost) {
                            // On success, a non-empty fee replaces estimatedFee and the shown
                            // price is refreshed. An empty fee keeps the previous value.
                            if(code == 0) {
                                if(!TextUtils.isEmpty(cost.fee)) {
                                    estimatedFee = Integer.valueOf(cost.fee);
                                }
                                estimateCost = cost;
                                updatePriceText();
                            } else if(5 == code) {
                                DialogUtils.showTwoButtonDialog(AppointmentActivity.this, getString(R.string.tip_text),
                                        message,
                                        getString(R.string.common_cancle), getString(R.string.make_call),
                                        new ConfirmDialog.DialogClickListener() {
                                            @Override
                                            public void onClick(Dialog view, ConfirmDialog.DialogButton button) {
                                                view.dismiss();
                                                destinationText.setText("");
                                                destinationAddress = null;
                                                UserSession.getUserInfo().setCompanyAddress(null);
                                                if(button == ConfirmDialog.DialogButton.RIGHT) {
                                                    try {
                                                        PhoneUtils.call(AppointmentActivity.this, "4000000000");
                                                    } catch(Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });
                                resetEstimate();

                            } else {
                                ToastUtil.showMessage(message);
                                resetEstimate();
                            }
                        }


                        // Clears the estimate, the fee and the destination, so submit stops at the
                        // destination check until a new address brings a fresh estimate.
                        private void resetEstimate() {
                            estimateCost = null;
                            estimatedFee = 0;
                            destinationAddress = null;
                            destinationText.setText("");
                            appointmentEstimateText.setText("");
                        }
                    });
        }
    }

    /**
     * Only opens the chooser, offering the direction opposite to the current one. The actual
     * switch happens when that label is tapped, which is the commute_state case.
     */
    private void toggleCommuteState() {
        commuteStateContainer.setVisibility(View.VISIBLE);
        if(commuteStateText.getText().toString().equals(getString(R.string.commute_state_on))) {
            commuteStateLabel.setText(getString(R.string.commute_state_off));
        } else {
            commuteStateLabel.setText(getString(R.string.commute_state_on));
        }
    }

    /**
     * Copies the commute ranges into a new list, so callers can clear or add to it without
     * changing the list held by the cached config.
     */
    private ArrayList<TimeRangeItem> getCommuteTimeRanges() {
        ArrayList<TimeRangeItem> ranges = new ArrayList<TimeRangeItem>();
        for(int i = 0; i < AppCache.getConfig().preCommuteConfigInfo.getTimeRangeItemList().size(); i++) {
            ranges.add(AppCache.getConfig().preCommuteConfigInfo.getTimeRangeItemList().get(i));
        }
        return ranges;
    }


}
