// Stand-in for the LinearTimer library (not served by any registry): the states of a LinearTimer.
package io.github.krtkush.lineartimer;

public enum LinearTimerStates {
    INITIALIZED, ACTIVE, PAUSED, FINISHED
}
