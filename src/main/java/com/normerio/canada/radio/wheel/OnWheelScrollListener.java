package com.normerio.canada.radio.wheel;

/**
 * Told when the user starts and finishes dragging a {@link WheelView}.
 */
public interface OnWheelScrollListener {

    /** Called on the first move of a drag. */
    void onScrollingStarted(WheelView wheel);

    /** Called when the drag ends, after the wheel has snapped to its new current item. */
    void onScrollingFinished(WheelView wheel);
}
