package com.anthonycr.grant;

/** The app's permission callback: onGranted(requestCode) when all are granted, onDenied(requestCode, permission) on the first denial. */
public interface PermissionCallback {
    void onGranted(int requestCode);

    void onDenied(int requestCode, String deniedPermission);
}
