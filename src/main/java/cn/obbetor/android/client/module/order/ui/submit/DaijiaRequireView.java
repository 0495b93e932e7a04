/*
 * Card inflated from the mapped layout that shows a driver-ask prompt: title, content and button
 * text are rendered as HTML, and the tag is plain text hidden when empty. Each bind overwrites
 * every field, so a reused card never keeps an earlier prompt's text.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.model.beans.DriverAskInfo;

/***
 * 需求View
 */
@ViewMapping(R.layout.daijia_require)
public class DaijiaRequireView extends FrameLayout {

    @ViewMapping(R.id.tv_title)
    private TextView titleView;

    @ViewMapping(R.id.tv_tag)
    private TextView tagView;

    @ViewMapping(R.id.tv_content)
    private TextView contentView;

    @ViewMapping(R.id.tvBtn)
    private TextView buttonView;

    public DaijiaRequireView(@NonNull Context context) {
        this(context, null);
    }

    public DaijiaRequireView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        addView(ViewMapUtil.map(this));
    }

    public void bind(DriverAskInfo driverAskInfo) {
        // A null prompt leaves the current text untouched.
        if (driverAskInfo == null) {
            return;

        }
        if (!TextUtils.isEmpty(driverAskInfo.title)) {
            setHtml(titleView,driverAskInfo.title);
        } else {
            // Empty fields set empty text, not leave the old value, so the card can be reused.
            titleView.setText("");
        }
        if (!TextUtils.isEmpty(driverAskInfo.desc)) {
            setHtml(contentView,driverAskInfo.desc);
        } else {
            contentView.setText("");
        }

        if (!TextUtils.isEmpty(driverAskInfo.buttonText)) {
            setHtml(buttonView,driverAskInfo.buttonText);
        } else {
            buttonView.setText("");
        }

        if (!TextUtils.isEmpty(driverAskInfo.tag)) {
            tagView.setVisibility(VISIBLE);
            tagView.setText(driverAskInfo.tag);
        } else {
            // The tag is hidden and cleared so an empty tag takes no space.
            tagView.setVisibility(GONE);
            tagView.setText("");
        }
    }

    /**
     * Renames font tags, so "<font color=x>a</font>" becomes "<myfont color=x>a</myfont>"; null or
     * empty input returns "".
     */
    private String replaceFontTags(String str) {
        if (!TextUtils.isEmpty(str)) {
            str = str.replace("<font", "<myfont");
            if (!TextUtils.isEmpty(str)) {
                str = str.replace("font>", "myfont>");
            }
            return str;
        }
        return "";
    }

    private void setHtml(TextView view, String text) {
        // Uses the one-argument Html.fromHtml, so HTML tags become styled spans rather than
        // literal text.
        view.setText(Html.fromHtml(text));
    }
}
