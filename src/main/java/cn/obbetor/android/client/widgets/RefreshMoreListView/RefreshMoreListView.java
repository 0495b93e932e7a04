/*
 * Extends a refreshable list view with a load-more footer and acts as the view listener of a
 * MoreListViewAdapter. The adapter pushes footer states here. The hidden state folds the footer
 * away with a negative bottom padding equal to its measured height, and any other state shows it
 * at full height. A click on the footer in the clickable state asks the adapter for the next page.
 * setMoreFooter must run before the adapter reports any state, because those calls act on the
 * footer directly.
 */
package cn.obbetor.android.client.widgets.RefreshMoreListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.obbetor.android.client.widgets.RefreshListView;

public class RefreshMoreListView extends RefreshListView implements MoreListViewAdapter.MoreListViewAdapterViewListener {

	/**
	 * Passes only real changes of state to updateState, which subclasses implement to draw each
	 * state; a new footer starts at STATE_HIDDEN, so a first hidden state does not reach
	 * updateState.
	 */
	public static abstract class MoreListViewFooter extends LinearLayout {
		public final static int STATE_HIDDEN = 0;
		public final static int STATE_LOADING = 1;
		public final static int STATE_CLICKABLE = 2;
		public final static int STATE_END = 3;

		private int state;

		public MoreListViewFooter(Context context) {
			super(context);
		}

		public MoreListViewFooter(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public int getState() {
			return this.state;
		}

		public void setState(int newState) {
			if (this.state != newState) {
				this.state = newState;
				updateState(newState);
			}
		}

		protected abstract void updateState(int state);
	}

	private MoreListViewFooter footerView;
	private int footerViewHeight = 0;
	private MoreListViewAdapter<?> adapter;

	public RefreshMoreListView(Context context) {
		super(context);
		init();
	}

	public RefreshMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
	}

	/**
	 * The view registers itself as listener before the adapter is attached, so footer states reach
	 * this view.
	 */
	public <T> void setMoreAdapter(MoreListViewAdapter<T> adapter) {
		this.adapter = adapter;
		this.adapter.setViewListener(this);
		setAdapter(adapter);
	}

	@Override
	public void setMoreListViewFooterState(int state) {
		setPaddingBottom(state == MoreListViewFooter.STATE_HIDDEN ? 0 : footerViewHeight);
		footerView.setState(state);
	}

	public void setMoreFooter(MoreListViewFooter footerView) {
		if (footerView != null) {

			if (this.footerView != null) {
				this.removeFooterView(this.footerView);
			}

			this.footerView = footerView;

			// The height is taken before the footer is added, because the hidden padding is
			// computed from it.
			measureView(this.footerView);
			footerViewHeight = footerView.getMeasuredHeight();

			setPaddingBottom(0);
			// Added as not selectable, so it does not act as a list item.
			addFooterView(footerView, null, false);

			this.footerView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the clickable state, set after a failed load, lets a click retry.
					if (RefreshMoreListView.this.footerView.getState() == MoreListViewFooter.STATE_CLICKABLE
							&& RefreshMoreListView.this.adapter != null) {
						RefreshMoreListView.this.adapter.loadNextPageData();
					}
				}
			});
		}
	}

	private void setPaddingBottom(int padding) {
		// The bottom padding is the requested padding minus the height: a request of 0 gives minus
		// the height and folds the footer away, while the full height gives 0.
		this.footerView.setPadding(0, 0, 0, padding - footerViewHeight);
		this.footerView.invalidate();
	}

}
