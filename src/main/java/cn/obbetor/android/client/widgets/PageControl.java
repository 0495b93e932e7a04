/*
 * A LinearLayout that draws one Button per ViewPager page as an oval or rectangle dot, with sizes,
 * spacing, shape and colours taken from custom attributes. setViewPager stores the pager, rebuild
 * counts its pages from the adapter and recreates the dots, and a page-change listener then moves
 * the highlight and forwards each event to a PageControlListener. Clicking a dot selects its page
 * in the pager. The clickable and enabled flags are stored and applied again to the new dots on
 * each rebuild.
 */
package cn.obbetor.android.client.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.obbetor.android.client.R;

import java.util.ArrayList;

public class PageControl extends LinearLayout implements View.OnClickListener {
	private ViewPager viewPager;
	private PageControlListener listener;

	/* 圆点列表 */
	private ArrayList<Button> indicators = new ArrayList<Button>();

	/* 页数 */
	private int pageCount = 3;

	/* 圆点大小 */
	private float indicatorSize = 0.0F;

	/* 圆点之间的距离 */
	private float indicatorSpacing = 0.0F;

	/* 当前圆点大小 */
	private float selectedSize = 0.0F;

	/* 圆点样式:OVAL(0)、RECT(1) */
	private int shape = SHAPE_OVAL;

	/* 当前圆点颜色 */
	private int currentColor = 0;

	/* 当前圆点-按下时颜色 */
	private int currentPressedColor = 0;

	/* 圆点颜色 */
	private int normalColor = 0;

	/* 圆点-按下时颜色 */
	private int normalPressedColor = 0;

	/* 圆点是否可点击 */
	private boolean clickable = true;

	/* 控件是否可用 */
	private boolean enabled = true;

	/* 默认大小:单位是dp */
	private static final float DEFAULT_SIZE_DP = 4.0F;

	/* 默认间距:单位是dp */
	private static final float DEFAULT_SPACING_DP = 4.0F;

	/* 圆点 */
	private static final int SHAPE_OVAL = 0;

	/* 矩形 */
	private static final int SHAPE_RECT = 1;

	/**
	 * Each size falls back to 4 dp times the density, so at density 3.0 it is 12 px; a
	 * non-positive attribute value also falls back to this default.
	 */
	public PageControl(Context context, AttributeSet attrs) {
		super(context, attrs);

		/* 设置子控件的布局方向 */
		if (getOrientation() != LinearLayout.VERTICAL) {
			// A vertical orientation set in XML is kept; any other value becomes horizontal.
			setOrientation(LinearLayout.HORIZONTAL);
		}

		/* 设置子控件的对齐方式: 居中对齐 */
		setGravity(Gravity.CENTER);

		/* 获取系统资源 */
		Resources res = this.getResources();

		if (null != res) {

			/* 获取自定义属性缓存 */
			Resources.Theme t = context.getTheme();

			/* 功能逻辑部分 */
			TypedArray a = null;

			if (t != null) {
				// The attributes are read below by their index in the styleable array: 0 size, 1
				// spacing, 2 shape, 3 selected size, and 4 to 7 the four colours.
				a = t.obtainStyledAttributes(attrs,
						R.styleable.AndroidPageControl, R.attr.apcStyles, 0);
			}

			if (a != null) {

				float size = DEFAULT_SIZE_DP * res.getDisplayMetrics().density;

				float dpWidth = a.getDimension(0, size);
				if (dpWidth <= 0.0f) {
					dpWidth = size;
				}

				indicatorSize = dpWidth;

				size = DEFAULT_SPACING_DP * res.getDisplayMetrics().density;

				float dpSpacing = a.getDimension(1, size);
				if (dpSpacing <= 0.0f) {
					dpSpacing = size;
				}

				indicatorSpacing = dpSpacing;

				// The selected size defaults to the normal size already resolved, so by default
				// the current dot is not enlarged.
				float dpSelected = a.getDimension(3, dpWidth);
				if (dpSelected <= 0.0f) {
					dpSelected = dpWidth;
				}

				selectedSize = dpSelected;

				/* 检测形状 */
				shape = a.getInt(2, SHAPE_OVAL);
				// A shape value outside 0..1 is treated as oval.
				if ((shape < 0) || (SHAPE_RECT < shape)) {
					shape = SHAPE_OVAL;
				}

				/* 检测颜色 */
				currentColor = a.getColor(4, res
						.getColor(R.color.apc_indicator_current_default));
				// Each colour falls back to a colour resource when the attribute is absent.
				currentPressedColor = a
						.getColor(5, res
								.getColor(R.color.apc_indicator_current_pressed));
				normalColor = a.getColor(6,
						res.getColor(R.color.apc_indicator_normal_default));
				normalPressedColor = a.getColor(
						7,
						res.getColor(R.color.apc_indicator_normal_pressed));

				/* 回收本地缓存 */
				a.recycle();
			}
		}
	}

