package cn.obbetor.android.client.tracking;

/** What happened to a tracked ad. */
public enum AdTrackAction {
    Show,
    Click,
    Share,
    Webpage
}
