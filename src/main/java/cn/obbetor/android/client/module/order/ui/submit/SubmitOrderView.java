/*
 * Declares the contract between a submit-order screen and whatever drives it, on top of MvpView.
 * Most methods push state into the UI: loading, errors, prices, estimates, countdowns, order
 * details and notice items. isValid, isPaying and getSelectedIndex let the caller read state back.
 * No behaviour lives here, so what each call means, and any order the calls need, rests with the
 * implementing view.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.text.SpannableString;
import android.widget.LinearLayout;

import cn.obbetor.android.client.order.model.PayInfo;
import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.model.beans.homeViews.UiView;
import cn.obbetor.android.client.module.mvp.MvpView;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.order.response.NoticeBundle;

public interface SubmitOrderView extends MvpView {


    void setLoading(boolean show);

    void showError(String err);

    void showHint(String hint);

    void stopPriceTimer();

    void refreshPrice();

    void showToast(String toast);

    void showTitle(String title);

    void setCarCount(int carCount);

    void showProgress(int percentage);

    void showBanner(UiView banner);

    void hideLoading();

    void showEstimate(String defaultText, EstimateCost estimateCost);

    void showEstimateDetail(String titleText, EstimateCost estimateCost);

    void showCountdown(int countDown);

    void showMessage(String message);

    void showTip(SpannableString spannableString);

    /**
     * Receives the contact name and phone, the PayInfo, a progress count and the progressColor and
     * budgetColor ints in a single call.
     */
    void showOrder(String contactPhone, PayInfo payInfo, int countProgress, int progressColor, int budgetColor, String contactName, String time);

    void showConfig(SubmitOrderConfig.SubmitOrderConfigItem item);

    /**
     * addItem and addItemWithLabel both take a NoticeBundle plus an int colour; the second also
     * takes a market string.
     */
    void addItem(NoticeBundle data, int priceColor);

    void addItemWithLabel(NoticeBundle data, String market, int color);
    void addPanel(LinearLayout layout);

    void closePage();

    void setSubmitEnabled(boolean enabled);

    void setEstimateVisible(boolean visible);

    void showWarning(String warning);

    void dismissDialog2();

    void clearInput();

    boolean isValid();

    boolean isPaying();

    int getSelectedIndex();

    void setEnabled(boolean enabled);

    void updateView();

    void dismissDialog();

    void reset();

}
