package com.quadarix.core.models;

/**
 * What the map camera did: a move starting (and why), moving, cancelled, idle, or an animation
 * that finished or was cancelled.
 */
public enum MPCameraEvent {
    ON_MOVE,
    MOVE_CANCELLED,
    IDLE,
    MOVE_STARTED_GESTURE,
    MOVE_STARTED_DEVELOPER_ANIMATION,
    MOVE_STARTED_API_ANIMATION,
    FINISHED,
    CANCELLED
}
