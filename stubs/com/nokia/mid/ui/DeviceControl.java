/*
 * Stand-in for the Nokia UI API's DeviceControl, which no registry serves. There is no vibra
 * motor here: startVibra prints the strength and time it would vibrate with.
 */
package com.nokia.mid.ui;

public class DeviceControl {

    private DeviceControl() {}

    /**
     * No range check here; Nokia's throws for out-of-range values.
     */
    public static void startVibra(int strength, long duration) {
        System.out.println("vibra: strength " + strength + " for " + duration + " ms");
    }

    public static void stopVibra() {}
}
