package cn.obbetor.android.client.ui.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback;

/** Asks for a date over the top screen and hands back its start (local time) in milliseconds. */
public final class DatePickerUtil {

    private DatePickerUtil() {
    }

    /** month is 1-based; a year of 0 or less starts at today. */
    public static void showDatePicker(String title, int year, int month, int day, final ResultCallback<Long> callback) {
        Activity activity = EDJApp.getInstance().getTopActivity();
        if (activity == null) return;
        Calendar start = Calendar.getInstance();
        if (year > 0) start.set(year, Math.max(month, 1) - 1, Math.max(day, 1));
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int y, int m, int d) {
                Calendar picked = Calendar.getInstance();
                picked.clear();
                picked.set(y, m, d);
                if (callback != null) callback.onResult(picked.getTimeInMillis());
            }
        }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.setTitle(title);
        dialog.show();
    }
}
