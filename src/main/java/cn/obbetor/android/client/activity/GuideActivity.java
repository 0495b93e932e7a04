/*
 * Runs a first-launch guide made of four custom introduce views stacked in one FrameLayout, with
 * only one visible at a time. A horizontal fling seen by the gesture detector starts the current
 * view's disappear animation and records the direction. That view's finishAnimationEnd callback
 * then hides it, moves currentIndex one step that way, shows and animates the next view and
 * updates the dots, so the page changes only after the outgoing animation ends. The skip button
 * and the last view's go image both open UseLicense and close the guide.
 */
package cn.obbetor.android.client.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.data.ApplicationStatusManager;
import cn.obbetor.android.client.view.IntroduceBaseVIew;
import cn.obbetor.android.client.view.IntroduceView1;
import cn.obbetor.android.client.view.IntroduceView2;
import cn.obbetor.android.client.view.IntroduceView3;
import cn.obbetor.android.client.view.IntroduceView4;
import cn.obbetor.android.client.view.IntroduceViewAnimationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页，滑动切换多个自定义View
 */
public class GuideActivity extends Activity implements View.OnClickListener{
    /**
     * List order is page order and also dot order.
     */
    private List<IntroduceBaseVIew> views;
    /**
     * Changed only by initDots and the finishAnimationEnd callbacks; onFling reads it but does not
     * move it.
     */
    private int currentIndex=0;

    private ImageView[] dots ; 			//记录小圆点
    private Button btnSkip;
    private FrameLayout viewContenter;	//引导页容器
    /**
     * Written by onFling and read later by the finishAnimationEnd callbacks to choose the next
     * page.
     */
    private FLINGDIRECTION flingdirection;//翻页方向

    private GestureDetector gestureDetector;

    /**
     * Compared with MotionEvent x positions in pixels and fling velocity in pixels per second.
     */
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
        // Must run before setContentView; Android rejects window features requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_guide_interface_view);
        btnSkip = (Button) findViewById(R.id.btn_skip);
        btnSkip.setOnClickListener(this);
        views = new ArrayList<IntroduceBaseVIew>();
        final IntroduceView1 view1 = new IntroduceView1(this, null);
        // The four listeners are the same except for which view they hide.
        view1.setAnimationListener(new IntroduceViewAnimationListener() {
            @Override
            public void startAnimationEnd() {

            }

            @Override
            public void finishAnimationEnd() {
                // Worked case: at index 1 after a left fling, view2 hides itself, currentIndex
                // becomes 2, view3 is shown and animated in, and the third dot is selected.
                view1.setVisibility(View.GONE);
                IntroduceBaseVIew view;
                if(flingdirection==FLINGDIRECTION.Left){
                    currentIndex++;
                    view=views.get(currentIndex);
                    view.setVisibility(View.VISIBLE);
                    view.startAnimations();
                }else{
                    currentIndex--;
                    view=views.get(currentIndex);
                    view.setVisibility(View.VISIBLE);
                    view.startAnimations();
                }
                setCurDot(currentIndex);
            }
        });
        final IntroduceView2 view2 = new IntroduceView2(this, null);
        view2.setAnimationListener(new IntroduceViewAnimationListener() {
            @Override
            public void startAnimationEnd() {

            }

            @Override
            public void finishAnimationEnd() {
                view2.setVisibility(View.GONE);
                IntroduceBaseVIew view;
                if(flingdirection==FLINGDIRECTION.Left){
                    currentIndex++;
                    view=views.get(currentIndex);
                    view.setVisibility(View.VISIBLE);
                    view.startAnimations();
                }else{
                    currentIndex--;
                    view=views.get(currentIndex);
                    view.setVisibility(View.VISIBLE);
                    view.startAnimations();
                }
                setCurDot(currentIndex);
            }
        });
        final IntroduceView3 view3 = new IntroduceView3(this, null);
        view3.setAnimationListener(new IntroduceViewAnimationListener() {
            @Override
            public void startAnimationEnd() {

            }

            @Override
            public void finishAnimationEnd() {
                view3.setVisibility(View.GONE);
                IntroduceBaseVIew view;
                if(flingdirection==FLINGDIRECTION.Left){
                    currentIndex++;
                    view=views.get(currentIndex);
                    view.setVisibility(View.VISIBLE);
                    view.startAnimations();
                }else{
                    currentIndex--;
                    view=views.get(currentIndex);
                    view.setVisibility(View.VISIBLE);
                    view.startAnimations();
                }
                setCurDot(currentIndex);
            }
        });
        final IntroduceView4 view4 = new IntroduceView4(this, null);
        // Only the last view gets a go handler; its id introduce4_go is handled in onClick.
        view4.goImageView.setOnClickListener(this);
        view4.setAnimationListener(new IntroduceViewAnimationListener() {
            @Override
            public void startAnimationEnd() {

            }

            @Override
            public void finishAnimationEnd() {
                view4.setVisibility(View.GONE);
                IntroduceBaseVIew view;
                if(flingdirection==FLINGDIRECTION.Left){
                    currentIndex++;
                    view=views.get(currentIndex);
                    view.setVisibility(View.VISIBLE);
                    view.startAnimations();
                }else{
                    currentIndex--;
                    view=views.get(currentIndex);
                    view.setVisibility(View.VISIBLE);
                    view.startAnimations();
                }
                setCurDot(currentIndex);
            }
        });
        views.add(view1);
        views.add(view2);
        views.add(view3);
        views.add(view4);
        viewContenter = (FrameLayout) findViewById(R.id.viewcontenter);
        // Each page is added to the frame and hidden, so after this loop only the first page is
        // made visible.
        for(IntroduceBaseVIew baseView:views){
            viewContenter.addView(baseView);
            baseView.setVisibility(View.GONE);
        }
        views.get(0).setVisibility(View.VISIBLE);
        initDots();

