/*
 * DialogQueue sorts by ordinal, so the order of these constants decides which dialog shows first.
 */
package cn.obbetor.android.client.ui.dialog;

/** Home screen dialogs, highest priority first. */
public enum DialogPriority {
    UPGRADE_DIALOG,
    CURRENT_ORDER,
    CANCEL_UNPAYMENT_DIALOG,
    OPEN_GPS_DIALOG,
    AUDIO_AUTH_DIALOG,
    SAFE_GUIDE,
    SHOW_GUIDE_DIALOG,
    ARRIVAL_PAGE,
    GROUND_PAGE,
    PUSH_AND_PACKET,
    AD_PICS_ACTIVITY
}
