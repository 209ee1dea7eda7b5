/*
 * Helps make photos upright and smaller. The EXIF angle of a file can be passed to rotateImage,
 * and the result can then be scaled down to a maximum width.
 */
package com.tordarex.muyi.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class ImageUtils {

    /**
     * Rotation recorded in the file's EXIF orientation: 90, 180, 270 or 0.
     */
    public static int getImageDegrees(String path) {
        try {
            // A file with no orientation tag counts as ORIENTATION_NORMAL. Flipped and transposed
            // orientations also give 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // A file that cannot be read reports 0, so callers rotate nothing.
            e.printStackTrace();
            return 0;
        }
    }

    public static Bitmap rotateImage(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // For 90 or 270 degrees the result's width and height swap. filter set to true smooths the
        // resampled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Scales down to maxWidth keeping the aspect ratio. A null or non-positive maxWidth, or one
     * not below the bitmap's width, leaves it unchanged.
     */
    public static Bitmap resizeToMaxWidth(Bitmap bitmap, Integer maxWidth) {
        if (maxWidth == null || maxWidth <= 0 || maxWidth >= bitmap.getWidth()) {
            return bitmap;
        }
        // Computes in float before rounding. For example, 4000x3000 with maxWidth 1000 gives
        // height round(3000*1000/4000) = 750.
        int height = Math.round((float) bitmap.getHeight() * maxWidth / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
    }
}
