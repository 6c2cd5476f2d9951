package com.quadarix.core;

/**
 * Receives the positions and state of an {@link MPPositionProvider}.
 */
public interface OnPositionUpdateListener {
    void onPositioningStarted(MPPositionProvider provider);

    void onPositionFailed(MPPositionProvider provider);

    void onPositionUpdate(MPPositionResultInterface result);
}
