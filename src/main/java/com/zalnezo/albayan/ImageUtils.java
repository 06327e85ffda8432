/*
 * Stateless static helpers for showing a picked image: a content Uri becomes a file path, an EXIF
 * orientation tag becomes degrees, dp becomes pixels and the shorter side is scaled.
 */
package com.zalnezo.albayan;

import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Helpers for showing a picked image: its file path, its EXIF rotation and its scaled size.
 */
public class ImageUtils {

    /**
     * The file path behind a content Uri, or the Uri's own path when the media store has none.
     */
    public static String getFilePathFromUri(Uri uri, Context context) {
        String path = null;
        // One column is projected, so index 0 is DATA. A null cursor, no row or a null value all
        // leave path null, and the method then falls back to uri.getPath().
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path != null ? path : uri.getPath();
    }

    public static int getRotationInDegrees(int exifOrientation) {
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                // Any other tag, including the mirrored orientations and the undefined one, gives
                // 0.
                return 0;
        }
    }

    public static float dpToPx(float dp, Context context) {
        // The result is not rounded: 16 dp at density 2.0 gives 32.0 pixels.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * The shorter side of a srcWidth by srcHeight image whose longer side is scaled to
     * requiredSize, keeping the aspect ratio.
     */
    public static int calculateScaledSize(int srcWidth, int srcHeight, int requiredSize) {
        // Integer math truncates: 4000 by 3000 at 800 gives 3000*800/4000 = 600. When both sides
        // are 0 the division throws ArithmeticException.
        return Math.min(srcWidth, srcHeight) * requiredSize / Math.max(srcWidth, srcHeight);
    }
}
