/*
 * Pager adapter that shows an order's drivers as swipeable DriverItemView cards, one page per
 * driver. Each page's card is also the key object the pager keeps for that page.
 */
package cn.obbetor.android.client.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.module.order.ui.driver.DriverItemView;

/** The drivers of an order as swipeable driver cards. */
public class DriverListAdapter3 extends PagerAdapter {

    private final Context context;
    private final List<DriverInfo> drivers;

    public DriverListAdapter3(Context context, List<DriverInfo> drivers) {
        this.context = context;
        this.drivers = drivers;
    }

    @Override
    public int getCount() {
        return drivers == null ? 0 : drivers.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new card is built for every page the pager asks for; cards are not reused.
        DriverItemView card = new DriverItemView(context);
        card.bindDriver(drivers.get(position));
        container.addView(card);
        return card;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page's card, which is the same object instantiateItem returned as the key.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every page makes the pager rebuild all pages after
        // notifyDataSetChanged. Driver changes then show up, at the cost of recreating the cards.
        return POSITION_NONE;
    }
}
