// Stand-in for an unidentified recorder pre-check: camera and microphone permissions.
package com.recorder.check;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class RecordCheck {
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    public static boolean isReady(Activity activity) {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public static void handleNotReady(Activity activity) {
        ActivityCompat.requestPermissions(activity, PERMISSIONS, 0);
    }
}
