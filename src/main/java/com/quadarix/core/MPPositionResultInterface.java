package com.quadarix.core;

/**
 * One position reported by an {@link MPPositionProvider}.
 */
public interface MPPositionResultInterface {
    MPPoint getPoint();

    boolean hasFloor();

    int getFloorIndex();

    /**
     * @return the accuracy radius in metres.
     */
    float getAccuracy();

    boolean hasBearing();

    float getBearing();
}