        // The first page animates in at start without needing a fling.
        IntroduceBaseVIew viewAnimation=views.get(0);
        viewAnimation.startAnimations();
    }

    /**
     * 创建导航灯
     */
    private void initDots() {
        // Dots are the first views.size() children of this layout, so it must hold at least four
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
        // Resets the index so the selected dot and the visible page both start at page 0.
        currentIndex = 0;
        dots[currentIndex].setEnabled(false);//设为选中状态
    }

    /**
     * 更新当前页对应的导航点
     */
    private void setCurDot(int positon) {
        // Out-of-range positions are ignored, leaving dots and the skip button unchanged.
        if (positon < 0 || positon > views.size() - 1) {
            return;
        }

        // Every dot is reset first so that exactly one stays selected after the next line.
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
            case R.id.introduce4_go:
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
        // Touches not consumed by child views reach here and go to the detector, whose onFling
        // drives paging.
        return gestureDetector.onTouchEvent(event);
    }

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A left fling means the finger moved right to left by more than 120 px at over 200
            // px/s; for example x from 500 to 300 is 200 px and qualifies.
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // On the last page a left fling does nothing, so the callback never steps past the
                // end of the list.
                if(currentIndex<views.size()-1) {
                    IntroduceBaseVIew view = views.get(currentIndex);
                    // This only starts the outgoing animation; the index moves in that view's
                    // finishAnimationEnd callback.
                    view.disappearAnimations();
                    flingdirection=FLINGDIRECTION.Left;
                }

            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // On the first page a right fling is ignored, keeping the index from going below
                // zero.
                if(currentIndex==0){
                    return false;
                }
                IntroduceBaseVIew view = views.get(currentIndex);
                view.disappearAnimations();
                flingdirection=FLINGDIRECTION.Right;
            }
            // Both paths return false, so the fling is never reported as handled.
            return false;
        }
    }
}
