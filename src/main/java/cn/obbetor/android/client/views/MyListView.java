/*
 * Pull-to-refresh ListView whose hidden header row is revealed by dragging down from the top, plus
 * a footer row that callers show or hide. Touch events move headerState between pull, release,
 * refreshing and done, and updateHeaderState redraws the header for each state. Releasing past the
 * threshold calls the RefreshListener, and the caller must then call onRefreshComplete to hide the
 * header again. Scroll callbacks record the first visible item so a drag is only tracked while the
 * list sits at its top.
 */
package cn.obbetor.android.client.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.util.TimeUtils;

public class MyListView extends ListView implements AbsListView.OnScrollListener {
	LoadMoreListener loadMoreListener;
	/**
	 * Stays false until setOnRefreshListener is called; while false, onTouchEvent skips all header
	 * handling and only the normal list scrolling runs.
	 */
	private boolean isRefreshEnabled;
	/** 箭头图片，进度条，标题，时间 */
	private ImageView headerArrowImageView;
	private ProgressBar headerProgressBar;
	private TextView headerTipsTextView;
	private TextView headerLastUpdatedTextView;

	private RotateAnimation flipUpAnimation;
	private RotateAnimation flipDownAnimation;

	private LinearLayout headerView;

	/**
	 * Holds one of the STATE_ constants; change it first, then call updateHeaderState to redraw
	 * the header.
	 */
	private int headerState;

	private final int STATE_RELEASE_TO_REFRESH = 0;
	private final int STATE_PULL_TO_REFRESH = 1;
	private final int STATE_REFRESHING = 2;
	private final int STATE_DONE = 3;
	private final int STATE_LOADING_MORE = 4;

	/**
	 * Shares the value 3 with STATE_DONE, so the initial state is handled as the done state
	 * everywhere.
	 */
	private final int STATE_NORMAL = 3;

	private LayoutInflater inflater;

	/**
	 * Measured once in init; used both as the negative top padding that hides the header and as
	 * the drag distance needed to trigger a refresh.
	 */
	private int headerHeight;
	/**
	 * Copied from onScroll; 0 means the header row is at the top, which is the only case in which
	 * a drag starts being tracked.
	 */
	private int firstVisibleItem;

	/**
	 * True while startY holds the start point of the current drag; cleared on ACTION_UP and
	 * ACTION_CANCEL.
	 */
	private boolean isRecording;

	private int startY;

	/**
	 * Set when the arrow has been rotated up on entering the release state, so that returning to
	 * the pull state plays the rotation back down.
	 */
	private boolean isFlipped;
	private RefreshListener refreshListener;

	public MyListView(Context context) {
		super(context);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private LinearLayout footerView = null;
	TextView footerTextView = null;
	ProgressBar footerProgressBar = null;

	/**
	 * Runs from both constructors; the header is added here, before any adapter is set, which
	 * older platform releases require for addHeaderView.
	 */
	private void init(Context context) {
		this.setCacheColorHint(context.getResources().getColor(
				R.color.transparent));
		inflater = LayoutInflater.from(context);

		headerView = (LinearLayout) inflater.inflate(
				R.layout.refresh_list_head, null);

		headerArrowImageView = (ImageView) headerView
				.findViewById(R.id.head_arrowImageView);
		headerArrowImageView.setMinimumWidth(70);
		headerArrowImageView.setMinimumHeight(50);
		headerProgressBar = (ProgressBar) headerView
				.findViewById(R.id.head_progressBar);
		headerTipsTextView = (TextView) headerView
				.findViewById(R.id.head_tipsTextView);
		headerLastUpdatedTextView = (TextView) headerView
				.findViewById(R.id.head_lastUpdatedTextView);
		// The header has no parent yet, so it is measured by hand to learn its height before any
		// layout pass.
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		// A top padding equal to minus its height pushes the whole header out of sight.
		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		headerView.invalidate();

		// Passing false makes the header row not selectable or clickable as a list item.
		this.addHeaderView(headerView, null, false);

		footerView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.refresh_list_footer, null);
		footerProgressBar = (ProgressBar) footerView
				.findViewById(R.id.refresh_list_footer_progressbar);
		footerTextView = (TextView) footerView
				.findViewById(R.id.refresh_list_footer_text);
		// The footer is only prepared here; it joins the list when showFooter is called.
		footerView.setOnClickListener(new FooterClickListener(this, context));
		this.setOnScrollListener(this);
		// Rotates the arrow about its centre from 0 to -180 degrees in 250 ms; fillAfter keeps it
		// pointing the other way after the animation ends.
		flipUpAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnimation.setInterpolator(new LinearInterpolator());
		flipUpAnimation.setDuration(250);
		flipUpAnimation.setFillAfter(true);
		flipDownAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnimation.setInterpolator(new LinearInterpolator());
		flipDownAnimation.setDuration(200);
		flipDownAnimation.setFillAfter(true);

		headerState = STATE_NORMAL;
		this.isRefreshEnabled = false;

	}

