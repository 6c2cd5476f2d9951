package com.quadarix.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

/**
 * Handles draw actions for a MarkerIcon class instance.
 *
 */
public final class MPIcon {

    /**
     * EnumMap iterates in MPAlign declaration order, so layers are drawn in that order and later
     * ones paint over earlier ones.
     */
    private final Map<MPAlign, Bitmap> bitmaps = new EnumMap<>(MPAlign.class); // Map of all the layers.
    private final Map<MPAlign, RectF> bounds = new EnumMap<>(MPAlign.class); // Map of bounds to draw the layers.
    private Bitmap cachedBitmap; // The flattened single Bitmap
    private RectF cachedSize; // Origin is (0,0).

    /**
     * A layer without a bitmap is not stored.
     */
    public MPIcon(final MarkerIcon layer) {
        Bitmap bitmap = layer.getBitmap();
        if (bitmap != null) {
            bitmaps.put(layer.getAlign(), bitmap);
        }
    }

    /**
     * Add a layer to the Icon.
     */
    public final void add(final MarkerIcon layer) {
        synchronized (bitmaps) {
            // Check if the icon has changed.
            if (!Objects.equals(bitmaps.get(layer.getAlign()), layer.getBitmap())) {
                if (layer.getBitmap() == null) {
                    bitmaps.remove(layer.getAlign());
                } else {
                    bitmaps.put(layer.getAlign(), layer.getBitmap());
                }
                cachedBitmap = null; // Invalidate the flattened bitmap.
                cachedSize = null; // Invalidate the bitmaps size.
            }
        }
    }

    /**
     * Remove from the Icon.
     */
    public final void remove(final MarkerIcon layer) {
        synchronized (bitmaps) {
            if (bitmaps.remove(layer.getAlign()) != null) {
                cachedBitmap = null; // Invalidate the flattened bitmap.
                cachedSize = null;
            }
        }
    }

    /**
     * Draw the entire icon onto a bitmap.
     * CPU-bound operation.
     */
    public final Bitmap draw() {
        synchronized (bitmaps) {
            // The flattened bitmap is reused until add or remove changes a layer.
            if (cachedBitmap == null) {
                final RectF imageSize = computeSize();
                // The float size is truncated to whole pixels, so a width of 10.5 becomes 10. With no
                // CENTER layer the result is 1x1.
                cachedBitmap = Bitmap.createBitmap((int) imageSize.width(), (int) imageSize.height(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(cachedBitmap);

                for (Map.Entry<MPAlign, Bitmap> layer : bitmaps.entrySet()) {
                    final RectF dst = bounds.get(layer.getKey());
                    final Bitmap bitmap = layer.getValue();

                    if (dst != null) {
                        canvas.drawBitmap(bitmap, null, dst, new Paint());
                    }
                }
            }
            return cachedBitmap;
        }
    }

    /**
     * Recalculates the icon size.
     * This is a CPU-bound method.
     */
    private RectF computeSize() {
        // First, set the image size to be as big as the center immage.
        final Bitmap centerBitmap = bitmaps.get(MPAlign.CENTER);
        // Without a CENTER layer nothing is positioned. cachedSize stays null, so every getSize
        // call recomputes.
        if (centerBitmap == null) {
            return new RectF(0, 0, 1, 1);
        }

        final RectF imageSize = new RectF(0, 0, centerBitmap.getWidth(), centerBitmap.getHeight());
        // Centres the CENTER layer on the origin. A 40x20 bitmap becomes (-20,-10,20,10).
        imageSize.offset(-centerBitmap.getWidth() / 2.f, -centerBitmap.getHeight() / 2.f);

        // A copy, so that the later union calls do not move the CENTER bounds.
        bounds.put(MPAlign.CENTER, new RectF(imageSize));
        // Side layers are centred at 90% of the center's half-size. For 40x20 this is 18
        // horizontally and 9 vertically.
        final float offsetLeftRight = (centerBitmap.getWidth() / 2.f) * 0.9f;
        final float offsetUpDown = (centerBitmap.getHeight() / 2.f) * 0.9f;

        for (Map.Entry<MPAlign, Bitmap> layer : bitmaps.entrySet()) {
            if (layer.getKey() != MPAlign.CENTER) {
                final RectF dst = new RectF(0, 0, layer.getValue().getWidth(), layer.getValue().getHeight());

                dst.offset(-layer.getValue().getWidth() / 2.f, -layer.getValue().getHeight() / 2.f);

                // Canvas Y grows downward, so the BOTTOM cases add offsetUpDown.
                switch (layer.getKey()) {
                    case CENTER:
                        break;
                    case CENTER_LEFT:
                        dst.offset(-offsetLeftRight, 0);
                        break;
                    case LEFT_BOTTOM:
                        dst.offset(-offsetLeftRight, offsetUpDown);
                        break;
                    case CENTER_BOTTOM:
                        dst.offset(0, offsetUpDown);
                        break;
                    case RIGHT_BOTTOM:
                        dst.offset(offsetLeftRight, offsetUpDown);
                        break;
                    case CENTER_RIGHT:
                        dst.offset(offsetLeftRight, 0);
                        break;
                    case RIGHT_TOP:
                        dst.offset(offsetLeftRight, -offsetUpDown);
                        break;
                    case CENTER_TOP:
                        dst.offset(0, -offsetUpDown);
                        break;
                    case LEFT_TOP:
                        dst.offset(-offsetLeftRight, -offsetUpDown);
                        break;
                }

                // The canvas grows to cover layers that overhang the center. A 10x10 CENTER_RIGHT
                // layer for a 40x20 center sits at (13,-5,23,5), which widens the image to a right
                // edge of 23.
                imageSize.union(dst);
                bounds.put(layer.getKey(), dst);
            }
        }

        // Dislocate all the bounds so that the origin is (0,0).
        final float offsetX = Math.abs(imageSize.left);
        final float offsetY = Math.abs(imageSize.top);
        for (Map.Entry<MPAlign, RectF> entry : bounds.entrySet()) {
            // Offsets the stored RectF objects in place.
            entry.getValue().offset(offsetX, offsetY);
        }
        imageSize.offset(offsetX, offsetY);

        cachedSize = imageSize;
        return cachedSize;
    }

    /**
     * The size of the icon.
     * Will either be computed or retrieved from the cached value.
     * @return RectF
     */
    public final RectF getSize() {
        synchronized (bitmaps) {
            return cachedSize != null ? cachedSize : computeSize();
        }
    }
}
