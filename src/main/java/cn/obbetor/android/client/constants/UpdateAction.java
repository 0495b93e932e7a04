package cn.obbetor.android.client.constants;

/** What an order-fee update (from the fee panel) changes. */
public enum UpdateAction {
    UpdateCoupon,
    UpdateNoCoupon,
    UpdateEcoin,
    UpdateTip,
    UpdateFeeDoubt
}
