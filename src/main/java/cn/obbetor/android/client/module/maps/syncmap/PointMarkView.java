/*
 * Marker view with a name bubble stacked above an icon, both centred horizontally. The setters
 * store values and return this, and refresh applies them.
 */
package cn.obbetor.android.client.module.maps.syncmap;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A map point marker: its name in a bubble over an icon. */
public class PointMarkView extends LinearLayout {

    private final LinearLayout bubble;
    private final TextView nameText;
    private final ImageView iconView;
    private String pointName;
    private int iconRes;

    public PointMarkView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        bubble = new LinearLayout(context);
        InfoBubble.style(bubble);
        nameText = InfoBubble.addText(bubble, 12, 0xff333333);
        addView(bubble);
        iconView = new ImageView(context);
        addView(iconView);
    }

    public PointMarkView setPointName(String pointName) {
        this.pointName = pointName;
        return this;
    }

    public PointMarkView setIconRes(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public void refresh() {
        // A null name is treated as empty. The whole bubble is then hidden, not just its text
        // line, so no blank white box shows over the icon.
        String text = pointName == null ? "" : pointName;
        InfoBubble.show(nameText, text);
        bubble.setVisibility(text.isEmpty() ? GONE : VISIBLE);
        // A resource id of zero means no icon. The view is hidden and setImageResource is skipped,
        // so any earlier image stays set but unseen.
        iconView.setVisibility(iconRes != 0 ? VISIBLE : GONE);
        if (iconRes != 0) iconView.setImageResource(iconRes);
    }
}
