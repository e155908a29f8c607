package com.fenvolin.lib.wdpermission.vdcommon;

/**
 * Stand-in for the base framework's default permission listener (not served by any registry):
 * callers override what they need; both callbacks do nothing by default.
 */
public class VDCommonPDefaultListener {
    public void onPermissionGranted() {
    }

    public void onPermissionDenied(String[] permissions) {
    }
}
