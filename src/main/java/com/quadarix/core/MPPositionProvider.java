package com.quadarix.core;

import androidx.annotation.Nullable;

/**
 * A source of user positions, set with {@link QuadaRix#setPositionProvider}. It reports each
 * position to its {@link OnPositionUpdateListener}s.
 */
public interface MPPositionProvider {
    void addOnPositionUpdateListener(OnPositionUpdateListener listener);

    void removeOnPositionUpdateListener(OnPositionUpdateListener listener);

    /**
     * @return the last position reported, or null if there is none yet.
     */
    @Nullable
    MPPositionResultInterface getLatestPosition();
}
