/*
 * Stand-in for the PIN pad library, which no registry here serves: written from the app's own
 * calls. Receives what PinLockView reports.
 */
package com.andrognito.pinlockview;

public interface PinLockListener {

    /** The PIN reached the set length. */
    void onComplete(String pin);

    /** The last digit was deleted. */
    void onEmpty();

    /** A digit was added or deleted. */
    void onPinChange(int pinLength, String intermediatePin);
}
