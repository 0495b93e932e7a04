package cn.obbetor.android.client.tracking;

/** Kinds of tracked ads outside the positioned ad slots. */
public enum AdTrackType {
    OrderAd,
    EBanner
}
