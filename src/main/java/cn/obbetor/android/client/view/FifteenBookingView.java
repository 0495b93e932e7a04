/*
 * A countdown panel. setTime starts a java.util.Timer that ticks every second, and each tick is
 * posted to a Handler so that updateTime changes the button on that Handler's thread. Each tick
 * lowers the remaining seconds and rewrites the cancel button as "关闭(mm:ss)". At zero it notifies
 * onTimeEnd and cancels the timer. Tapping the button reports onCanceled but does not stop the
 * timer; stop() does that.
 */
package cn.obbetor.android.client.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import cn.obbetor.android.client.R;

import java.util.Timer;
import java.util.TimerTask;

public class FifteenBookingView extends BaseView implements View.OnClickListener {

	private Timer timer;
	private int time;
	private Handler handler;
	private Button btnCancel;
	private TimerTask timerTask;
	private FifteenBookingViewListener listener;

	public FifteenBookingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
		// The Handler is bound to the thread that builds the view, so the timer's posts run there.
		handler = new Handler();

	}

	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.view_fifteen_booking, this);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);
	}

	/**
	 * startTimer cancels any running countdown first, so calling setTime again restarts it from
	 * the new value.
	 */
	public void setTime(int time) {
		this.time = time;
		startTimer();
		updateView();
	}

	public void stop() {
		stopTimer();
	}

	public void setListener(FifteenBookingViewListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View view) {
		if (view.equals(btnCancel)) {
			onCanceled();
		}
	}

	private void startTimer() {
		stopTimer();

		timer = new Timer("FifteenBookingView");
		timerTask = new TimerTask() {

			@Override
			public void run() {
				handler.post(new Runnable() {

					@Override
					public void run() {
						updateTime();
					}
				});
			}
		};
		// The first tick comes after one second. With setTime(0), the button shows 00:00 right
		// away, and the first tick then finds time at 0 and ends the countdown.
		timer.schedule(timerTask, 1000, 1000);

	}

	private void updateTime() {
		if (time > 0) {
			time--;
		}
		updateView();
		if (time == 0) {
			onTimeEnd();
			stopTimer();
		}
	}
	private void updateView() {
		btnCancel.setText(String.format("关闭(%s)", getTime(time)));
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	/**
	 * Splits seconds into zero-padded minutes and seconds: 125 gives mi 2 and ss 5, so "02:05".
	 * Minutes above 99 are shown in full, as in "100:00".
	 */
	private String getTime(int second) {
		int mi = second / 60;
		int ss = second % 60;

		String strMinute = null;
		if (mi < 10) {
			strMinute = "0" + mi;
		} else {
			strMinute = "" + mi;
		}
		return strMinute + ":" + (ss < 10 ? "0" + ss : "" + ss);
	}

	private void onTimeEnd() {
		if (listener != null) {
			listener.onTimeEnd(this);
		}
	}

	private void onCanceled() {
		if (listener != null) {
			listener.onCanceled(this);
		}
	}

}
