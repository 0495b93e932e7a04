package cn.obbetor.android.client.module.maps;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;

/** Views of an order-map info bubble (title over content), bound by ViewMapUtil.map. */
@ViewMapping(R.layout.ui_info_window)
public class InfoWindowLayout {

    @ViewMapping(R.id.ui_info_bottom)
    public LinearLayout bottomLayout;

    @ViewMapping(R.id.ui_info_title)
    public TextView titleView;

    @ViewMapping(R.id.ui_info_content_container)
    public View contentContainer;

    @ViewMapping(R.id.ui_info_content)
    public TextView contentView;

    /** Icon before the content, shown when the bubble leads to an action. */
    @ViewMapping(R.id.ui_info_action)
    public View actionIcon;

    /** Arrow after the content, shown when the bubble opens a page. */
    @ViewMapping(R.id.ui_info_arrow)
    public View arrowIcon;
}