	/**
	 * @return the listener
	 */
	public PageControlListener getListener() {
		return listener;
	}

	/**
	 * @param listener
	 *            the listener to set
	 */
	public void setListener(PageControlListener listener) {
		this.listener = listener;
	}

	/**
	 * 选择当前页面
	 * 
	 * @param position
	 *            索引
	 */
	public final void selectPage(int position) {
		// An index outside the current dot count is ignored, as is any call before a pager is set.
		if ((position < 0) || (position >= pageCount)) {
			return;
		}

		if (null != viewPager) {
			// When the pager is a LoopViewPager, this setCurrentItem(int) does nothing if that
			// real item is already current.
			viewPager.setCurrentItem(position);
			invalidate();
		}
	}

	/**
	 * 设置查看器
	 * 
	 * @param viewPager
	 *            查看器
	 */
	public final void setViewPager(ViewPager viewPager) {
		/* 更新成员变量的值 */
		this.viewPager = viewPager;

		/* 更新页面计数并绘制圆点 */
		rebuild();

		/* 如果查看器不为空 */
		if (null != this.viewPager) {

			/* 设置查看器的状态监听器 */
			this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int state) {
					if (null != listener) {
						listener.onPageScrollStateChanged2(state);
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
					if (null != listener) {
						listener.onPageScrolled2(position, positionOffset,
								positionOffsetPixels);
					}
				}

				@Override
				public void onPageSelected(int position) {
					// Runs on each pager selection, so the pager is asked to move to the page it
					// has just selected before the highlight is updated.
					selectPage(position);

					/* 高亮某项 */
					highlightPage(position);

					/* 执行页面选择动作 */
					if (null != listener) {
						listener.onPageSelected2(position);
					}
				}
			});
		}
	}

	/**
	 * 设置可点击性
	 * 
	 * @param clickable
	 *            可点击性
	 */
	@Override
	public void setClickable(boolean clickable) {
		this.clickable = clickable;
		// Applied to the dots that exist now; the stored flag is applied again to the new dots
		// created by rebuild.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setClickable(clickable);
		}
	}

	/**
	 * 设置可用性
	 * 
	 * @param enabled
	 *            可用性
	 */
	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setEnabled(enabled);
		}
	}

	/**
	 * 高亮显示
	 * 
	 * @param position
	 *            索引
	 */
	public final void highlightPage(int position) {
		// A position with no matching dot leaves every dot in the normal colour. Sizes and
		// margins follow the selection in the same way as in rebuild.
		for (int i = 0; i < indicators.size(); i++) {
			if (position == i) {
				styleIndicator(indicators.get(i), true);
			} else {
				styleIndicator(indicators.get(i), false);
			}
			LayoutParams params = (LayoutParams) indicators.get(i).getLayoutParams();
			float size = (position == i) ? selectedSize : indicatorSize;
			// Each dot's size plus its two margins stays equal to indicatorSize plus
			// indicatorSpacing: with size 12, spacing 12 and selected size 16, the selected dot
			// gets margins of 4, so 16 + 8 = 24, which matches 12 + 6 + 6 for a normal dot.
			int spacing = (int) ((indicatorSpacing - (size - indicatorSize)) / 2);
			params.width = (int) size;
			params.height = (int) size;
			if (getOrientation() == LinearLayout.HORIZONTAL) {
				params.leftMargin = spacing;
				params.rightMargin = spacing;
			} else {
				params.topMargin = spacing;
				params.bottomMargin = spacing;
			}
			indicators.get(i).setLayoutParams(params);
		}
		invalidate();
	}

	/**
	 * 重新构建
	 */
	@android.support.annotation.UiThread
	public final void rebuild() {
		/* 从查看器的适配器获取页数 */
		if ((null != viewPager) && (null != viewPager.getAdapter())) {
			// When the pager is a LoopViewPager, getAdapter returns the real adapter, so this is
			// the real page count.
			pageCount = viewPager.getAdapter().getCount();
		} else {
			pageCount = 0;
		}

		/* 移除子视图 */
		removeAllViews();

		/* 清空成员变量 */
		indicators.clear();

		// The highlighted dot is the pager's current item, or index 0 when there is no pager.
		for (int i = 0; i < pageCount; i++) {
			/* 实例化按钮 */
			Button indicator = new Button(getContext());

			/* 设置样式 */
			styleIndicator(indicator,
					i == (viewPager != null ? viewPager.getCurrentItem() : 0));

			/* 获取按钮状态 */
			boolean selected = (i == (viewPager != null ? viewPager
					.getCurrentItem() : 0));

			/* 实例化布局参数 */
			LayoutParams params;

			/* 初始化布局参数 */
			if (selected) {
				params = new LayoutParams((int) selectedSize,
						(int) selectedSize);
			} else {
				params = new LayoutParams((int) indicatorSize,
						(int) indicatorSize);
			}

			/* 临时变量 */
			int spacing;

			// This gives the same size-plus-margins total as in highlightPage, so the dots stay
			// evenly spaced.
			if (selected) {
				spacing = (int) ((indicatorSpacing - (selectedSize - indicatorSize)) / 2);
			} else {
				spacing = (int) (indicatorSpacing / 2);
			}

			/* 设置布局参数外边距 */
			if (getOrientation() == LinearLayout.HORIZONTAL) {
				params.leftMargin = spacing;
				params.rightMargin = spacing;
			} else {
				params.topMargin = spacing;
				params.bottomMargin = spacing;
			}

			/* 设置索引标签 */
			indicator.setTag(i);

			/* 设置点击事件 */
			indicator.setOnClickListener(this);

			/* 添加控件 */
			addView(indicator, params);

			/* 添加按钮到列表中 */
			indicators.add(indicator);
		}

		/* 更新控件的可点击性和可用性 */
		setClickable(clickable);
		// The new Buttons start with their own defaults, so the stored flags are applied to them
		// here.
		setEnabled(enabled);

		/* 更新控件 */
		invalidate();
	}

	/**
	 * 按钮样式
	 * 
	 * @param indicator
	 *            按钮
	 * @param selected
	 *            是否选择
	 */
	private final void styleIndicator(Button indicator, boolean selected) {
		/* 形状可绘制对象的实例化 */
		ShapeDrawable actual = new ShapeDrawable();

		/* 设置形状可绘制对象的形状 */
		actual.setShape(createShape());

		/* 获取画笔对象 */
		Paint actualP = actual.getPaint();

		if (null != actualP) {
			actualP.setColor((selected ? currentColor : normalColor));
		}

		/* 形状可绘制对象的实例化 */
		ShapeDrawable pressed = new ShapeDrawable();

		/* 设置形状可绘制对象的形状 */
		pressed.setShape(createShape());

		/* 获取画笔对象 */
		Paint pressedP = pressed.getPaint();

		if (null != pressedP) {
			pressedP.setColor((selected ? currentPressedColor
					: normalPressedColor));
		}

		/* 状态列表相应对象的实例化 */
		StateListDrawable newBG = new StateListDrawable();
		// A StateListDrawable uses the first state set that matches, so the pressed drawable is
		// used while the dot is pressed and the normal one otherwise.
		newBG.addState(new int[] { android.R.attr.state_pressed }, pressed);
		newBG.addState(new int[] { -android.R.attr.state_pressed }, actual);

		// setBackground exists only from Jelly Bean onward, so older versions use
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			//noinspection deprecation
			indicator.setBackgroundDrawable(newBG);
		} else {
			indicator.setBackground(newBG);
		}
	}


	/**
	 * 生成形状
	 * 
	 * @return 形状
	 */
	private final Shape createShape() {
		// A new Shape is created for each drawable, so no two drawables share one.
		return (shape == SHAPE_RECT) ? new RectShape() : new OvalShape();
	}

	/**
	 * 点击事件
	 * 
	 * @param view
	 *            点击控件
	 */
	@Override
	public void onClick(View view) {
		/* 只处理圆点按钮的点击 */
		if ((view instanceof Button)) {
			/* 标签不是索引时不处理 */
			if (!(view.getTag() instanceof Integer)) {
				return;
			}
			// The tag is the dot's index, set in rebuild.
			selectPage(((Integer) view.getTag()));
		}
	}

	/**
	 * page control listener
	 */
	public interface PageControlListener {
		/**
		 * These mirror ViewPager's page-change callbacks and receive them unchanged from the
		 * listener installed in setViewPager.
		 */
		public void onPageScrollStateChanged2(int scrollState);

		public void onPageScrolled2(int position, float positionOffset,
				int positionOffsetPixels);

		public void onPageSelected2(int position);
	}
}
