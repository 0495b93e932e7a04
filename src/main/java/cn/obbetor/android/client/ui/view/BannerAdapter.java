package cn.obbetor.android.client.ui.view;

import android.view.View;

import java.util.List;

/** Items of a VerticalBannerView: makes a row view and binds one item to it. */
public abstract class BannerAdapter<T> {

    private final List<T> data;

    public BannerAdapter(List<T> data) {
        this.data = data;
    }

    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public abstract View getView(VerticalBannerView parent);

    public abstract void bindView(View view, T item);
}
