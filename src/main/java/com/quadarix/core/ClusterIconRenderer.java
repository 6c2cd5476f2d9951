/*
 * Draws a red circular badge showing a count, capped at 99, and overlays it on the top-right
 * corner of a marker image on an enlarged canvas. Badges are reused through a static cache keyed
 * by count, then height, then width, which holds weak references. On a miss, the method paints the
 * badge, shrinks its text until it fits, and stores it. scaledSize gives the 70% size used both
 * for the badge and for how much the canvas grows.
 */
package com.quadarix.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * The clusterIconRenderer/Creator
 */
class ClusterIconRenderer {
    /**
     * Weak references let unused badges be reclaimed while the map entries stay, and a cleared
     * reference counts as a miss.
     */
    private static final HashMap<Integer, SparseArray<SparseArray<WeakReference<Bitmap>>>> badgeCache = new HashMap<>();
    /**
     * Counts the badges stored since the last reset and is checked against 20 before each insert.
     */
    private static int cachedCount;

    /**
     * Creates a bitmap with a badge in the corner of the image.
     *
     */
    static Bitmap createBadgedIcon(Bitmap baseImage, int count) {
        count = (count > 99)? 99: count; // Cap the displayed count at 99

        final MPIconSize badgeSize = scaledSize(baseImage.getWidth(),baseImage.getHeight());
        // Two-digit counts start with smaller text (10 against 15, before display scaling) so they
        // fit the same circle.
        final int textSize = DisplayScale.scaleDimension(count > 9 ? 10 : 15);

        final int width = badgeSize.getWidth();
        final int height = badgeSize.getHeight();
        SparseArray<SparseArray<WeakReference<Bitmap>>> widthArray;
        SparseArray<WeakReference<Bitmap>> heightArray;
        // A hit needs all three levels present and the weak reference not yet cleared; otherwise
        // badge stays null and is redrawn.
        Bitmap badge = (widthArray = badgeCache.get(count)) != null &&
                (heightArray = widthArray.get(height)) != null &&
                heightArray.get(width) != null && heightArray.get(width).get() != null ?
                heightArray.get(width).get() : null;

        if (badge  == null) {
            final String countText = Integer.toString(count);
            Paint paint = new Paint();

            paint.setColor(Color.RED);

            final int w2 = width >> 1;
            final int r = w2;
            badge = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(badge);

            // Centre and radius both come from the width, so a 70x56 badge gets radius 35 centred
            // at (35,35).
            c.drawCircle(w2, w2, r, paint);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            c.drawCircle(w2, w2, r - 1, paint);

            int textHeight;
            int textWidth;
            int textSizeSet = textSize;

            // Determine Text size....
            TextPaint newTp = new TextPaint();
            newTp.setTextSize(textSizeSet);
            newTp.setColor(Color.WHITE);

            Rect bounds = new Rect();
            newTp.getTextBounds(countText, 0, countText.length(), bounds);
            textHeight = bounds.height();
            textWidth = bounds.width();

            // Each pass measures at the current size and then decrements, so the paint used for
            // drawing is always the last one measured and its bounds match. The loop stops once
            // the text height is below the radius or the size reaches 1.
            while(textHeight >= r && textSizeSet != 1){
                newTp = new TextPaint();
                newTp.setTextSize(textSizeSet);
                newTp.setColor(Color.WHITE);

                bounds = new Rect();
                newTp.getTextBounds(countText, 0, countText.length(), bounds);
                textHeight = bounds.height();
                textWidth = bounds.width();
                textSizeSet--;
            }
            // For a 70-pixel badge and 20-pixel-wide text, x is 25, and the baseline sits half the
            // text height below the centre.
            c.drawText(countText, (width - textWidth) >> 1, (height + textHeight) >> 1, newTp);

            // With 21 or more entries stored, the whole cache is dropped, so it restarts holding
            // only this badge.
            if (cachedCount > 20) {
                badgeCache.clear();
                cachedCount = 0;
            }
            if (ClusterIconRenderer.badgeCache.get(count) == null) {
                widthArray = new SparseArray<>();
                ClusterIconRenderer.badgeCache.put(count, widthArray);
            }
            widthArray = ClusterIconRenderer.badgeCache.get(count);
            if (widthArray != null && widthArray.get(height) == null) {
                heightArray = new SparseArray<>();
                widthArray.put(height, heightArray);
            }
            WeakReference<Bitmap> badgeRef = new WeakReference<>(badge);
            heightArray = widthArray != null ? widthArray.get(height) : null;
            if (heightArray != null) {
                if (heightArray.get(width) == null) {
                    heightArray.put(width, badgeRef);
                    ++cachedCount;
                }
            }
        }

        final int iw = baseImage.getWidth();
        final int ih = baseImage.getHeight();
        final MPIconSize baseIconSize = scaledSize(iw,ih);
        // A 100x80 image gives a 70x56 badge and a 135x108 canvas, with the badge drawn at (65,0).
        final MPIconSize size = new MPIconSize(iw + (baseIconSize.getWidth() >> 1), ih + (baseIconSize.getHeight() >> 1));

        final Bitmap offsetImage = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(offsetImage);
        c.drawBitmap(baseImage, 0, 0, new Paint());
        c.drawBitmap(badge, offsetImage.getWidth() - badgeSize.getWidth(), 0, new Paint());
        return offsetImage;
    }

    private static MPIconSize scaledSize(final int w, final int h) {
        // Fractions are truncated, so a width of 101 gives 70.
        final float ww = w*.70f;
        final float hh = h*.70f;

        return new MPIconSize((int)ww,(int)hh);
    }
}
