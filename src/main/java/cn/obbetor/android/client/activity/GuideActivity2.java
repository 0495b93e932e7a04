/*
 * Runs a three-page first-launch guide inflated from layouts and shown in a ViewPager with dot
 * indicators. currentIndex is shared state: the pager's scroll callback overwrites it, the idle
 * scroll state syncs the dots, and an activity-level fling detector steps it through changeView,
 * which moves the pager and the dots. The skip button and the third page's go image both open
 * UseLicense and close the guide.
 */
package cn.obbetor.android.client.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.data.ApplicationStatusManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页，滑动切换3个引导视图
 */
public class GuideActivity2 extends Activity implements View.OnClickListener{
    private List<View> views;
    private int currentIndex=0;

    private ImageView[] dots ; 			//记录小圆点
    private ViewPager viewPager; 		//实现滑动切换引导页的功能
    private Button btnSkip;
    private ImageView goImageView;//第三个引导页中的跳转按钮
    private FLINGDIRECTION flingdirection;//翻页方向

    private GestureDetector gestureDetector;

    private final static int SWIPE_MIN_DISTANCE = 120;
    private final static int SWIPE_THRESHOLD_VELOCITY = 200;

    public enum FLINGDIRECTION{
        Left,Right
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationStatusManager.setTheVersionIsFirstLaunch(false);//第一次进入之前，把标记改为false
        initView();
        gestureDetector = new GestureDetector(this,new MyGestureDetector());
    }

    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_guide_interface_view2);
        btnSkip = (Button) findViewById(R.id.btn_skip);
        btnSkip.setOnClickListener(this);
        views = new ArrayList<View>();
        LayoutInflater inflater = LayoutInflater.from(this);
        // 初始化引导页视图
        View v1 = inflater.inflate(R.layout.layout_introduce01, null);
        View v2 = inflater.inflate(R.layout.layout_introduce02, null);
        View v3 = inflater.inflate(R.layout.layout_introduce03, null);
        // Looked up inside v3 because the page is not attached to the activity until the pager
        // adds it, so the activity's findViewById would not find it here.
        goImageView = (ImageView) v3.findViewById(R.id.introduce03_go);
        goImageView.setOnClickListener(this);
        //加入list
        views.add(v1);
        views.add(v2);
        views.add(v3);
        viewPager = (ViewPager)findViewById(R.id.viewpager);
        views.get(0).setVisibility(View.VISIBLE);
        initDots();

        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are the views themselves, so instantiateItem returns the view and identity
                // links it to its key.
                return view == object;
            }

            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The pager removes pages outside its kept range; views stay in the list, so the
                // same instance is added back later.
                container.removeView(views.get(position));
            }

            @Override
            public int getItemPosition (Object object)
            {
                // The default result reports the position as unchanged, so a data change never
                // moves or drops these pages.
                return super.getItemPosition(object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(views.get(position));
                return views.get(position);
            }
        };
        //绑定适配器
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the leftmost visible page, so during a drag it can differ from the
                // page being settled on; the dots are only updated once scrolling is idle, when it
                // equals the shown page.
                currentIndex = position;
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Dots change only when scrolling stops, so they do not flicker during a drag.
                if(state == ViewPager.SCROLL_STATE_IDLE) {
                    setCurDot(currentIndex);
                }
            }
        });

    }

    /**
     * 创建导航灯
     */
    private void initDots() {
        // Dots are the first three children of this layout, so it must hold at least three
        // ImageView children in page order.
        LinearLayout guide_layout = (LinearLayout) findViewById(R.id.guide_interface_layout);

        int size = views.size();
        dots = new ImageView[size];

        //循环取得小点图片
        for (int i = 0; i < size; i++) {
            dots[i] = (ImageView) guide_layout.getChildAt(i);
            dots[i].setEnabled(true);//都设为未选中
            dots[i].setTag(i);		//设置位置tag，方便取出与当前位置对应
        }
        currentIndex = 0;
        dots[currentIndex].setEnabled(false);//设为选中状态
    }

    /**
     * 更新当前页对应的导航点
     */
    private void setCurDot(int positon) {
        if (positon < 0 || positon > views.size() - 1) {
            return;
        }
        // Writes the index back so fling checks and the dots agree on the current page.
        currentIndex = positon;
        for (ImageView dot : dots) {
            dot.setEnabled(true);
        }

        dots[positon].setEnabled(false);
        // 根据位置判断是否在最后一页
        btnSkip.setVisibility(positon == views.size() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_skip:
            case R.id.introduce03_go:
                //跳转到使用协议页
                UseLicense.start(this);
                // Closing the guide keeps the back key from returning to it from the license page.
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches the pager and other child views do not consume reach this detector.
        return gestureDetector.onTouchEvent(event);
    }

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // Bounds keep changeView in range; on page 2 of 0..2 a left fling does nothing.
                if(currentIndex<views.size()-1) {
                    flingdirection=FLINGDIRECTION.Left;
                    changeView();
                }

            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // On the first page a right fling is ignored, keeping the index from going below
                // zero.
                if(currentIndex==0){
                    return false;
                }
                flingdirection=FLINGDIRECTION.Right;
                changeView();
            }
            // Both paths return false, so the fling is never reported as handled.
            return false;
        }
    }

    /**
     * Switches pages by moving the pager to the neighbouring page. The caller keeps
     * currentIndex within bounds for the chosen direction.
     */
    private void changeView(){
        if(flingdirection==FLINGDIRECTION.Left){
            currentIndex++;
            View view=views.get(currentIndex);
            view.setVisibility(View.VISIBLE);
            overridePendingTransition(R.anim.activity_stick, R.anim.out_righttoleft);
        }else{
            currentIndex--;
            View view=views.get(currentIndex);
            view.setVisibility(View.VISIBLE);
            overridePendingTransition(R.anim.activity_stick, R.anim.out_righttoleft);
        }
        // Moves the pager, which fires its own page-change callbacks; setCurDot is also called
        // directly so the dots update at once.
        viewPager.setCurrentItem(currentIndex);
        setCurDot(currentIndex);
    }
}
