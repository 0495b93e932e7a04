/*
 * A RelativeLayout that inflates a ViewPager and a PageControl and shows a list of ImageViews as
 * swipeable pages with dot indicators. Callers first add images through setBannerInfos (URLs
 * loaded by Universal Image Loader), setResourceIds or setResourceList, or directly through
 * addImageView. Then they call buildPages, which fixes pageCount, attaches the adapter and
 * indicator, and starts at currentPosition. Each image reports taps with its index to an optional
 * OnItemClickListener. Page selections from the PageControl update currentPosition and
 * lastScrollTime, which outside code can read or reset.
 */
package cn.obbetor.android.client.widgets;

import android.content.Context;
import android.os.Parcelable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.carlife.model.CarLifeConfig;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 车生活图片循环自定义控件
 */
public class ImageLoopIndicatorView extends RelativeLayout {

	private ViewPager viewPager;
	private PageControl pageControl;
	/**
	 * Updated only by buildPages, so images added after that call are not counted until buildPages
	 * runs again.
	 */
	private int pageCount = 0;
	/**
	 * The adapter built in buildPages holds this same list object, so later additions change what
	 * that adapter sees.
	 */
	private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	private Context context;
	/**
	 * Used as the starting page in buildPages and updated each time the PageControl reports a
	 * selection.
	 */
	private int currentPosition = 0;

	private OnItemClickListener itemClickListener;

	public ViewPager getViewPager() {
		return viewPager;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	public int getPageCount() {
		return pageCount;
	}

	/**
	 * Stamped with the wall-clock time of the latest page selection.
	 */
	private long lastScrollTime = 0;
	public long getLastScrollTime() {
		return lastScrollTime;
	}

	public void setLastScrollTime(long lastScrollTime) {
		this.lastScrollTime = lastScrollTime;
	}

	public ImageLoopIndicatorView(Context context) {
		super(context);
		init(context);
	}

	public ImageLoopIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		// Inflating with this view as the root attaches the layout's children here, so the two
		// findViewById calls below look inside that layout.
		LayoutInflater.from(context).inflate(R.layout.image_loop_indicator,
				this);
		viewPager = (ViewPager) findViewById(R.id.image_indicator_viewpager);
		pageControl = (PageControl) findViewById(R.id.image_indicator_page_control);
	}

	public void setBannerInfos(ArrayList<CarLifeConfig.BannerItem> bannerInfos) {
		// A null list is rejected at once; an empty list adds no pages.
		if (null == bannerInfos) {
			throw new NullPointerException();
		}
		final int size = bannerInfos.size();
		if (0 < size) {
			for (int i = 0; i < size; i++) {
				CarLifeConfig.BannerItem bannerInfo = bannerInfos.get(i);
				ImageView imageView = new ImageView(getContext());
				
				ImageLoader imageLoader = ImageLoader.getInstance();
				// Each image shows the placeholder while loading, for an empty URL, or on failure,
				// and results are cached in memory and on disk.
				DisplayImageOptions builder = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.banner_placeholder)
				.showImageForEmptyUri(R.drawable.banner_placeholder)
				.showImageOnFail(R.drawable.banner_placeholder)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build();
				imageLoader.displayImage(bannerInfo.getImageUrl(), imageView,builder);
				// Images are appended to the ones already held, so repeated calls add more pages
				// rather than replacing them.
				addImageView(imageView);
			}
		}
	}

	public void setResourceIds(Integer[] resourceIds) {
		if (null == resourceIds) {
			throw new NullPointerException();
		}
		// The array is wrapped as a list, so it takes the same path as setResourceList.
		setResourceList(Arrays.asList(resourceIds));
	}

	public void setResourceList(List<Integer> resourceList) {
		if (null == resourceList) {
			throw new NullPointerException();
		}
		final int size = resourceList.size();
		if (0 < size) {
			for (int i = 0; i < size; i++) {
				ImageView iv = new ImageView(getContext());
				// The resource is set as the background, so it is stretched to the ImageView's
				// size.
				iv.setBackgroundResource(resourceList.get(i));
				addImageView(iv);
			}
		}
	}

	public void addImageView(ImageView imageView) {
		// The index is taken before the add, so it equals the image's position in the list; the
		// third image added gets 2.
		int tag = imageViews.size();
		imageView.setOnClickListener(new ItemClickListener(tag));

		imageViews.add(imageView);
	}

	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void buildPages() {
		pageCount = imageViews.size();
		// Each call creates a new adapter over the current list.
		viewPager.setAdapter(new ImagePagerAdapter(imageViews));
		viewPager.setCurrentItem(currentPosition, false);
		// The PageControl counts its dots from this adapter and installs its own page-change
		// listener on the pager.
		pageControl.setViewPager(viewPager);
		pageControl.setListener(new PageControl.PageControlListener() {

			@Override
			public void onPageSelected2(int position) {
				currentPosition = position;
				setLastScrollTime(System.currentTimeMillis());
			}

			@Override
			public void onPageScrolled2(int position,
					float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged2(int scrollState) {
			}
		});

		// With zero or one page the dots are hidden, but INVISIBLE keeps the space they take in
		// the layout.
		if (1 < pageCount) {
			pageControl.setVisibility(View.VISIBLE);
		} else {
			pageControl.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 适配展现图片viewPager的adapter
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private List<ImageView> views = new ArrayList<ImageView>();

		public ImagePagerAdapter(List<ImageView> views) {
			// The given list is kept by reference, not copied.
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the ImageView itself, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * Removing a page only detaches its view; the view stays in the list so it can be added
		 * again later.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			// Returning the view itself is what lets isViewFromObject match by identity.
			return views.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No paging state is saved, and restoreState ignores whatever it is given.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

	}

	/**
	 * 图片点击事件的监听器
	 */
	public static interface OnItemClickListener {
		public void onItemClick(View view, int position);
	}

	private class ItemClickListener implements View.OnClickListener {
		/**
		 * The index is fixed when the listener is created, so it always reports the image's
		 * original position in the list.
		 */
		private int position = 0;

		public ItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Without a registered listener, taps on images are ignored.
			if (null != itemClickListener) {
				itemClickListener.onItemClick(v, position);
			}
		}
	}
}
