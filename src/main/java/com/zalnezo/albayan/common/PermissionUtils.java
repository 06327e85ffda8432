/*
 * Checks and requests Android runtime permissions for one Activity at a time. The has methods
 * compare ContextCompat.checkSelfPermission with PERMISSION_GRANTED. Each request method first
 * calls ActivityCompat.shouldShowRequestPermissionRationale. If that returns true, the method only
 * shows a long Toast and makes no request, so the caller must ask again later. If it returns
 * false, the method calls requestPermissions with a fixed request code, and the outcome reaches
 * the Activity's onRequestPermissionsResult with that code.
 */
package com.zalnezo.albayan.common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

public class PermissionUtils {

    public static boolean hasCameraPermission(Activity act) {
        int permissionCheck = ContextCompat.checkSelfPermission(act,
                Manifest.permission.CAMERA);
        // Any denied state returns false.
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasAccountsPermission(Activity act) {
        int permissionCheck = ContextCompat.checkSelfPermission(act,
                Manifest.permission.GET_ACCOUNTS);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermission(Activity act) {
        int permissionCheck = ContextCompat.checkSelfPermission(act,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestAccountsPermission(Activity act) {
        // The rationale flag is false on the very first request and after the user has chosen not
        // to be asked again, so both cases go to requestPermissions; in the second case the system
        // reports a denial without showing a dialog. Accounts use request code 103.
        if (ActivityCompat.shouldShowRequestPermissionRationale(act,
                Manifest.permission.GET_ACCOUNTS)) {
            Toast.makeText(act, "Permission is needed to access contacts. Please allow us access contacts",
                    Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(act,
                    new String[]{Manifest.permission.GET_ACCOUNTS},
                    103);
        }
    }

    /**
     * Location uses request code 101 and asks only for fine location.
     */
    public static void requestLocationPermission(Activity act) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(act,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            Toast.makeText(act, "Permission is needed to access Location. Please allow in App Settings for additional functionality.",
                    Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(act,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    101);
        }
    }

    /**
     * Storage read access uses request code 105.
     */
    public static void requestStoragePermission(Activity act) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(act,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Toast.makeText(act, "External Storage permission needed to open gallery. Please allow in App Settings " +
                    "for additional functionality.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(act,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    105);
        }
    }

    /**
     * Camera and external write access are requested together under code 0, so the result arrays
     * hold two entries in that order; only the camera permission decides whether the Toast is
     * shown.
     */
    public static void requestCameraPermission(Activity act) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(act,
                Manifest.permission.CAMERA)) {
            Toast.makeText(act, "Camera permission needed. Please allow in App Settings for additional functionality.",
                    Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(act,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0);
        }
    }

    /**
     * Phone calling uses request code 105.
     */
    public static void requestCallPermission(Activity act) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(act,
                Manifest.permission.CALL_PHONE)) {
            Toast.makeText(act, "Camera permission needed. Please allow in App Settings for additional functionality.",
                    Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(act,
                    new String[]{Manifest.permission.CALL_PHONE},
                    105);
        }
    }
}
