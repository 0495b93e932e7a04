/*
 * Tells the user that a driver cancelled and why, then offers two choices: complain or return to
 * HomeActivity to choose again. A complaint goes from a text dialog to doComplain. doComplain
 * rejects blank text, shows the waiting dialog and posts the "c.order.complain" request with the
 * token, orderId and content. The reply is read as JSON. Code 0 hides the waiting dialog and shows
 * a toast. Any other outcome hides it and offers a retry with the same text. orderId is stored by
 * process and read later, so process must run before any complaint is sent.
 */
package cn.obbetor.android.client.module.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.order.ui.driver.HomeActivity;
import cn.obbetor.android.client.data.UserStatusManager;
import cn.obbetor.android.client.data.network.AsynTaskListener;
import cn.obbetor.android.client.data.network.AsynTaskManager;
import cn.obbetor.android.client.util.LoadingDialog;
import cn.obbetor.android.client.util.DensityUtil;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverCancelOrderHandler {
	private Activity activity;
	private String orderId;
    /**
     * A single loading dialog is created per handler and reused for every submission and retry.
     */
    private LoadingDialog waitingDialog;

	public DriverCancelOrderHandler(Activity activity) {
		this.activity = activity;
        waitingDialog = new LoadingDialog(activity);
	}

	public void process(String driverName, String driverId, String orderId, String reason) {
		// It is kept in a field because the complaint request is built later, inside dialog
		// callbacks.
		this.orderId = orderId;
		// For example, driverName "Li", driverId "8" and reason "ill" give "Li师傅(工号:8)取消了订单" with
		// "原因:ill" on the second line.
		String message = String.format("%s师傅(工号:%s)取消了订单\n原因:%s", driverName, driverId, reason);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message).setPositiveButton("投诉司机", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				complainDriver();
			}
		}).setNegativeButton("重选司机", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent homeActivityIntent = new Intent(activity, HomeActivity.class);
				// CLEAR_TOP finishes any activities above an existing HomeActivity in the task,
				// instead of stacking a new copy on top.
				homeActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(homeActivityIntent);
			}
		});
		
		AlertDialog dialog = builder.create();
		// Touching outside the dialog does nothing, so the user must press a button or the back
		// key.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	private void complainDriver() {
		// If dp2px gives 20 px, the field gets 10 px of inner padding, 30 px side margins and 20
		// px top and bottom margins.
		int padding = DensityUtil.dp2px(activity,10);
		int halfPadding = padding / 2;
		final EditText editText = new EditText(activity);
		editText.setHint("请输入您要投诉的内容");
		editText.setPadding(halfPadding, halfPadding, halfPadding, halfPadding);
		FrameLayout frameLayout = new FrameLayout(activity);
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
		ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		p.leftMargin = padding + halfPadding;
		p.rightMargin = padding + halfPadding;
		p.topMargin = padding;
		p.bottomMargin = padding;
		frameLayout.addView(editText, p);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// The positive button, labelled 取消, does nothing. The negative button, labelled 确定,
		// submits the complaint.
		builder.setTitle("投诉司机").setView(frameLayout)
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Editable editable = editText.getText();
						if (editable != null) {
							doComplain(editText.getText().toString());
						}
					}
				});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void doComplain(final String content) {
		// Blank or whitespace-only text shows an error dialog whose button calls complainDriver
		// again, which builds a new, empty text field.
		if (content == null || content.trim().length() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("抱歉").setMessage("投诉内容不能为空!").setNegativeButton("确定", new DialogInterface.OnClickListener() {

                @Override
				public void onClick(DialogInterface dialog, int which) {
					complainDriver();
				}
			});
			builder.create().show();
			return;
		}
		showWaiting("正在提交...");
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("method", "c.order.complain");
		params.put("token", UserStatusManager.getToken());
		params.put("order_id", orderId);
		params.put("content", content);
		AsynTaskManager.execute(params, AsynTaskManager.POST, new AsynTaskListener() {

			@Override
			public void onTaskFinish(Object result) {
				// If the result is null or is not valid JSON, the state stays at -1 and the
				// network message is used. A reply without a "message" gives an empty string.
				int state = -1;
				String msg = EDJApp.getInstance().getString(
						R.string.check_network);
				if (result != null) {
					try {
						JSONObject jsobj = new JSONObject(result.toString());
						state = jsobj.optInt("code");
						msg = jsobj.optString("message");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Only code 0 counts as success, and every other value opens the retry dialog.
				if (state == 0) {
					onComplainSucceed();
				} else {
					onComplainFailed(msg, content);
				}
			}
		});
	}

	private void onComplainSucceed() {
		hideWaiting();
		Toast.makeText(activity,
				"您的投诉已提交至客服，我们会尽快处理", Toast.LENGTH_LONG)
				.show();
	}

	private void onComplainFailed(String msg, final String content) {
		hideWaiting();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		builder.setMessage(msg).setPositiveButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).setNegativeButton("重试", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A retry resubmits the same text and shows the waiting dialog again.
				doComplain(content);
			}
		});
		
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * 显示等待框
	 * 
	 */
	public void showWaiting(String message) {
		// An empty message falls back to the default_waiting string resource.
		if (TextUtils.isEmpty(message)) {
			message = activity.getString(R.string.default_waiting);
		}
		if (waitingDialog != null) {
			waitingDialog.showWithMessage(message);
		}
	}

	/**
	 * 设置 隐藏等待框
	 * 
	 */
	protected void hideWaiting() {
		if (waitingDialog != null) {
			waitingDialog.dismiss2();
		}
	}
}
