/*
 * A RecyclerView adapter over its own list of DrawerItems. Every row inflates the same layout, and
 * onBindViewHolder reshapes it by type: a banner hides its texts and stretches the image across
 * the row, while any other card shows its non-empty texts beside a 56 dp image. A tap opens the
 * item's URL through the order API and then tells the optional listener the row's position.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.daijia.DrawerItem;

/** Recommendation cards of the home drawer and the order flow; view type 1 is a full-width banner. */
public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.Holder> {

    /**
     * Both methods do nothing by default, so a listener overrides only what it needs.
     */
    public interface AdsItemListener {
        default void onAdsItemClick(int position) {
        }

        default void onAdsHeightChanged(int height) {
        }
    }

    /**
     * Matched against each item's viewType; any other value is drawn as a card.
     */
    private static final int TYPE_BANNER = 1;

    private final Context context;
    /**
     * setData copies the entries into this list, so later changes to the caller's list show only
     * after the next setData.
     */
    private final List<DrawerItem> items = new ArrayList<>();
    private AdsItemListener listener;

    public DrawerAdapter(Context context) {
        this.context = context;
    }

    public void setListener(AdsItemListener listener) {
        this.listener = listener;
    }

    public void setData(List<DrawerItem> data) {
        items.clear();
        // Null data leaves the adapter empty.
        if (data != null) items.addAll(data);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The same layout is used for every view type; the differences are applied at bind time.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.ui_item_drawer, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        final DrawerItem item = items.get(position);
        boolean banner = item.viewType == TYPE_BANNER;
        holder.title.setText(item.title);
        // Hidden for banners and for empty text, so a card leaves no blank line.
        holder.title.setVisibility(banner || TextUtils.isEmpty(item.title) ? View.GONE : View.VISIBLE);
        holder.subTitle.setText(item.subTitle);
        holder.subTitle.setVisibility(banner || TextUtils.isEmpty(item.subTitle) ? View.GONE : View.VISIBLE);
        holder.button.setText(item.buttonText);
        holder.button.setVisibility(banner || TextUtils.isEmpty(item.buttonText) ? View.GONE : View.VISIBLE);
        ViewGroup.LayoutParams lp = holder.image.getLayoutParams();
        // The width is set on every bind because holders are recycled between banners and cards.
        // Without this, a card could keep the full width a banner set.
        lp.width = banner ? ViewGroup.LayoutParams.MATCH_PARENT : (int) (56 * context.getResources().getDisplayMetrics().density);
        holder.image.setLayoutParams(lp);
        holder.image.setVisibility(TextUtils.isEmpty(item.image) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(item.image)) Glide.with(context).load(item.image).into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(item.url)) AppGlobals.orderApi.openUrl(context, item.url);
                // Runs after the URL, if any, has been opened; the position is the one captured
                // when the row was bound.
                if (listener != null) listener.onAdsItemClick(position);
            }
        });
    }

    /**
     * Finds the four child views once per inflated row.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView subTitle;
        final TextView button;

        Holder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.ui_drawer_image);
            title = (TextView) view.findViewById(R.id.ui_drawer_title);
            subTitle = (TextView) view.findViewById(R.id.ui_drawer_subtitle);
            button = (TextView) view.findViewById(R.id.ui_drawer_button);
        }
    }
}
