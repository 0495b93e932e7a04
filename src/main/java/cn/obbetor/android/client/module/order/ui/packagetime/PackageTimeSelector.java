/*
 * A full-screen dialog for picking an order date, hour and minute from the server lists in
 * OrderTimeResponse, hiding times that fall within orderRecentSecond of the server timestamp. The
 * constructor runs applyInfo, initDates, refreshHours and refreshMinutes in that order. After
 * that, picker listeners chain the updates: a date change rebuilds the hours, and an hour change
 * rebuilds the minutes. The shared state is info, limitHour, tomorrowIndex and the hours list,
 * which refreshMinutes trims when an hour has no minute left. confirm turns the three selections
 * into epoch milliseconds plus a display string for the listener, then dismisses.
 */
package cn.obbetor.android.client.module.order.ui.packagetime;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.ui.view.PickerView;
import cn.obbetor.android.client.ui.view.PickerViewListview;
import cn.obbetor.android.client.util.TimeUtils;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 时间选择器模块
 *
 */
@ViewMapping(R.layout.view_package_time_selector)
public class PackageTimeSelector extends Dialog implements View.OnClickListener {
	private static final String TAG = "PackageTimeSelector";
	@ViewMapping(R.id.date_pv)
	private PickerView datePicker;

	@ViewMapping(R.id.hour_pv)
	private PickerView hourPicker;

	@ViewMapping(R.id.minute_pv)
	private PickerView minutePicker;

	@ViewMapping(R.id.tv_subtitle)
	private TextView subtitle;

	@ViewMapping(R.id.date_confirm)
	public TextView confirmView;

	@ViewMapping(R.id.view_cancel)
	public ImageView cancelView;

    private OrderTimeResponse info;
    /**
     * The same list object is handed to hourPicker; refreshMinutes removes its first element when
     * that hour has no usable minute.
     */
    private ArrayList<String> hours; //保存小时数
	private TimeSelectListener listener;
    private int limitHour=0; //分钟列表中的最后一个值
    private int tomorrowIndex = 1; //明天在日期列表中的位置

