/*
 * The error panel shown over the map. setErrorViewType stores one of four codes, then
 * reloadSubView switches between the general error layout and the unopened-city layout and sets
 * the prompt, image and button labels. The stored error_type is read again on click. The call
 * button acts here, opening the city selector for a wrong city and dialling otherwise, while the
 * retry button passes the stored type to the listener.
 */
package cn.obbetor.android.client.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.activity.CitySelector;
import cn.obbetor.android.client.util.PhoneFunc;

public class EDJMapErrorView extends LinearLayout implements View.OnClickListener {

	/**
	 * Codes are plain ints. An unknown value is stored but matches no case, so the sub-views keep
	 * their previous state.
	 */
	public static final int NET_ERROR = 10;// 网络错误

	public static final int NO_DRIVER = 11;// 无司机
	public static final int LOCAT_FAIL = 12;// 定位失败
	public static final int MSG_WRONG_CITY = 13;// 错误城市

	private int error_type;// 错误类型

	private ImageView iv_type;// 异常标志

	private EDJButtonWithIcon btn_call;// 拨打电话按钮

	private EDJButtonWithIcon btn_try;// 尝试定位或重试按钮

	private TextView tv_type;// 不同异常对应的文字

	/**
	 * Must be set before the retry button can be tapped, because onClick calls it without a null
	 * check.
	 */
	public EDJMapErrorViewListener listener;

	private TextView tvSubTitle;
	private LinearLayout normalErrorLayout;
	private LinearLayout unopenCityLayout;

	public EDJMapErrorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public void setListener(EDJMapErrorViewListener listener) {
		this.listener = listener;
	}

	private void initViews(Context context) {

		// Inflating with this as root attaches the layout and returns this, so the lookups below
		// search this view's own children.
		View view = LayoutInflater.from(context).inflate(R.layout.view_edj_map_error, this);

		tv_type = (TextView) view.findViewById(R.id.error_page_prompt);
		tvSubTitle = (TextView) view.findViewById(R.id.tv_sub_title);
		iv_type = (ImageView) view.findViewById(R.id.error_page_img);
		btn_call = (EDJButtonWithIcon) view.findViewById(R.id.error_page_call);
		btn_try = (EDJButtonWithIcon) view.findViewById(R.id.error_page_try);
		normalErrorLayout = (LinearLayout) view.findViewById(R.id.layout_mapother_error);
		unopenCityLayout = (LinearLayout) view.findViewById(R.id.layout_unopencity_error);

		btn_call.setOnClickListener(this);
		btn_try.setOnClickListener(this);

	}

	/**
	 * 根据错误类型呈现不同状态
	 * 
	 * @param errorType
	 *            错误类型
	 */
	public void setErrorViewType(int errorType) {
		error_type = errorType;
		reloadSubView();
	}

	/**
	 * Each case sets the visibility of both layouts and of the subtitle, so switching from one
	 * type to another clears anything the previous type showed.
	 */
	private void reloadSubView() {
		switch (error_type) {
		case NET_ERROR:
			normalErrorLayout.setVisibility(View.VISIBLE);
			unopenCityLayout.setVisibility(View.GONE);
			btn_call.setVisibility(View.VISIBLE);
			btn_call.setText(getContext().getString(R.string.btn_phonenumber));
			tv_type.setText("抱歉, 您的网络连接中断");
			btn_try.setText("重试");
			iv_type.setImageResource(R.drawable.net_error_icon);
			tvSubTitle.setVisibility(View.GONE);
			break;
		case NO_DRIVER:
			normalErrorLayout.setVisibility(View.VISIBLE);
			unopenCityLayout.setVisibility(View.GONE);
			// The call button is hidden for this type, but its label is still reset to the phone
			// number text.
			btn_call.setVisibility(View.GONE);
			btn_call.setText(getContext().getString(R.string.btn_phonenumber));
			tv_type.setText("抱歉, 周围没有可服务的司机\n请您稍后重试");
			btn_try.setText("重新定位");
			iv_type.setImageResource(R.drawable.no_driver);
			tvSubTitle.setVisibility(View.GONE);
			break;
		case LOCAT_FAIL:
			normalErrorLayout.setVisibility(View.VISIBLE);
			unopenCityLayout.setVisibility(View.GONE);
			btn_call.setVisibility(View.VISIBLE);
			btn_call.setText(getContext().getString(R.string.btn_phonenumber));
			tv_type.setText("抱歉, 无法确定您的位置");
			iv_type.setImageResource(R.drawable.local_error_icon);
			btn_try.setText("重新定位");
			tvSubTitle.setVisibility(View.VISIBLE);
			break;
		// Shows only the unopened-city layout and leaves tv_type unchanged. The call button is
		// hidden but relabelled, and onClick sends it to the city selector for this type.
		case MSG_WRONG_CITY:
			normalErrorLayout.setVisibility(View.GONE);
			unopenCityLayout.setVisibility(View.VISIBLE);
			btn_call.setVisibility(View.GONE);
			btn_call.setText("查看已开通城市");
			btn_try.setText("重新定位");
			iv_type.setImageResource(R.drawable.city_error_icon);
			tvSubTitle.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * 给各个按钮多添了onclick事件
	 * 
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.error_page_call:
			switch (error_type) {
				case MSG_WRONG_CITY:
					// Starts the city selector with the extra key "from" set to "errorPage".
					Intent intent = new Intent(getContext(), CitySelector.class);
					intent.putExtra("from", "errorPage");
					getContext().startActivity(intent);
					break;
				default:
					// If dialling fails, the stack trace is printed and the click does nothing
					// else.
					try{
						PhoneFunc.callPhone(getContext(), "4000000000");
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
			}
			break;
		case R.id.error_page_try:
			// Passes the current error type, so the listener can choose between retrying the
			// network and relocating.
			listener.errorButtonClick(error_type);
			break;
		default:break;
		}
	}
}
