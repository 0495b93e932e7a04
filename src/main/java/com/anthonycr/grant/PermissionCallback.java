package com.anthonycr.grant;

/** The app's permission callback: a(requestCode) when all are granted, a(requestCode, permission) on the first denial. */
public interface PermissionCallback {
    void a(int requestCode);

    void a(int requestCode, String deniedPermission);
}
