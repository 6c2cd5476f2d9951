/*
 * Turns the locations of a cluster into one marker bitmap.
 */
package com.quadarix.core;

import android.graphics.Bitmap;

import java.util.List;

public interface MPClusterIconAdapter {
    Bitmap getImage(List<MPLocation> locations);
}
