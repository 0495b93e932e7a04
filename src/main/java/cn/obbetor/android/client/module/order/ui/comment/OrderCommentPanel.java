/*
 * Shows the rating area for a finished order, inflated from a ViewStub. It offers a two-choice
 * question with a good and a bad face, a five-star rating, or an expired notice. bindData stores
 * the order, the star-comment info and the question options in fields, then decides which layers
 * are visible. onViewCreated must run first, because bindData and the click handlers use the views
 * it looks up. A face tap sends the chosen option through ServiceApi.submitQuestion; star taps and
 * the "go star comment" text open a StarCommentDialog, whose listener writes the chosen level back
 * into the shared commentInfo and locks the stars.
 */
package cn.obbetor.android.client.module.order.ui.comment;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.ServiceApi;
import cn.obbetor.android.client.order.response.OrderDetailResponse;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.core.event.EvaluateSuccessEvent;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.model.CommentOptions;
import cn.obbetor.android.client.daijia.NormalCommentInfo;
import cn.obbetor.android.client.module.order.ui.current.view.OrderFeeView;
import cn.obbetor.android.client.ui.view.BaseStubView;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.ImageLoader;

import java.util.List;

public class OrderCommentPanel extends BaseStubView implements View.OnClickListener {
    // 包含表情图标的层
    private ConstraintLayout titleContainer;
    private LinearLayout faceLayout;
    private ConstraintLayout hasCommentContainer;

    private ConstraintLayout goodContainer, badContainer;
    private ImageView smileIcon, cryIcon, hasCommentedIcon;
    private TextView titleText, goStarCommentText;
    private TextView goodText, badText, hasCommentedText;

    private TextView overtimeText;

    // 包含评价星级的层
    private LinearLayout starsLayout;
    private ImageView star1, star2, star3, star4, star5;
    /**
     * Index i-1 holds the star for level i (level1..level5); updateStars relies on this order.
     */
    private ImageView[] stars;

    /**
     * These three fields are set by bindData and read by the click handlers and the star listener;
     * bindData can null commentOptions or commentInfo when commenting is disabled, which makes the
     * matching click branches return early.
     */
    private OrderDetailResponse orderInfo;
    private NormalCommentInfo commentInfo;
    private CommentOptions commentOptions;

    public OrderCommentPanel(ViewStub viewStub, Context context) {
        super(viewStub, context);
    }

    /**
     * Repaints the stars from the stored level and locks them once isComment is set, so a rated
     * order cannot be re-rated by tapping stars.
     */
    public void refreshStars(){
        updateStars(commentInfo.level, commentInfo == null ? false :  commentInfo.isComment);
    }

