/*
 * Runs one background request per call on a worker thread from an activity, wrapping it in a
 * waiting dialog unless auto request is turned off. start2 stores the arguments, posts showLoading
 * to the UI thread and starts a thread that calls run. run calls doInBackground, then onTaskResult
 * or onTaskError, and skips both once the shared cancelled flag is set or the activity is
 * destroyed. cancel, a dialog cancel and onPause all set that flag.
 */
package cn.obbetor.android.client.inquiry;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import cn.obbetor.android.client.activity.BaseActivity;

import org.json.JSONException;

public abstract class InquiryBase extends cn.obbetor.android.client.activity.BaseActivity implements
		DialogInterface.OnCancelListener, Runnable {

	/**
	 * The public request listener
	 */
	protected InquiryRequest listener;

	protected ProgressDialog progressDialog;
	public boolean progressCancelled = false;
	public boolean progressDismissed = true;

	private Object[] params;
	private boolean cancelled = false;
	private Thread worker = null;
	private boolean autoRequest = true;

	/**
	 * The public request method
	 * 
	 * @param params
	 */
	public final void start2(Object... params) {
		this.params = params;
		cancelled = false;

		if (autoRequest) {
			showLoading(2, null);
		}

		// Request via threading
		worker = new Thread(this);
		worker.start();
	}

	/**
	 * Run the request
	 */
	public void run() {
		try {
			// onTaskResult and onTaskError run on this worker thread, not the UI thread, so
			// subclasses must post view changes themselves.
			Object result = doInBackground(params);

			// Prevent onTaskResult after cancel
			if (cancelled || isDestroyed()) {
				return;
			}
			onTaskResult(result);
		} catch (InquiryResponse e) {
			e.printStackTrace();

			if (cancelled || isDestroyed()) {
				return;
			}
			onTaskError(e);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The dialog is hidden even after a cancel, so it never stays on screen.
			if (autoRequest) {
				hideLoading();
			}
		}
	}

	protected abstract Object doInBackground(Object... params);

	protected abstract void onTaskResult(Object result) throws JSONException;

	protected void onTaskError(InquiryResponse e) {
	}

	/**
	 * The public cancel method
	 */
	public final void cancel() {
		cancelled = true;
		if (worker != null) {
			try {
				worker.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Method 1 toasts, 2 shows the waiting dialog; subclasses may show their own progressDialog. */
	protected void showMessage(int method, String mess) {
		if (method == 1) {
			cn.obbetor.android.client.ToastUtil2.show(this, mess);
		} else if (method == 2) {
			showWaiting(mess != null ? mess : getString(cn.obbetor.android.client.R.string.default_waiting));
		}
	}

	protected final void showLoading(final int method, final String mess) {
		runOnUiThread(new Runnable() {
			public void run() {
				showMessage(method, mess);
			}
		});
	}

	protected final void hideLoading() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				hideWaiting();
			}
		});
	}

	public final void disableAutoRequest() {
		autoRequest = false;
	}

	public void onCancel(DialogInterface dialog) {
		cancel();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The thread keeps running after a pause, but its result is dropped.
		cancelled = true;
	}

}
