/*
 * Converts drawables into sized bitmaps and resizes existing ones. loadResourceBitmap resolves a
 * resource through the context from QuadaRix and passes it to drawableToBitmap, which tints it,
 * chooses the output size and draws it onto a new ARGB_8888 bitmap.
 */
package com.quadarix.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Helper class to do Bitmap related tasks
 */
final class BitmapHelper {

    static Bitmap loadResourceBitmap(final int resId, final int color, final int w, final int h, final boolean ignoredFlag, final boolean keepAspectRatio) {

        // Without a context no resource can be resolved, so the caller gets null.
        Context context = QuadaRix.getContextOrNull();
        if (context == null) {
            return null;
        }

        Resources resources = context.getResources();

        Drawable drawable;

        // mutate gives this drawable its own state, so the tint applied later does not change
        // other drawables loaded from the same resource.
        drawable = ResourcesCompat.getDrawable(resources, resId, context.getTheme()).mutate();

        // the fifth flag is not used; the last one decides the aspect ratio handling
        return drawableToBitmap(drawable, color, w, h, keepAspectRatio);
    }

    static Bitmap scaleBitmap(Bitmap bm, int width, int height, final int fitInWidth, final int fitInHeight, final boolean keepAspectRatio) {

        final int DELTA = 2;
        int dw = (fitInWidth - width);
        int dh = (fitInHeight - height);

        // Sizes within two pixels count as a match and the input bitmap is returned unchanged:
        // 100x100 against a 101x99 box gives dw 1 and dh -1, so nothing is scaled.
        boolean boundsMismatch = ((dw > DELTA) || (dw < -DELTA) || (dh > DELTA) || (dh < -DELTA));

        if (boundsMismatch && ((fitInWidth != width) || (fitInHeight != height))) {
            int scaledWidth = fitInWidth;
            int scaledHeight = fitInHeight;

            // The side with the smaller half-gap keeps the box size and the other follows the
            // ratio: 200x100 in a 100x100 box gives dw -100 and dh 0, so width stays 100 and
            // height becomes 100/200*100 = 50.
            if (keepAspectRatio && (dw >> 1) != (dh >> 1)) {
                if((dw >> 1) < (dh >> 1)) {
                    scaledHeight = (int)(((height) / (width * 1f)) * scaledWidth);
                } else {
                    scaledWidth = (int)(((width) / (height * 1f)) * scaledHeight);
                }
            }

            bm = Bitmap.createScaledBitmap(bm, scaledWidth, scaledHeight, true);
        }

        return bm;
    }

    static Bitmap drawableToBitmap(final Drawable drawable, final int tintColor, final int fitInWidth, final int fitInHeight, final boolean keepAspectRatio) {
        Bitmap bitmap;

        if (drawable != null) {

            if (tintColor != 0) {
                DrawableCompat.setTint(drawable, tintColor);
            }

            int scaleToWidth = fitInWidth;
            int scaleToHeight = fitInHeight;

            if (keepAspectRatio) {
                int b = drawable.getIntrinsicWidth();
                int h = drawable.getIntrinsicHeight();

                // Same rule on the intrinsic size: 50x25 in a 100x100 box gives half-gaps 25 and
                // 37, so width stays 100 and height becomes 25/50*100 = 50.
                if (((fitInWidth - b) >> 1) < ((fitInHeight - h) >> 1)) {
                    scaleToHeight = (int)(((h) / (b * 1f)) * scaleToWidth);
                } else {
                    scaleToWidth = (int)(((b) / (h * 1f)) * scaleToHeight);
                }
            }

            bitmap = Bitmap.createBitmap(scaleToWidth, scaleToHeight, Bitmap.Config.ARGB_8888);

            final Canvas canvas = new Canvas(bitmap);

            // Bounds cover the whole bitmap, so the drawable is stretched to the chosen size.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }

        return null;
    }
}