    @Override
    public void onClick(View v) {
        // Star views have no named case here, so their taps reach the default branch.
        switch (v.getId()) {
            case R.id.id_iv_smile:
            case R.id.id_tv_good:
                // The good option is index 0 and the bad one index 1, so fewer than two options
                // makes a face tap do nothing.
                if (commentOptions == null || commentOptions.getOptions() == null || commentOptions.getOptions().size() < 2) {
                    return;
                }
                if (orderInfo == null) {
                    return;
                }
                // Sends the question id and the value of option 0. On success the faces are
                // swapped for the "already commented" layer showing that option's label and image,
                // and an EvaluateSuccessEvent with the order sid is posted; on error only a toast
                // and a log appear, and the faces stay for another try.
                ServiceApi.submitQuestion(orderInfo.getDaijiaOrderSid(), orderInfo.getOrderTargetAddress(),
                        commentOptions.getId(), commentOptions.getOptions().get(0).value,
                        (response) -> {
                            faceLayout.setVisibility(View.GONE);
                            hasCommentContainer.setVisibility(View.VISIBLE);
                            hasCommentedText.setText(commentOptions.getOptions().get(0).getLabel());
                            ImageLoader.loadImage(getContext(), commentOptions.getOptions().get(0).getImageUrl(), hasCommentedIcon);
                            AppGlobals.adEventBus.post(new EvaluateSuccessEvent(orderInfo.getDaijiaOrderSid()));
                        }, (error) -> {
                            Toast.makeText(getContext(), "评价失败", Toast.LENGTH_SHORT).show();
                            Logger.w("订单流", "提问式评价失败:"+ error, new Object[0]);
                        });
                break;
            case R.id.id_iv_cry:
            case R.id.id_tv_bad:
                if (commentOptions == null || commentOptions.getOptions() == null || commentOptions.getOptions().size() < 2) {
                    return;
                }
                if (orderInfo == null) {
                    return;
                }
                // Same flow as the good branch, but with option index 1.
                ServiceApi.submitQuestion(orderInfo.getDaijiaOrderSid(), orderInfo.getOrderTargetAddress(),
                        commentOptions.getId(), commentOptions.getOptions().get(1).value,
                        (response) -> {
                            faceLayout.setVisibility(View.GONE);
                            hasCommentContainer.setVisibility(View.VISIBLE);
                            hasCommentedText.setText(commentOptions.getOptions().get(1).getLabel());
                            ImageLoader.loadImage(getContext(), commentOptions.getOptions().get(1).getImageUrl(), hasCommentedIcon);
                            AppGlobals.adEventBus.post(new EvaluateSuccessEvent(orderInfo.getDaijiaOrderSid()));
                        }, (error) -> {
                            Toast.makeText(getContext(), "评价失败", Toast.LENGTH_SHORT).show();
                            Logger.w("订单流", "提问式评价失败:"+ error, new Object[0]);
                        });
                break;
            case R.id.id_tv_go_star_comment:
                if (commentInfo == null || orderInfo == null) {
                    return;
                }
                // Passes the stored level and isComment, so the dialog can show an existing rating
                // instead of asking for a new one.
                if (starCommentDialog != null) {
                    starCommentDialog.create(orderInfo.getDaijiaOrderSid(), orderInfo.getOrderTargetAddress(),
                            commentInfo.level, commentInfo.isComment, commentInfo.getCommentLabel(),
                            commentInfo.getCommentedLabel()).show();
                }
                break;
            default:
                // 点击星星，tag 中存放星级
                Integer level = AppUtil.parseInt((String) v.getTag());
                if (orderInfo == null) {
                    return;
                }
                if (commentInfo == null) {
                    return;
                }
                // The dialog opens only while no star comment exists; once rated, star taps do
                // nothing here, and updateStars has also disabled the stars.
                if (!commentInfo.isComment) {
                    starCommentDialog.create(orderInfo.getDaijiaOrderSid(), orderInfo.getOrderTargetAddress(),
                            level, commentInfo.isComment, commentInfo.getCommentLabel(),
                            commentInfo.getCommentedLabel()).show();
                }
                break;
        }
    }

    /**
     * 初始化订单评价布局
     * Init order comment.
     */
    @Override
    public void onViewCreated(View v) {
        // Only goStarCommentText and the stars get click listeners here; the face icons and labels
        // get theirs in bindData, and only when two options exist.
        titleContainer = v.findViewById(R.id.id_cl_comment_title_container);
        faceLayout = v.findViewById(R.id.id_ll_comment_face);
        hasCommentContainer = v.findViewById(R.id.id_cl_hascomment_container);
        goodContainer = v.findViewById(R.id.id_cl_good);
        badContainer = v.findViewById(R.id.id_cl_bad);
        titleText = v.findViewById(R.id.id_tv_comment_title);
        goStarCommentText = v.findViewById(R.id.id_tv_go_star_comment);
        goStarCommentText.setOnClickListener(this);
        goodText = v.findViewById(R.id.id_tv_good);
        badText = v.findViewById(R.id.id_tv_bad);
        smileIcon = v.findViewById(R.id.id_iv_smile);
        cryIcon = v.findViewById(R.id.id_iv_cry);
        hasCommentedText = v.findViewById(R.id.id_tv_hascommented);
        hasCommentedIcon = v.findViewById(R.id.id_iv_hascommented);
        overtimeText = v.findViewById(R.id.id_tv_overtime);
        starsLayout = v.findViewById(R.id.id_ll_comment_stars);
        bindStars(v);
    }

