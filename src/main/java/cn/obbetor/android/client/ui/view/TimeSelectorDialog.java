/*
 * Full-screen picker for an appointment day, hour and quarter-hour minute, reporting epoch
 * milliseconds and a text label through OnTimeSelectListener. setupPickers fills day labels and,
 * after fetchData's configuration load, may drop today and set dayOffset to 1. updateHours builds
 * hour labels from the loaded time ranges and installs a listener that rebuilds minutes, and
 * updateMinutes filters 0, 15, 30 and 45 against the clock. selectedDayOffset links the day
 * picker's index to days from today for all of these and for confirm. setupPickers runs in the
 * constructor and again in show.
 */
package cn.obbetor.android.client.ui.view;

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
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.core.config2.model.AppointmentRequest;
import cn.obbetor.android.client.core.config2.model.AppointmentResponse;
import cn.obbetor.android.client.core.config2.model.LaterTimeRequest;
import cn.obbetor.android.client.core.config2.model.OtherTimeRequest;
import cn.obbetor.android.client.beans.TimeRangeItem;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

@ViewMapping(R.layout.view_time_selector)
public class TimeSelectorDialog extends Dialog implements View.OnClickListener {

    /**
     * These type codes choose the request class in fetchData; any other value gets no class.
     */
    public static final int TYPE_SCHEDULED = 2;
    public static final int TYPE_LATER = 3;
    public static final int TYPE_NOW = 0;

    @ViewMapping(R.id.date_pv)
    private PickerView datePicker;
    @ViewMapping(R.id.hour_pv)
    private PickerView hourPicker;
    @ViewMapping(R.id.minute_pv)
    private PickerView minutePicker;

    @ViewMapping(R.id.view_cancel)
    public ImageView cancelView;
    @ViewMapping(R.id.date_confirm)
    public TextView confirmView;
    @ViewMapping(R.id.tv_subtitle)
    private TextView subtitle;

    // 可预约的天数
    private int dayCount = 4;

    private OnTimeSelectListener listener;

    /**
     * Read on every fetchData call, so setType affects only later loads.
     */
    private int type;

    private long selectedTime;

    // 1 when today's label was left out, so index 0 of datePicker is tomorrow.
    private int dayOffset;

    public TimeSelectorDialog(Context context, int type) {
        super(context, R.style.style_edj_dialog);

        this.type = type;

        // map(this) fills the annotated picker and button fields, so it has to come before the
        // listeners below are attached.
        setContentView(ViewMapUtil.map(this));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);

        // Both updates read datePicker's selection; day offset 0 is treated as today.
        setupPickers();
        updateHours(selectedDayOffset() == 0);
        updateMinutes(selectedDayOffset() == 0);

