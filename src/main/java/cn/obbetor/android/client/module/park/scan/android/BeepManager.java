package cn.obbetor.android.client.module.park.scan.android;

import android.app.Activity;
import android.media.AudioManager;

/** Lets the volume keys set the scan beep's volume while the scanner is in front. */
public final class BeepManager {

    private final Activity activity;

    public BeepManager(Activity activity) {
        this.activity = activity;
    }

    public synchronized void updatePrefs() {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public synchronized void close() {
        activity.setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }
}