    @Override
    public int getLayoutId() {
        // Uses the layout resource declared on the stub itself.
        return getViewStub().getLayoutResource();
    }

    /** 绑定星级评价布局 */
    public void bindStars(View v) {
        star1 = v.findViewById(R.id.level1);
        star1.setOnClickListener(this);
        star2 = v.findViewById(R.id.level2);
        star2.setOnClickListener(this);
        star3 = v.findViewById(R.id.level3);
        star3.setOnClickListener(this);
        star4 = v.findViewById(R.id.level4);
        star4.setOnClickListener(this);
        star5 = v.findViewById(R.id.level5);
        star5.setOnClickListener(this);
        stars = new ImageView[]{star1, star2, star3, star4, star5};
        // The dialog and its listener are made once per inflation. On selection the listener locks
        // the stars at the chosen level, switches the text to "view comment", and records the
        // level in commentInfo, so later refreshStars calls and dialog openings show the saved
        // rating.
        starCommentDialog = new StarCommentDialog(getContext());
        starListener = new StarCommentDialog.StarListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onStarSelected(int level) {
                updateStars(level, true);
                goStarCommentText.setText("查看评价 >");
                if (commentInfo != null) {
                    commentInfo.isComment = true;
                    commentInfo.level = level;
                }
            }
        };
        starCommentDialog.setListener(starListener);
    }

    /**
     * 给评价控件绑定数据
     */
    public void bindData(OrderDetailResponse resp, OrderFeeView.FeeViewListener feeViewListener) {
        orderInfo = resp;
        commentInfo = resp.getOrderCommentInfo();
        commentOptions = resp.getAskCommentInfo();

        // With no star info and no question the panel hides and the fee view is told to hide. This
        // happens only when a listener is given; with a null listener the method goes on and shows
        // the panel.
        if (commentInfo == null && commentOptions == null && null != feeViewListener) {
            setVisibility(View.GONE);
            feeViewListener.onHideFee();
            return;
        }
        setVisibility(View.VISIBLE);
        if (null != feeViewListener) {
            feeViewListener.onShowFee();
        }

        // 无法评价显示订单过期
        if (!resp.isCommentEnabled() && (commentOptions == null || !commentOptions.enabled)) {
            commentOptions = null;
            faceLayout.setVisibility(View.GONE);
            hasCommentContainer.setVisibility(View.GONE);
        }

        // An existing star rating survives expiry here, so it can still be viewed; an unrated one
        // is dropped.
        if (!resp.isCommentEnabled() && (commentInfo == null || !commentInfo.isComment)) {
            commentInfo = null;
            goStarCommentText.setVisibility(View.GONE);
        }

        // When both kinds were dropped, only the expired notice stays visible.
        if (!resp.isCommentEnabled() && commentOptions == null && commentInfo == null) {
            overtimeText.setVisibility(View.VISIBLE);
            goStarCommentText.setVisibility(View.GONE);
            starsLayout.setVisibility(View.GONE);
            faceLayout.setVisibility(View.GONE);
            hasCommentContainer.setVisibility(View.GONE);
            return;
        }

        // 有星级评价信息，且提问式评价选项不足时，显示星级评价
        boolean needType = false;
        // Stars are needed when star info exists and the question cannot be shown. A single-option
        // question needs at least 1 option, a two-choice question at least 2. For example, a
        // two-choice question with one option gives needType = true. It is computed after the
        // expiry gates, so a dropped question also falls back to stars.
        if (commentInfo != null && (commentOptions == null || (commentOptions.isSingleOption()
                ? (commentOptions.getOptions() == null || commentOptions.getOptions().size() < 1)
                : (commentOptions.getOptions() == null || commentOptions.getOptions().size() < 2)))) {
            needType = true;
        }

        if (commentOptions != null) {
            titleText.setText(commentOptions.getTitle());
            if (commentInfo != null) {
                goStarCommentText.setVisibility(View.VISIBLE);
                if (commentInfo.isComment) {
                    goStarCommentText.setText("查看评价 >");
                } else {
                    goStarCommentText.setText(BaseApplication.getGlobalContext().getResources().getString(R.string.goto_star_comment));
                }
            }
            // 已选择单项评价
            if (commentOptions.isSingleOption()) {
                starsLayout.setVisibility(View.GONE);
                faceLayout.setVisibility(View.GONE);
                hasCommentContainer.setVisibility(View.VISIBLE);
                if (commentOptions.getOptions() != null && commentOptions.getOptions().size() >= 1) {
                    CommentOptions.Question.Option option = commentOptions.getOptions().get(0);
                    if (null != option) {
                        hasCommentedText.setText(option.getLabel());
                        ImageLoader.loadImage(getContext(), option.getImageUrl(), hasCommentedIcon);
                    }
                }
            } else {
                // Each face gets its label, image and click listeners only when its option entry
                // is non-null.
                faceLayout.setVisibility(View.VISIBLE);
                starsLayout.setVisibility(View.GONE);
                hasCommentContainer.setVisibility(View.GONE);
                if (commentOptions.getOptions() != null && commentOptions.getOptions().size() >= 2) {
                    List<CommentOptions.Question.Option> options = commentOptions.getOptions();
                    CommentOptions.Question.Option goodOption = options.get(0);
                    if (goodOption != null) {
                        goodText.setText(goodOption.getLabel());
                        ImageLoader.loadImage(getContext(), goodOption.getImageUrl(), smileIcon);
                        smileIcon.setOnClickListener(this);
                        goodText.setOnClickListener(this);
                    }
                    CommentOptions.Question.Option badOption = options.get(1);
                    if (badOption != null) {
                        badText.setText(badOption.getLabel());
                        ImageLoader.loadImage(getContext(), badOption.getImageUrl(), cryIcon);
                        cryIcon.setOnClickListener(this);
                        badText.setOnClickListener(this);
                    }
                }
            }
        } else {
            titleText.setText("您的评价会让司机做的更好");
        }

        // 显示星级评价
        if (needType) {
            starsLayout.setVisibility(View.VISIBLE);
            refreshStars();
            if (commentInfo.isComment) {
                titleText.setText(StarCommentDialog.getLevelText(commentInfo.level));
                goStarCommentText.setVisibility(View.VISIBLE);
                goStarCommentText.setText("查看评价 >");
            } else {
                goStarCommentText.setVisibility(View.GONE);
            }
            faceLayout.setVisibility(View.GONE);
            hasCommentContainer.setVisibility(View.GONE);
        }

    }

    /** 根据评级数据刷新星级评价 */
    public void updateStars(int level, boolean locked) {
        // i runs from 1 to stars.length, and stars up to level get the filled image. For level 3,
        // stars 1-3 are filled and 4-5 are plain; level 0 leaves all plain. locked disables every
        // star.
        for (int i = 1; i <= stars.length; i++) {
            stars[i - 1].setEnabled(!locked);
            if (i <= level) {
                // 根据等级显示
                stars[i - 1].setImageResource(R.drawable.stars_big_pre);
            } else {
                stars[i - 1].setImageResource(R.drawable.stars_big);
            }
        }
    }

    /**
     * Assigned in bindStars, so they are null until onViewCreated has run.
     */
    private StarCommentDialog starCommentDialog;
    private StarCommentDialog.StarListener starListener;
}