        // Fires on back or outside touches and on cancel() from the cancel button; confirm ends
        // with dismiss, which does not reach this listener.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                notifyCancel();
            }
        });
    }

    private void notifyCancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Days from today for the selected label, e.g. with today dropped (dayOffset 1) index 1 means
     * two days ahead.
     */
    private int selectedDayOffset() {
        return datePicker.getSelectedIndex() + dayOffset;
    }

    /**
     * 初始化日期选择框(PickerView)
     */

    public synchronized void setupPickers() {
        datePicker.setPadFirst(true);
        // A day change rebuilds only the hours; minutes are rebuilt only by the hour picker's
        // listener set in updateHours.
        datePicker.setItemChangeListener(new PickerViewListview.OnItemChangeListener() {
            @Override
            public void onItemChanged() {
                boolean today = (selectedDayOffset() == 0);
                updateHours(today);
            }
        });

        // The labels are rebuilt on every call, so a later show starts again from the current
        // date.
        final ArrayList<String> dates = new ArrayList<>();
        GregorianCalendar calendar = new GregorianCalendar();
        // dayCount - 1 labels are made, so dayCount 4 yields today and the next two days.
        for (int i = 0; i < dayCount - 1; i++) {
            // MONTH is zero-based, hence the + 1; each label has the form month月day日, which
            // confirm splits back apart.
            dates.add((calendar.get(GregorianCalendar.MONTH) + 1) + "月" + calendar.get(GregorianCalendar.DAY_OF_MONTH) + "日");
            calendar.add(GregorianCalendar.DAY_OF_MONTH, 1);
        }

        fetchData(new ResultCallback<AppointmentResponse>() {
            @Override
            public void onResult(AppointmentResponse response) {
                String currentDate, currentHour, currentMin;
                // Reset before each result so a repeated setup does not keep an earlier decision
                // to drop today.
                dayOffset = 0;
                // A null response takes the clock-only path; every path ends by handing the day
                // labels to datePicker once dayOffset is settled.
                if (response == null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("HH-mm", Locale.CHINA);
                    currentDate = sdf.format(new Date());
                    currentHour = currentDate.split("-")[0];
                    currentMin = currentDate.split("-")[1];
                    if (Integer.valueOf(currentHour.startsWith("0") ? currentHour.substring(1, currentHour.length()) : currentHour) > 23) {
                        dates.remove(0);
                        dayOffset = 1;
                    }
                    datePicker.setItems(dates, -1);
                } else {
                    final ArrayList<String> hours = new ArrayList<>();
                    ArrayList<TimeRangeItem> list = response.timeRanges;
                    // With no ranges every day label is kept and dayOffset stays 0.
                    if (list.size() == 0) {
                        datePicker.setItems(dates, -1);
                        return;
                    }

                    // Finds the latest range end; two-character values lose a leading zero before
                    // comparing, but the raw string is stored. Ends "18", "22" and "09" give "22".
                    String theEnd = list.get(0).rangeEnd;
                    for (TimeRangeItem item : list) {
                        String end = item.rangeEnd;
                        if (theEnd.startsWith("0")&&theEnd.length()==2) {
                            theEnd = theEnd.substring(1);
                        }
                        if (end.startsWith("0")&&end.length()==2) {
                            end = end.substring(1);
                        }
                        if (Integer.valueOf(theEnd) < Integer.valueOf(end)) {
                            theEnd = item.rangeEnd;
                        }
                    }

                    // The last bookable hour is one below the latest end, e.g. "22" gives "21" and
                    // "09" gives "8".
                    String maxHour ;
                    if (!theEnd.startsWith("0")){
                        maxHour = ""+(Integer.valueOf(theEnd)-1);
                    } else {
                        maxHour = ""+(Integer.valueOf(theEnd.substring(1))-1);
                    }

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm", Locale.CHINA);
                    currentDate = sdf.format(new Date());
                    String[] split = currentDate.split(" ");
                    // Builds today's cutoff, e.g. maxHour 21 gives today's date plus "21-45";
                    // parsing it and adding 59 seconds yields 21:45:59 today.
                    String cTime = split[0] + " " + (maxHour.length() == 1 ? "0" + maxHour : maxHour) + "-45";
                    try {
                        long l = sdf.parse(cTime).getTime() + 59 * 1000;
                        long b = System.currentTimeMillis();
                        // If that cutoff is under an hour away or already past (say the time is
                        // 20:50), today's label is removed and index 0 becomes tomorrow.
                        if (l - b < 60 * 60 * 1000 ) {//时间间隔不足一小时
                            dates.remove(0);
                            dayOffset = 1;
                        }
                    } catch (ParseException e) {
                        // If the cutoff cannot be parsed, today stays in the list.
                        e.printStackTrace();
                    }
                    datePicker.setItems(dates, -1);

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.date_confirm:
                confirm();
                break;
            case R.id.view_cancel:
                cancel();
                break;
        }

    }

    @Override
    public void show() {
        super.show();
        // Rebuilds the day labels against the current time each time the dialog is shown, issuing
        // another load.
        setupPickers();
    }

    /**
     * The year comes from midnight today plus the selected day offset, so a label past the year's end
     * gets the next year.
     */
    public void confirm() {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, selectedDayOffset());

        String year = String.valueOf(calendar.get(Calendar.YEAR));
        String month = "";
        String date = "";

        // Splits a label such as 1月5日 into month "1" and day "5"; an empty selection leaves both
        // empty.
        if (!TextUtils.isEmpty(datePicker.getSelectedItem())) {
            month = datePicker.getSelectedItem().split("月")[0];
            String temp = datePicker.getSelectedItem().split("月")[1];
            if (!TextUtils.isEmpty(temp)) {
                date = temp.split("日")[0];
            }
        }

        // Hour and minute labels lose their 点 and 分 suffixes, leaving e.g. "08" and "00".
        String hour = hourPicker.getSelectedItem().replace("点", "");
        String min = minutePicker.getSelectedItem().replace("分", "");

        // Each part is padded to two digits, so 1月5日 at 08点 00分 becomes the year plus "-01-05
        // 08:00".
        String mon = month;
        if (month.length() == 1) {
            mon = "0" + month;
        }
        String day = date;
        if (date.length() == 1) {
            day = "0" + date;
        }
        String h = hour;
        if (hour.length() == 1) {
            h = "0" + hour;
        }
        String m = min;
        if (min.length() == 1) {
            m = "0" + min;
        }
        String timeStr = year + "-" + mon + "-" + day + " " + h + ":" + m;
        // If parsing fails, time stays 0 and is still passed to the listener.
        long time = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        try {
            time = sdf.parse(timeStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The label is the day text followed by hour and minute, e.g. 1月5日08:00.
        notifyResult(time, datePicker.getSelectedItem() + h + ":" + m);

        // dismiss, not cancel, so onCancel is not called after a confirmed time.
        dismiss();

    }

    public static TimeSelectorDialog create(final String info, int type, final boolean show, final ResultCallback<Long> callback) {
        // The dialog is attached to the current top activity and only the time reaches callback;
        // the label and cancellations are dropped.
        final TimeSelectorDialog dialog = new TimeSelectorDialog(EDJApp.getInstance().getTopActivity(), type);
        dialog.hideSubtitle();
        dialog.setListener(new TimeSelectorDialog.OnTimeSelectListener() {
            @Override
            public void onTimeSelected(long time, String info) {
                if (callback != null) {
                    callback.onResult(time);
                }
            }

            @Override
            public void onCancel() {

            }

        });
        if (show) {
            dialog.show();
        } else {
            // Without showing, confirm runs at once on whatever the pickers hold after the
            // constructor's setup.
            dialog.confirm();
        }
        return dialog;
    }

    public void hideSubtitle() {
        subtitle.setVisibility(View.GONE);
    }

    /**
     * 更新分钟的ListView
     *
     * @param today 是否是当天
     */
    private synchronized void updateMinutes(boolean today) {

        SimpleDateFormat sdf = new SimpleDateFormat("HH-mm", Locale.CHINA);
        String currentDate = sdf.format(new Date());

        String currentHour = currentDate.split("-")[0];
        String currentMin = currentDate.split("-")[1];
        int currH = Integer.valueOf(currentHour.startsWith("0") ? currentHour.substring(1, currentHour.length()) : currentHour);
        int currM = Integer.valueOf(currentMin.startsWith("0") ? currentMin.substring(1, currentMin.length()) : currentMin);

        // Quarter-hour slots that are filtered against the current time.
        final ArrayList<Integer> list = new ArrayList<>();
        list.add(0);
        list.add(15);
        list.add(30);
        list.add(45);

        final ArrayList<String> minutes = new ArrayList<>();
        if (today) {
            // Reached when today's next hour is chosen; from minute 45 on that hour is never
            // listed, so all four quarters are allowed.
            if (currM >= 45) {
                for (Integer e : list) {
                    minutes.add(e + "分");
                }
            } else {
                String selectedItem = hourPicker.getSelectedItem().replace("点", "");
                int hour = Integer.valueOf(selectedItem.startsWith("0") ? selectedItem.substring(1, selectedItem.length()) : selectedItem);
                // For the hour right after the current one, only later quarters remain: at 14:20
                // choosing 15 leaves 30 and 45.
                if (hour - currH == 1) {
                    for (Integer e : list) {
                        if (e > currM) {
                            minutes.add(e + "分");
                        }
                    }
                } else {
                    for (Integer e : list) {
                        minutes.add(e + "分");
                    }
                }
            }
        } else {
            for (Integer e : list) {
                // Past 23:00, tomorrow's first "00点" hour keeps only quarters after the current
                // minute, e.g. at 23:30 only 45.
                if (selectedDayOffset() == 1 && hourPicker.getSelectedIndex() == 0 && hourPicker.getSelectedItem().equals("00点")) {
                    if (currH >= 23) {
                        if (e > currM) {
                            minutes.add(e + "分");
                        }
                    } else {
                        minutes.add(e + "分");
                    }
                } else {
                    minutes.add(e + "分");
                }
            }
        }
        // Moves "0分" to the front as "00分" so labels read 00, 15, 30, 45 and confirm gets a
        // two-digit minute.
        if (minutes.contains("0分")) {
            minutes.remove("0分");
            minutes.add(0, "00分");
        }
        minutePicker.setItems(minutes, 30);
    }

    public void setListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    // 定义回调接口
    public static interface OnTimeSelectListener {
        /**
         * time is epoch milliseconds, or 0 when confirm could not parse its text; info is the day
         * label plus hh:mm.
         */
        public void onTimeSelected(long time, String info);

        public void onCancel();

    }

    public void setType(int type) {
        this.type = type;
    }

    public void refreshDays() {
        fetchData(new ResultCallback<AppointmentResponse>() {
            @Override
            public void onResult(AppointmentResponse response) {

            }
        });
    }

    private synchronized void updateHours(final boolean today) {

        // Replaced on every call; minutes get the today rules only when today is chosen and the
        // chosen hour is exactly one past the current hour.
        hourPicker.setItemChangeListener(new PickerViewListview.OnItemChangeListener() {

            @Override
            public void onItemChanged() {
                String currentDate = new SimpleDateFormat("HH", Locale.CHINA).format(new Date());
                String item = hourPicker.getSelectedItem().replace("点", "");
                if (TextUtils.isEmpty(item)) {
                    return;
                }
                int currH = Integer.valueOf(currentDate.startsWith("0") ? currentDate.substring(1, currentDate.length()) : currentDate);
                int finalH = Integer.valueOf(item.startsWith("0") ? item.substring(1, item.length()) : item);
                boolean isEffective = selectedDayOffset() == 0 && (finalH - currH == 1);
                updateMinutes(isEffective);
            }
        });

        // Filled inside the asynchronous callback below, so the hour picker is set only when the
        // ranges arrive.
        final ArrayList<String> hours = new ArrayList<>();

        SimpleDateFormat sdf = new SimpleDateFormat("HH-mm", Locale.CHINA);
        String currentDate = sdf.format(new Date());
        String currentHour = currentDate.split("-")[0];
        String currentMin = currentDate.split("-")[1];
        int currH = Integer.valueOf(currentHour.startsWith("0") ? currentHour.substring(1, currentHour.length()) : currentHour);
        int currM = Integer.valueOf(currentMin.startsWith("0") ? currentMin.substring(1, currentMin.length()) : currentMin);

        fetchTimeRanges(new ResultCallback<ArrayList<TimeRangeItem>>() {
            @Override
            public void onResult(ArrayList<TimeRangeItem> result) {

                for (TimeRangeItem item : result) {
                    int before = hours.size();
                    int begin = 0;
                    int end = 0;

                    if (item.rangBegin.startsWith("0") && (!item.rangBegin.equals("0"))) {
                        begin = Integer.valueOf(item.rangBegin.substring(1));
                    } else {
                        begin = Integer.valueOf(item.rangBegin);
                    }
                    if (item.rangeEnd.startsWith("0") && (!item.rangBegin.equals("0"))) {
                        end = Integer.valueOf(item.rangeEnd.substring(1));
                    } else {
                        end = Integer.valueOf(item.rangeEnd);
                    }
                    if (begin >=0&&end>=0){
                        // Range ends are inclusive here; for today only hours after the current
                        // one are kept, and the next hour is skipped from minute 45, so at 14:50
                        // the list starts at 16.
                        for (int i = begin; i <= end; i++) {
                            if (today) {//时间选择的当天
                                if (i > currH) {
                                    if (i == (currH + 1) && currM >= 45) {
                                        continue;
                                    }
                                    if (i < 10) {
                                        if (!hours.contains("0" + i + "点")) {
                                            hours.add("0" + i + "点");
                                        }
                                    } else {
                                        if (!hours.contains(i + "点")) {
                                            hours.add(i + "点");
                                        }
                                    }
                                }
                            } else {
                                if (i < 10) {
                                    // Tomorrow's midnight hour is dropped when the current time is
                                    // 23:45 or later.
                                    if (i == 0 && selectedDayOffset() == 1 && currM >= 45 && currH == 23) {
                                        continue;
                                    }
                                    if (!hours.contains("0" + i + "点")) {
                                        // contains checks stop overlapping ranges from repeating
                                        // an hour label.
                                        hours.add("0" + i + "点");
                                    }
                                } else {
                                    if (!hours.contains(i + "点")) {
                                        hours.add(i + "点");
                                    }
                                }
                            }
                        }
                    }
                    // When a range added hours and the list has more than one label, its last
                    // label is removed, so the default "00" to "24" range yields 00 to 23.
                    if (hours.size() > 1 && hours.size() > before) {
                        hours.remove(hours.size() - 1);
                    }
                }
                // If no hour is left for today, the build repeats with today set to false, which
                // loads the ranges again.
                if (hours.size() == 0) {
                    updateHours(false);
                    return;
                }
                hourPicker.setItems(hours, 30);
            }
        });
    }

    /**
     * 远程（后台）返回的可预约的天，和可预约的时间段
     *
     * @param callback
     */
    private void fetchData(final ResultCallback<AppointmentResponse> callback) {
        // Maps type to the request class whose configuration ConfigManager loads; the load's
        // LoadResult is not passed on.
        Class requestClass = null;
        switch (type) {
            case TYPE_NOW:
                requestClass = AppointmentRequest.class;
                break;
            case TYPE_SCHEDULED:
                requestClass = LaterTimeRequest.class;
                break;
            case TYPE_LATER:
                requestClass = OtherTimeRequest.class;
                break;
        }
        if (requestClass == null) {
            callback.onResult(null);
        }
        ConfigManager.getInstance().load(requestClass, new ResultCallback2<AppointmentResponse, ConfigManager.LoadResult>() {
            @Override
            public void onResult(AppointmentResponse response, ConfigManager.LoadResult loadResult) {
                callback.onResult(response);
            }
        });
    }

    private void notifyResult(long time, String info) {
        if (listener != null) {
            listener.onTimeSelected(time, info);
        }
    }

    /**
     * 获取可预约的时间范围
     *
     * @param callback
     */
    private void fetchTimeRanges(final ResultCallback<ArrayList<TimeRangeItem>> callback) {
        // Normalises the loaded ranges for updateHours.
        fetchData(new ResultCallback<AppointmentResponse>() {

            @Override
            public void onResult(AppointmentResponse response) {
                ArrayList<TimeRangeItem> result = null;
                if (response != null) {
                    result = response.timeRanges;
                }
                if (result == null) {
                    result = new ArrayList<>();
                }
                // A null response or an empty list becomes one range "00" to "24", so hour
                // building always has at least one range.
                if (result.size() == 0) {
                    result.add(new TimeRangeItem("00", "24"));
                }
                callback.onResult(result);
            }
        });

    }
}