	/**
	 * Builds measure specs itself: a positive fixed height is measured exactly, while wrap or fill
	 * heights are measured unspecified, so the view reports its natural height.
	 */
	private void measureView(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int width = ViewGroup.getChildMeasureSpec(0, 0, params.width);
		int height;
		int tempHeight = params.height;
		if (tempHeight > 0) {
			height = MeasureSpec.makeMeasureSpec(tempHeight,
					MeasureSpec.EXACTLY);
		} else {
			height = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		view.measure(width, height);
	}

	/**
	 * Only redraws; it never changes headerState. A STATE_LOADING_MORE value leaves the header as
	 * it is.
	 */
	private void updateHeaderState() {
		switch (headerState) {
		case STATE_LOADING_MORE:
			break;
		case STATE_RELEASE_TO_REFRESH:
			headerArrowImageView.setVisibility(View.VISIBLE);
			headerProgressBar.setVisibility(View.GONE);
			headerTipsTextView.setVisibility(View.VISIBLE);
			headerLastUpdatedTextView.setVisibility(View.VISIBLE);
			headerArrowImageView.clearAnimation();
			headerArrowImageView.startAnimation(flipUpAnimation);
			headerTipsTextView.setText(R.string.app_list_header_refresh_up);
			break;
		case STATE_PULL_TO_REFRESH:
			headerProgressBar.setVisibility(View.GONE);
			headerTipsTextView.setVisibility(View.VISIBLE);
			headerLastUpdatedTextView.setVisibility(View.VISIBLE);
			headerArrowImageView.clearAnimation();
			headerArrowImageView.setVisibility(View.VISIBLE);
			if (isFlipped) {// 从松开刷新状态退回时，箭头转回原位
				isFlipped = false;
				headerArrowImageView.clearAnimation();
				headerArrowImageView.startAnimation(flipDownAnimation);
				headerTipsTextView
						.setText(R.string.app_list_header_refresh_down);
			} else {
				headerTipsTextView
						.setText(R.string.app_list_header_refresh_down);
			}
			break;
		case STATE_REFRESHING:
			// Zero padding holds the full header in view for the whole refresh.
			headerView.setPadding(0, 0, 0, 0);
			headerProgressBar.setVisibility(View.VISIBLE);
			headerArrowImageView.clearAnimation();
			headerArrowImageView.setVisibility(View.GONE);
			headerTipsTextView.setText(R.string.app_list_header_refreshing);
			headerLastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		case STATE_DONE:
			// Hides the header again by restoring the negative padding computed in init.
			headerView.setPadding(0, -1 * headerHeight, 0, 0);
			headerProgressBar.setVisibility(View.GONE);
			headerArrowImageView.clearAnimation();
			headerArrowImageView.setImageResource(R.drawable.list_arrow);
			headerTipsTextView.setText(R.string.app_list_header_refresh_down);
			headerLastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Must follow each refresh; until it runs, headerState stays STATE_REFRESHING and drag moves
	 * are ignored.
	 */
	public final void onRefreshComplete() {
		headerState = STATE_DONE;
		headerLastUpdatedTextView.setText(String.format(this.getContext()
				.getString(R.string.app_list_header_refresh_last_update),
				TimeUtils.formatNow()));
		updateHeaderState();
	}

	/**
	 * 点击加载事件监听器
	 * 
	 * @param loadMoreListener
	 */
	public final void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	public final void setOnRefreshListener(RefreshListener refresh) {
		this.refreshListener = refresh;
		isRefreshEnabled = true;
	}

	public final void onLoadComplete() {
		footerProgressBar.setVisibility(View.GONE);
		footerTextView.setText(R.string.app_list_footer_more);

	}

	/**
	 * Guards against adding the footer twice, since addFooterView would otherwise add a second
	 * copy.
	 */
	public final void showFooter() {
		if (getFooterViewsCount() == 0) {
			this.addFooterView(footerView);
		}

	}

	public final void hideFooter() {
		// Resets the footer to its idle look before removing it, so the next showFooter starts
		// from the "more" text.
		footerProgressBar.setVisibility(View.GONE);
		footerTextView.setText(R.string.app_list_footer_more);
		this.removeFooterView(footerView);

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isRefreshEnabled) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A drag is only recorded when it begins with the first row at the top; otherwise
				// ACTION_MOVE may start recording later.
				if (firstVisibleItem == 0 && !isRecording) {
					isRecording = true;
					startY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
				// The checks run in order: a short pull becomes done and collapses, while a pull
				// past the threshold becomes refreshing and notifies the listener once.
				if (headerState != STATE_REFRESHING
						&& headerState != STATE_LOADING_MORE) {
					if (headerState == STATE_PULL_TO_REFRESH) {
						headerState = STATE_DONE;
						updateHeaderState();
					}
					if (headerState == STATE_RELEASE_TO_REFRESH) {
						headerState = STATE_REFRESHING;
						updateHeaderState();
						if (refreshListener != null)
							refreshListener.onRefresh();
					}
				}
				isRecording = false;
				isFlipped = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled drag collapses the header without refreshing.
				if (headerState == STATE_PULL_TO_REFRESH || headerState == STATE_RELEASE_TO_REFRESH) {
					headerState = STATE_DONE;
					updateHeaderState();
				}
				isRecording = false;
				isFlipped = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				// Starts recording mid-gesture when the list reaches its top during a scroll,
				// using the current point as the start.
				if (!isRecording && firstVisibleItem == 0) {
					isRecording = true;
					startY = tempY;
				}
				if (headerState != STATE_REFRESHING && isRecording
						&& headerState != STATE_LOADING_MORE) {
					if (headerState == STATE_RELEASE_TO_REFRESH) {
						// Keeps the list pinned to its first row while the header is being
						// dragged.
						this.setSelection(0);
						// Movement counts at a third of finger travel: with headerHeight 60, a 150
						// px drag gives 50 and stays in the pull state, while 180 px gives 60 and
						// switches to release.
						if (((tempY - startY) / 3 < headerHeight)
								&& (tempY - startY) > 0) {
							headerState = STATE_PULL_TO_REFRESH;
							updateHeaderState();
						} else if (tempY - startY <= 0) {
							headerState = STATE_DONE;
							updateHeaderState();
						}

					}
					if (headerState == STATE_PULL_TO_REFRESH) {
						this.setSelection(0);
						if ((tempY - startY) / 3 >= headerHeight) {
							headerState = STATE_RELEASE_TO_REFRESH;
							isFlipped = true;
							updateHeaderState();
						} else if (tempY - startY <= 0) {
							headerState = STATE_DONE;
							updateHeaderState();
						}
					}
					// Any downward movement from the done state starts a new pull.
					if (headerState == STATE_DONE) {
						if (tempY - startY > 0) {
							headerState = STATE_PULL_TO_REFRESH;
							updateHeaderState();
						}
					}
					if (headerState == STATE_PULL_TO_REFRESH) {
						// With headerHeight 60 and a 90 px drag, the padding is -60 + 30 = -30, so
						// half the header shows.
						headerView.setPadding(0, -1 * headerHeight
								+ (tempY - startY) / 3, 0, 0);
					}
					if (headerState == STATE_RELEASE_TO_REFRESH) {
						// Past the threshold the padding turns positive, so a 240 px drag with
						// headerHeight 60 gives 20 px of space above the header.
						headerView.setPadding(0,
								(tempY - startY) / 3 - headerHeight, 0, 0);
					}
				}
				break;
			}
		}
		// The list's own touch handling always runs too, so normal scrolling keeps working during
		// the pull.
		return super.onTouchEvent(event);
	}
}
