package cn.obbetor.android.client.module.order.ui.submit;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.client.R;

/** The order form's remark row: shows the remark, or a hint while there is none; a click opens the editor. */
public class RemarkView extends LinearLayout {

    private final TextView remarkText;
    private String remark = "";

    public RemarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ui_remark_view, this, true);
        remarkText = (TextView) findViewById(R.id.ui_remark_text);
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark == null ? "" : remark;
        if (TextUtils.isEmpty(this.remark)) {
            remarkText.setText(null);
        } else {
            remarkText.setText(this.remark);
        }
    }
}
