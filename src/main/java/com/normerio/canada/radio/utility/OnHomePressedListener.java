package com.normerio.canada.radio.utility;

//Listener for handling home key presses
public interface OnHomePressedListener {
    /**
     * Called on a long press of the home key. onHomePressed is called on a short press.
     */
    void onHomeLongPressed();

    void onHomePressed();
}
