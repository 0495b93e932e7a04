package com.velleria.zebra.trade.common.widget.launch;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.velleria.zebra.trade.common.util.ToastUtil2;

public class CameraLaunchHelper {
    // Called right after asking for the camera: tells the user when no camera app can take the request.
    public static void onCameraLaunched(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            ToastUtil2.show(activity, "未找到可用的相机");
        }
    }
}
