package com.fenvolin.lib.wdpermission;

import android.content.pm.PackageManager;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.fenvolin.lib.wdpermission.vdcommon.VDCommonPDefaultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the base framework's runtime-permission helper (not served by any registry): checks
 * the permissions with the platform and reports granted or denied. It shows no runtime prompt of
 * its own; permissions are granted on the device (or by the test).
 */
public class WDPermission {
    private final FragmentActivity activity;

    public WDPermission(FragmentActivity activity) {
        this.activity = activity;
    }

    public void request(VDCommonPDefaultListener listener, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
        } else {
            Log.w("WDPermission", "not granted: " + denied);
            listener.onPermissionDenied(denied.toArray(new String[0]));
        }
    }
}
