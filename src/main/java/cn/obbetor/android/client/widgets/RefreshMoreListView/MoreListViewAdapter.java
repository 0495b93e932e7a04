/*
 * Keeps a paged list of items for a list view and asks for more pages by itself. Binding the last
 * row calls loadNextPageData, which passes the current page index and page size to the data
 * listener. The caller must then report back through onGetDataSuccess or onGetDataFailed. The
 * loading flag blocks a second request until that report comes, isEnd stops requests once a page
 * comes back short, and each change is sent as a footer state to the view listener.
 */
package cn.obbetor.android.client.widgets.RefreshMoreListView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.obbetor.android.client.widgets.RefreshMoreListView.RefreshMoreListView.MoreListViewFooter;

import java.util.ArrayList;
import java.util.List;

public abstract class MoreListViewAdapter<T> extends BaseAdapter {
	public interface MoreListViewAdapterViewListener {
		public void setMoreListViewFooterState(int state);
	}

	public interface MoreListViewAdapterDataListener {
		public void getNextPageData(int page, int pageSize);
	}

	/**
	 * Zero-based index of the next page to request; only a successful load advances it.
	 */
	private int currentPageIndex = 0;
	private int pageSize = 20;
	private boolean loading = false;
	private boolean isEnd = false;
	/**
	 * Set by clearState so that the old rows stay on screen until the next successful page
	 * replaces them.
	 */
	private boolean clearData = false;

	private List<T> data = new ArrayList<T>();

	private MoreListViewAdapterDataListener dataListener = null;
	private MoreListViewAdapterViewListener viewListener = null;

	public MoreListViewAdapter() {
	}

	public MoreListViewAdapter(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setDataListener(MoreListViewAdapterDataListener listener) {
		dataListener = listener;
	}

	public void setViewListener(MoreListViewAdapterViewListener listener) {
		viewListener = listener;
	}

	public int getPageSize() {
		return pageSize;
	}

	/**
	 * 清理状态, 不清理数据
	 */
	public void clearState() {
		currentPageIndex = 0;
		loading = false;
		isEnd = false;
		onFooterViewStateChanged(MoreListViewFooter.STATE_HIDDEN);
		// Rows are dropped only when onGetDataSuccess sees this flag, so a refresh does not blank
		// the list while it waits.
		clearData = true;
	}

	/**
	 * 清理状态和数据
	 */
	public void clearData() {
		currentPageIndex = 0;
		loading = false;
		isEnd = false;
		onFooterViewStateChanged(MoreListViewFooter.STATE_HIDDEN);
		// Unlike clearState, rows are removed at once and the list is redrawn empty.
		data.clear();
		this.notifyDataSetChanged();
	}

	public boolean loadingEnd() {
		return isEnd;
	}

	/**
	 * 直接请求下一页数据, 不检查是否到底部
	 */
	public synchronized void loadNextPageData() {
		if (!isEnd) {
			// A request already in flight is not repeated, so repeated getView calls on the last
			// row send only one request.
			if (!loading) {
				loading = true;
				getNextPageData();
				// The loading footer shows only once a full page is listed, so a first or short
				// page shows no footer.
				if (data.size() >= pageSize) {
					onFooterViewStateChanged(MoreListViewFooter.STATE_LOADING);
				}
			}
		}
	}

	/**
	 * 请求数据失败
	 */
	public void onGetDataFailed() {
		loading = false;

		// A retry click is offered only when a full page is already listed; the footer click calls
		// loadNextPageData again with the same page index.
		if (data.size() >= pageSize) {
			onFooterViewStateChanged(MoreListViewFooter.STATE_CLICKABLE);
		}
	}

	/**
	 * 请求数据成功
	 */
	public void onGetDataSuccess(List<T> dataList) {
		loading = false;
		currentPageIndex++;
		if (clearData) {
			data.clear();
			clearData = false;
		}
		data.addAll(dataList);
		this.notifyDataSetChanged();
		// With pageSize 20, a page of 20 items keeps loading enabled, while a page of 7 items, or
		// an empty page, sets isEnd and shows the end footer.
		isEnd = dataList.size() < pageSize;
		onFooterViewStateChanged(isEnd ? MoreListViewFooter.STATE_END
				: MoreListViewFooter.STATE_LOADING);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createView();
		}

		bindView(data.get(position), convertView);

		// Binding the last row (position 19 of 20 items) starts the next request.
		if (position >= data.size() - 1) {
			loadNextPageData();
		}

		return convertView;
	}

	protected abstract View createView();

	protected abstract void bindView(T data, View view);

	protected void onFooterViewStateChanged(int state) {
		if (viewListener != null) {
			viewListener.setMoreListViewFooterState(state);
		}
	}

	/**
	 * The index is sent before onGetDataSuccess increments it, so the first request asks for page
	 * 0.
	 */
	protected void getNextPageData() {
		if (dataListener != null) {
			dataListener.getNextPageData(currentPageIndex, pageSize);
		}
	}

}