	public PackageTimeSelector(Context context,OrderTimeResponse info) {
		super(context, R.style.style_edj_dialog);

		// Must run before any picker, label or button field below is used.
		setContentView(ViewMapUtil.map(this));//设置布局
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

        this.info = info;

		cancelView.setOnClickListener(this);
		confirmView.setOnClickListener(this);

        // Runs before the refresh calls because refreshHours compares against limitHour.
        applyInfo(info);

        // Builds the date list and may set tomorrowIndex to 0, which both refresh methods and
        // confirm read, so it has to come before them.
        initDates();

		// Time filtering applies only when the first date is selected and its label is "今天"; every
		// other day shows the full lists.
		refreshHours(datePicker.getSelectedIndex()==0?isToday(datePicker.getSelectedItem()):false);

        refreshMinutes(datePicker.getSelectedIndex()==0?isToday(datePicker.getSelectedItem()):false);


		// Dialog.cancel(), reached from the close button or from a dismissing back press, ends
		// here, so listener.onCancel covers both.
		setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				notifyCancel();
			}
		});

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.date_confirm:
			confirm();
			break;

		case R.id.view_cancel:
			cancel();
			break;
		default:
			break;
		}

	}

	@Override
	public void show() {
		super.show();
	}

	/**
	 * 判断是否是今天
	 */
	private  boolean isToday(String item){
		// Only the exact label set by initDates for the server's current day matches.
		return !TextUtils.isEmpty(item)&&"今天".equals(item);
	}
	
	/**
	 * 判断选择的datapicker和服务器返回的时间是否相同
	 */
	private  boolean isSameDate(String select){
		String  timestamp = "";
		// timestamp is a seconds value; appending "000" scales it to milliseconds before
		// formatting to a month/day text.
		if(info != null && !TextUtils.isEmpty(info.timestamp)) {
			// 解析服务器返回的时间戳.
			timestamp = TimeUtils.formatChineseMonthDay(info.timestamp + "000");
			Logger.d(TAG,"timestamp:"+timestamp  ,new Object[0]);
		}
		if(!TextUtils.isEmpty(select)&&!TextUtils.isEmpty(timestamp)){
			// Both strings are split on 月 and cut at 日, so "5月3日 星期五" yields month 5 and day 3;
			// the year is not compared.
			String curmonth = timestamp.split("月")[0];
			String curday = timestamp.split("月")[1].replace("日","");
			Logger.d(TAG,"curmonth:"+curmonth  ,new Object[0]);
			Logger.d(TAG,"curday:"+curday  ,new Object[0]);
			
			String selectmonth = select.split("月")[0];
			String selectday = select.split("月")[1];
			if(!TextUtils.isEmpty(selectday)){
				selectday = selectday.split("日")[0];
			}
			Logger.d(TAG,"selectmonth:"+selectmonth  ,new Object[0]);
			Logger.d(TAG,"selectday:"+selectday  ,new Object[0]);
			
			if(Integer.parseInt(curmonth)==Integer.parseInt(selectmonth)&&Integer.parseInt(curday)==Integer.parseInt(selectday)){
				return true;
			}
		}
		
		return false;
	}

	private void notifyCancel() {
		if(listener != null) {
			listener.onCancel();
		}
	}


	/**
	 * Opens on the app's top activity. With visible false, confirm runs at once on the default
	 * selections, delivers the result and dismisses without showing.
	 */
	public static PackageTimeSelector showSelector(String title, OrderTimeResponse info, boolean visible, final ResultCallback2<Long, String> callback) {
		PackageTimeSelector selector=new PackageTimeSelector(EDJApp.getInstance().getTopActivity(),info);
		if(!TextUtils.isEmpty(title)){
			selector.setSubtitle(title);
		}
		selector.setListener(new TimeSelectListener() {
			
			@Override
			public void onTimeSelected(long time, String display) {
				if(callback != null) {
					callback.onResult(time,display);
				}
				
			}
			
			@Override
			public void onCancel() {
				
			}
		});

		if (visible) {
			selector.show();
		}else{//不可见时直接按默认选项确认
			selector.confirm();
		}
		return selector;
	}
	
	public void applyInfo(OrderTimeResponse info) {
		if(info != null ) {
            List<String> mHours = info.orderMinutes;
            if(mHours != null && mHours.size()>0){
                // For orderMinutes ["0","10","20","30","40","50"], limitHour becomes 50; a
                // non-numeric entry throws NumberFormatException.
                int size = info.orderMinutes.size();
                // limitHour is the last entry of info.orderMinutes, not an hour value.
                limitHour = Integer.parseInt(info.orderMinutes.get(size-1));
            }

		}
	}
	
	public void setListener(TimeSelectListener listener) {
		this.listener = listener;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle.setText(subtitle);
	}
	
	
	/**
	 * With filter set, keeps hours that can still hold a minute at least orderRecentSecond after
	 * server time. Otherwise it keeps every orderHours entry except 00点 just before midnight.
	 * Entries become two-digit labels such as "09点".
	 */
	private synchronized void refreshHours(boolean filter) {
		
		hourPicker.setItemChangeListener(new PickerViewListview.OnItemChangeListener() {

			@Override
			public void onItemChanged() {

				String subString = hourPicker.getSelectedItem().replace("点", "");
                // 小时数为空时，不做
                if (TextUtils.isEmpty(subString)) {
					return;
				}

                SimpleDateFormat sdf = new SimpleDateFormat("HH", Locale.CHINA);
                String currentHour = sdf.format(new Date());

                String chour = currentHour.startsWith("0") ? currentHour.substring(1, currentHour.length()) : currentHour;
                String shour = subString.startsWith("0") ? subString.substring(1, subString.length()) : subString;

                int currentHourInt = Integer.valueOf(chour);
                int subStringInt = Integer.valueOf(shour);

                // Only this call changes state; the minute list is rebuilt with the same "today"
                // filter rule the constructor uses.
                refreshMinutes(datePicker.getSelectedIndex()==0?isToday(datePicker.getSelectedItem()):false);

			}
		});
		
		// get currentHour
        ArrayList<String> mHours = new ArrayList<String>();

        String hm = "";
        if(info != null && !TextUtils.isEmpty(info.timestamp)) {
            hm = TimeUtils.formatHourMinute(info.timestamp + "000");
        }

        // Expects "HH:mm"; one leading zero is dropped before parsing, so "09:05" gives hour 9 and
        // minute 5.
        String chour = hm.split(":")[0];
        String cminute = hm.split(":")[1];


        int currentHourInt = Integer.valueOf(chour.startsWith("0") ? chour.substring(1, chour.length()) : chour);
        int currentMinuteInt = Integer.valueOf(cminute.startsWith("0") ? cminute.substring(1, cminute.length()) : cminute);

        for (String h : info.orderHours) {

            int ih = Integer.parseInt(h);

			// 以今天下单为例
			if (filter) {
                // 换算成分钟
               long limitDurationInMin = info.orderRecentSecond / 60;

                // 最小 可选 小时 +  金额时间段最小时间 < 最大价格阶段要求时间 那么 就可以选择!(这里有前提是 选择 小时数 == 当前小时数!);
                // 最小 可选 小时 > 当前 小时数!

                if((((currentMinuteInt + limitDurationInMin) < limitHour) && (ih == currentHourInt))||(ih > currentHourInt)) {//支持边界
                    // Drops the next hour when the lead time reaches past its last minute slot. At
                    // 14:55 with a 90-minute lead and limitHour 50, 90 − 50 = 40 exceeds 60 − 55 =
                    // 5, so hour 15 is skipped. Minutes 15:00–15:50 are all within 90 minutes of
                    // 14:55.
                    if ((ih == (currentHourInt+1))&& ((limitDurationInMin > limitHour) && (limitDurationInMin - limitHour > 60 - currentMinuteInt))) {
                        continue;
                    }
                    // Hour labels are two digits plus "点"; the contains checks drop repeated
                    // values from info.orderHours.
                    if (ih < 10) {
                        if (!mHours.contains("0" + ih + "点")) {
                            mHours.add("0" + ih + "点");
                        }
                    } else {

                        if (!mHours.contains(ih + "点")) {
                            mHours.add(ih + "点");
                        }

                    }

                }
            } else {

                if (ih < 10) {
                    // 今天24点的时候 ,不选择 00点,选择明天
                    if (((ih == 0) && (datePicker.getSelectedIndex()==tomorrowIndex) && currentMinuteInt >= limitHour&&currentHourInt==23)) {
                        // At 23:xx with the current minute at or past the last slot, 00点 is left
                        // out of tomorrow's hour list.
                        continue;
                    }

                    if (!mHours.contains("0" + ih + "点")) {
                        mHours.add("0" + ih + "点");
                    }

                } else {


                    if (!mHours.contains(ih + "点")) {
                        mHours.add(ih + "点");
                    }
                }
            }
		}
		// If filtering leaves nothing, the whole list is rebuilt without the filter.
		if(mHours.size() == 0) {
			// 没有匹配的小时时，不过滤重新计算.
			refreshHours(false);
			return;
		}

		hours= mHours;
		hourPicker.setItems(mHours,-1);

	}
	/**
	 * 刷新分钟列表
	 * @param filter 是否按当前时间过滤
	 */
	private synchronized void refreshMinutes(boolean filter) {

        // Builds minute labels for the selected hour; an empty result removes that hour from hours
        // and retries.
        String hm = "";

        //这里是服务器返回的时间点。
        if (info != null && !TextUtils.isEmpty(info.timestamp)) {
            hm = TimeUtils.formatHourMinute(info.timestamp + "000");
        }

        String chour = hm.split(":")[0];
        String cminute = hm.split(":")[1];

        int currentHourInt = Integer.valueOf(chour.startsWith("0") ? chour.substring(1, chour.length()) : chour);
        int currentMinuteInt = Integer.valueOf(cminute.startsWith("0") ? cminute.substring(1, cminute.length()) : cminute);
        Logger.d("shijianaa","currentHour:"+currentHourInt,new Object[0]);
        Logger.d("shijianaa","currentMinute:"+currentMinuteInt,new Object[0]);
        //mMinutes集合
        ArrayList<Integer> exList = new ArrayList<Integer>();

        for (String e: info.orderMinutes) {
            exList.add(Integer.parseInt(e));
        }

        //mMinutes
        ArrayList<String> marray = new ArrayList<String>();
		
		if (filter) {
			String chour2 = hourPicker.getSelectedItem().replace("点", "");
			int currentHourInt2 = Integer.valueOf(chour2.startsWith("0") ? chour2.substring(1, chour2.length()) : chour2);
            // Compares seconds since midnight. At server time 14:30 with orderRecentSecond 3600
            // and hour 15 selected, 3600 + 60·m − 1800 must exceed 3600, so only m > 30 survives
            // (40 and 50).
            long hourInSeconds = currentHourInt2*60*60;
            Iterator<Integer> it = exList.iterator();
            while(it.hasNext()) {
                Integer integer = it.next();
                Logger.d("shijianaa","selectedHour:"+currentHourInt2,new Object[0]);
                Logger.d("shijianaa","integer:"+integer,new Object[0]);
                Logger.d("shijianaa","currentHour:"+currentHourInt,new Object[0]);
                Logger.d("shijianaa","currentMinute:"+currentMinuteInt,new Object[0]);
                if ((hourInSeconds+integer*60)-(currentHourInt*60*60+currentMinuteInt*60)>info.orderRecentSecond) {
                    marray.add(integer + "分");
                }
            }

        }else {
            Iterator<Integer> it = exList.iterator();
            while(it.hasNext()) {
                Integer integer = it.next();
                // Covers tomorrow's first hour when it is 00点. The current minute then counts as
                // the cut-off only if the lead in whole hours reaches past midnight.
                if (datePicker.getSelectedIndex() == tomorrowIndex && hourPicker.getSelectedIndex() == 0 && hourPicker.getSelectedItem().equals("00点")) {
                    // orderRecentSecond/3600 is integer division: 7200 gives 22, so at 22:35 only
                    // minutes after 35 remain. 5400 gives 1, so the cut-off starts at 23:00.
                    if (currentHourInt >= 24-(info.orderRecentSecond/3600)){
                        if (integer > currentMinuteInt) {
                            marray.add(integer+"分");
                        }
                    } else {
                        marray.add(integer+"分");
                    }
                } else{
                    marray.add(integer+"分");
                }

            }
        }
        // "0分" is relabelled "00分" and moved to the front; other single-digit minutes keep one
        // digit and are padded later in confirm.
        if (marray.contains("0分")) {
            marray.remove("0分");
            marray.add(0,"00分");
        }

        if (marray.size() == 0) {
            //没有可选的分钟时，移除第一个小时后重新计算
            Logger.d("shijianaa","mHours size:"+hours.size(),new Object[0]);
            if (hours != null && hours.size() > 0 ) {
                // The recursive call reads the newly reset hourPicker selection, so it moves on to
                // the next hour until a minute fits or hours runs out.
                hours.remove(0);
                Iterator<String> iterator = hours.iterator();
                while(iterator.hasNext()){
                    String h = iterator.next();
                    Logger.d("shijianaa","h:"+h,new Object[0]);
                }
                hourPicker.setItems(hours,-1);
                refreshMinutes(filter);
                return;
            }
        }

        minutePicker.setItems(marray,-1);

		
	}
	
	/**
	 * Uses the device clock for the year and for the "今天" month/day; other days come from the
	 * label text. If parsing fails, t stays 0 and is still delivered.
	 */
	public void confirm() {
		
		Calendar dateCal=new GregorianCalendar();
		dateCal.set(Calendar.HOUR_OF_DAY, 0);
		dateCal.set(Calendar.MINUTE, 0);
		dateCal.set(Calendar.SECOND, 0);
		dateCal.set(Calendar.MILLISECOND, 0);
		// Midnight today plus the days up to the selected date; the year is taken from here.
		dateCal.add(Calendar.DATE, datePicker.getSelectedIndex() + 1 - tomorrowIndex);
		// With tomorrowIndex 1, index 0 adds one day minus one (today). With tomorrowIndex 0, the
		// same index adds one day (tomorrow).
		String year=String.valueOf(dateCal.get(Calendar.YEAR));
		String month= "";
		String day = "";
		if (!TextUtils.isEmpty(datePicker.getSelectedItem()) && "今天".equals(datePicker.getSelectedItem())) {
			month = String.valueOf((dateCal.get(Calendar.MONTH) + 1));
			day = String.valueOf(dateCal.get(Calendar.DAY_OF_MONTH));
		}else if(!TextUtils.isEmpty(datePicker.getSelectedItem())){
			// "5月3日 星期五" yields month "5" and day "3"; the text after 日 is dropped.
			month = datePicker.getSelectedItem().split("月")[0];
			day = datePicker.getSelectedItem().split("月")[1];
			if(!TextUtils.isEmpty(day)){
				day = day.split("日")[0];
			}
		}

		String hour = hourPicker.getSelectedItem().replace("点", "");


        String minute = minutePicker.getSelectedItem().replace("分", "");

        //补零
        if (month.length()==1) {
            month = "0"+month;
        }

        if (day.length()==1) {
            day = "0"+day;
        }
        if (hour.length()==1) {
            hour = "0"+hour;
        }
        if (minute.length()==1) {
            minute = "0"+minute;
        }

        String time = year + "-"+month+"-"+day+" " + hour +":"+minute;


        SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm", Locale.CHINA);
		long t = 0;
		try {
			t = sdf.parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The display text reuses the date label, so it reads like "今天 09:00" or "5月3日 星期五 09:00".
		notifyResult(t, datePicker.getSelectedItem()+" "+hour+":"+minute);
		this.dismiss();
	}

	public synchronized void initDates() {
		datePicker.setPadFirst(true);

		// A date change rebuilds only the hours; the filter applies to index 0 when it reads "今天".
		datePicker.setItemChangeListener(new PickerViewListview.OnItemChangeListener() {
			
			@Override
			public void onItemChanged() {
				refreshHours(datePicker.getSelectedIndex()==0?isToday(datePicker.getSelectedItem()):false);
			}
		});
		
		// showcase create date
        ArrayList<String> sequence = new ArrayList<String>();

		// Each "yyyy-MM-dd" entry becomes "M月D日 " plus a weekday name, with no zero padding. The
		// entry matching the server day becomes "今天", and unparseable entries are skipped.
		for (String date : info.orderDates) {

            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date d = sdf.parse(date);
                String time = d.getMonth()+1+"月"+d.getDate()+"日" +" "+ TimeUtils.getWeekdayName(date);
                if (isSameDate(time)) {
                    time = "今天";
                }
                sequence.add(time);
            }catch (ParseException e) {
                e.printStackTrace();
            }
		}

		String hm = "";
		if(info != null && !TextUtils.isEmpty(info.timestamp)) {
			hm = TimeUtils.formatHourMinute(info.timestamp + "000");
		}

		String chour = hm.split(":")[0];
		String cminute = hm.split(":")[1];


		int currentHourInt = Integer.valueOf(chour.startsWith("0") ? chour.substring(1, chour.length()) : chour);
		int currentMinuteInt = Integer.valueOf(cminute.startsWith("0") ? cminute.substring(1, cminute.length()) : cminute);
		// 小时数超过23时移除第一天.
		if(currentHourInt > 23) {
			// Removing the first label shifts every date one index down, so tomorrowIndex drops to
			// 0 to keep confirm's day offset right.
			sequence.remove(0);
			tomorrowIndex = 0;
		}
		// 第一天剩余时间不足时移除第一天.

        if (info != null && info.orderHours != null && info.orderHours.size()>0 && info.orderMinutes != null && info.orderMinutes.size() > 0) {
            int hourSize = info.orderHours.size();
            int minuteSize = info.orderMinutes.size();
            long diff = 0L;
            // Seconds from server time to the last bookable slot of the day. With last hour 22,
            // last minute 50 and server time 21:30, 82200 − 77400 = 4800. If orderRecentSecond is
            // 7200, 4800 is less than that, so the first day is removed.
            diff = ((Integer.parseInt(info.orderHours.get(hourSize-1)))*60*60+(Integer.parseInt(info.orderMinutes.get(minuteSize-1)))*60)-(currentHourInt*60*60+currentMinuteInt*60);
            if (diff < info.orderRecentSecond) {
                sequence.remove(0);
                tomorrowIndex = 0;
            }
        }
        // Setting the items here is what the later refreshHours call reads through
        // getSelectedIndex and getSelectedItem.
        datePicker.setItems(sequence, -1);
	}

	private void notifyResult(long time,String display) {
		if (listener != null) {
			listener.onTimeSelected(time, display);
		}
	}

    /**
	 * 时间选择监听器
	 *
	 */
	public interface TimeSelectListener {
		/**
		 * time is epoch milliseconds in the device time zone, or 0 if the assembled text failed to
		 * parse. unique carries the display text built in confirm.
		 */
		void onTimeSelected(long time, String unique);
		void onCancel();
	}

}
