package com.quadarix.core;

import android.graphics.Bitmap;

/**
 * The result of one image of a batch: the bitmap, or null, and the HTTP or error status.
 */
public class MPImageBatchItem {
    private final Bitmap bitmap;
    private final int status;

    MPImageBatchItem(Bitmap bitmap, int status) {
        this.bitmap = bitmap;
        this.status = status;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getStatus() {
        return status;
    }
}
