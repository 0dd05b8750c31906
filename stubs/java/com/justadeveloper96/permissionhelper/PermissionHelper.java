/*
 * If every permission is already held, onPermissionGranted fires at once without a request.
 * Otherwise the stub's own onRequestPermissionsResult routes any single refusal straight to
 * onPermissionRejectedManyTimes with just the refused names, and onDestroy drops the Activity and
 * listener.
 */
package com.justadeveloper96.permissionhelper;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the PermissionHelper library (not served by any registry): asks the Activity for
 * the permissions it lacks and reports the answer to the listener.
 */
public class PermissionHelper {

    public interface PermissionsListener {
        void onPermissionGranted(int requestCode);

        void onPermissionRejectedManyTimes(List<String> rejectedPerms, int requestCode);
    }

    private Activity activity;
    private PermissionsListener listener;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public PermissionHelper setListener(PermissionsListener listener) {
        this.listener = listener;
        return this;
    }

    public void requestPermission(String[] permissions, int requestCode) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        if (missing.isEmpty())
            listener.onPermissionGranted(requestCode);
        else
            activity.requestPermissions(missing.toArray(new String[0]), requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (listener == null)
            return;
        List<String> rejected = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                rejected.add(permissions[i]);
        }
        if (rejected.isEmpty())
            listener.onPermissionGranted(requestCode);
        else
            listener.onPermissionRejectedManyTimes(rejected, requestCode);
    }

    public void onDestroy() {
        activity = null;
        listener = null;
    }
}
