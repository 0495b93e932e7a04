/*
 * Builds one vertically centred entry from a car life config item. It inflates the icon-and-title
 * layout into itself, loads the icon URL with Glide and, on a tap, opens the item's URL through
 * the app's order API.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.module.carlife.model.CarLifeConfig;

/** One entry of the car life screen: icon over title; a tap opens the entry's page. */
public class CarLifeEntryView extends LinearLayout implements View.OnClickListener {

    private final CarLifeConfig.EntryItem item;

    public CarLifeEntryView(Context context, CarLifeConfig.EntryItem item) {
        super(context);
        this.item = item;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Zero width with weight 1 lets the entries in a horizontal row share it equally; four
        // entries each get a quarter.
        setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        LayoutInflater.from(context).inflate(R.layout.ui_carlife_entry, this, true);
        ((TextView) findViewById(R.id.ui_entry_title)).setText(item.title);
        ImageView icon = (ImageView) findViewById(R.id.ui_entry_icon);
        // A null or empty icon URL skips loading and leaves whatever the layout puts in the
        // ImageView.
        if (!TextUtils.isEmpty(item.icon)) Glide.with(context).load(item.icon).into(icon);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // An entry with no URL does nothing when tapped.
        if (!TextUtils.isEmpty(item.url)) AppGlobals.orderApi.openUrl(getContext(), item.url);
    }
}
