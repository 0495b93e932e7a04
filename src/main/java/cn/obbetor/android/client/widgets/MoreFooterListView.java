/*
 * A ListView with a tap-to-load-more footer that pages through server results. Tapping the footer
 * switches it to a loading state, advances pageNo and asks the LoadCallback for that page. The
 * caller reports back through loadSuccess or loadFailure, which post to a Handler made with the
 * view so the footer changes run on that thread, then forward to the callback. clearListView
 * restarts paging at page 1 and drops the footer until resetFooterView(true) or a show call
 * restores it.
 */
package cn.obbetor.android.client.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.common.log.Logger;

import java.util.List;

public class MoreFooterListView extends ListView {
	private View footerView;// 更多
	private ProgressBar proBar;
	private TextView moreText;
	private LoadCallback mLoadCallback;
	private Context mContext;
	private Handler mHanlder = new Handler();
	/**
	 * Page last requested; it stays 0 until clearListView sets 1, and each footer tap requests one
	 * more, so after clearListView the first tap asks for page 2.
	 */
	private int pageNo;
	/**
	 * Whether the footer should stay attached; loadFailure reads it to choose between restoring
	 * the more prompt and removing the footer.
	 */
	private boolean showing = false;
	/**
	 * Number of records the server is agreed to return per page; a shorter result means the last
	 * page.
	 */
	public static final int PAGE_SIZE = 10;   //Des: 约定服务端每页记录返回的数目


	public interface LoadCallback {
		public void loadRequest(int pageNo);

		public void loadSuccess(int pageNo);

		public void loadFailure(String msg);
	}

	public MoreFooterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initialize();
		this.addFooterView();
	}

	public MoreFooterListView(Context context, LoadCallback loadCallback) {
		super(context);
		mContext = context;
		mLoadCallback = loadCallback;
		initialize();
		this.addFooterView();
	}

	/**
	 * 初始化ListView的FooterView
	 */
	private void initialize() {

		footerView = LayoutInflater.from(mContext).inflate(
				R.layout.refresh_list_footer, null);
		footerView.setOnClickListener(loadMoreClickListener);
		proBar = (ProgressBar) footerView
				.findViewById(R.id.refresh_list_footer_progressbar);
		moreText = (TextView) footerView
				.findViewById(R.id.refresh_list_footer_text);
		footerView.setVisibility(View.GONE);
	}

	/**
	 * 添加FooterView
	 */
	private void addFooterView() {
		showing = true;
		// Adds only when no footer is attached, so repeated show calls do not stack footers; a
		// fresh footer is inflated first and the fields then point at the attached one.
		if (this.getFooterViewsCount() == 0) {
			this.initialize();
			addFooterView(footerView, null, false);
		}
	}

	/**
	 * 移除FooterView
	 */
	public void removeFooterView() {
		showing = false;
		if (this.getFooterViewsCount() > 0) {
			removeFooterView(footerView);
		}
		Logger.d("MORELIST", "removeFooterView");
	}

	/**
	 * 显示正在加载FooterView
	 */
	public void showFooterLoading() {
		addFooterView();
		footerView.setVisibility(View.VISIBLE);
		moreText.setText(R.string.app_list_footer_loading);
		proBar.setVisibility(View.VISIBLE);
		Logger.d("MORELIST", "showFooterLoading");
	}

	/**
	 * 显示点击加载更多FooterView
	 */
	public void showFooterMore() {
		addFooterView();
		footerView.setVisibility(View.VISIBLE);
		moreText.setText(R.string.app_list_footer_more);
		proBar.setVisibility(View.GONE);
		Logger.d("MORELIST", "showFooterMore");
	}

	/**
	 * 点击加载更多
	 */
	private android.view.View.OnClickListener loadMoreClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A visible progress bar means a request is already running, so taps during loading
			// are ignored.
			if (mLoadCallback != null && !proBar.isShown()) {
				showFooterLoading();
				++pageNo;
				mLoadCallback.loadRequest(pageNo);
			}
		}
	};

    public void loadSuccess(final int resultCount) {
		mHanlder.post(new Runnable() {
			@Override
			public void run() {
				MoreFooterListView.this.showFooterMore();
				MoreFooterListView.this.notifyDataSetChanged();
				// With PAGE_SIZE 10, a page of 7 rows removes the footer and ends paging, while 10
				// rows keep the more prompt.
				if (resultCount < PAGE_SIZE) {
					MoreFooterListView.this.removeFooterView();
				} else {
					MoreFooterListView.this.showFooterMore();
				}
				mLoadCallback.loadSuccess(pageNo);
			}
		});
	}

	public void loadFailure(final String msg) {
		mHanlder.post(new Runnable() {
			@Override
			public void run() {
				Logger.d("MORELIST", "showing:" + showing);
				// Only a tapped request, shown by the progress bar, took a page number.
				if (proBar.isShown()) {
					--pageNo;
				}
				if (showing) {
					MoreFooterListView.this.showFooterMore();
				} else {
					MoreFooterListView.this.removeFooterView();
				}
				mLoadCallback.loadFailure(msg);
			}
		});
	}

	public void clearListView(List<?> bindList) {
		pageNo = 1;
		this.resetFooterView(false);
		if (bindList != null) {
			bindList.clear();
			notifyDataSetChanged();
		}
		
	}

	public void resetFooterView(boolean isShow) {
		this.showing = isShow;
		removeFooterView();
		if(isShow){
			addFooterView();
			showFooterMore();
		}
	}

	/**
	 * Once a footer is attached the ListView returns its adapter wrapped in HeaderViewListAdapter,
	 * so this unwraps it and notifies the inner BaseAdapter; when a cast fails or no adapter is
	 * set, the exception is caught and printed.
	 */
	public void notifyDataSetChanged() {
		try {
			HeaderViewListAdapter headAdapter = (HeaderViewListAdapter) this
					.getAdapter();
			BaseAdapter adapter = (BaseAdapter) headAdapter.getWrappedAdapter();
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setLoadCallback(LoadCallback mLoadCallback) {
		this.mLoadCallback = mLoadCallback;
	}
}
