/*
 * Backs the phrase list, recycling row views through a ViewHolder. setData replaces the whole list
 * in place and records one phrase to highlight. getView fades the background of the first row
 * drawn with that text from a highlight color to white over two seconds. It then clears the marker
 * so later redraws do not animate again.
 */
package com.tencent.qcloud.tim.uikit.component.face;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.R;

import java.util.ArrayList;
import java.util.List;

public class CommonWordsAdapter extends BaseAdapter {

    private List<String> mDatas = new ArrayList<String>();
    private Context mContext;
    /**
     * Phrase to highlight on its next draw; "" means none.
     */
    private String mNewContent;

    public CommonWordsAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return null == mDatas ? 0 : mDatas.size();
    }

    /**
     * Returns the adapter's own list, not a copy; the fragment reads it to map click positions to
     * phrases.
     */
    public List<String> getData() {
        return mDatas;
    }

    @Override
    public Object getItem(int i) {
        return mDatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Item ids are simply the row positions.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        String info = mDatas.get(i);
        ViewHolder holder;
        // A fresh row is inflated and its holder attached as the tag; recycled rows reuse the
        // holder and skip the findViewById lookups.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_common_word, viewGroup, false);
            holder = new ViewHolder();
            holder.tvContent = view.findViewById(R.id.text);
            holder.rlRoot = view.findViewById(R.id.rl_root);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        if (!TextUtils.isEmpty(info)) {
            holder.tvContent.setText(info);
        }
        // The marker is cleared on the first match, so only one row animates. Redrawing it later,
        // for example after scrolling back, does not replay the fade.
        if (!TextUtils.isEmpty(mNewContent)&&info.equals(mNewContent)){
            mNewContent = "";
            // ofInt on "backgroundColor" drives setBackgroundColor on the row root. The
            // ArgbEvaluator set below makes the ints blend per color channel instead of counting
            // up as plain numbers.
            ObjectAnimator colorAnim = ObjectAnimator.ofInt(holder.rlRoot, "backgroundColor", new int[] { mContext.getResources().getColor(R.color.color_common_user_word_bg),mContext.getResources().getColor(R.color.white)});
            colorAnim.setEvaluator(new ArgbEvaluator());
            colorAnim.setDuration(2000);
            colorAnim.start();
        }
        return view;
    }

    /**
     * Replaces the list with nothing highlighted.
     */
    public void setData(List<String> data) {
        setData(data, "");
    }

    public void setData(List<String> data, String newContent) {
        // Clearing and refilling keeps the same list object, so a reference taken through getData
        // still sees the new contents.
        if (null != mDatas) {
            mDatas.clear();
        }
        mDatas.addAll(data);
        mNewContent = newContent;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView tvContent;
        RelativeLayout rlRoot;
    }
}
