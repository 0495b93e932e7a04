/*
 * The dialog kinds a ShowDialogEvent can name; there is only UPGRADE_DIALOG.
 */
package cn.obbetor.android.client.ui.event;

public enum DialogType {
    UPGRADE_DIALOG
}
