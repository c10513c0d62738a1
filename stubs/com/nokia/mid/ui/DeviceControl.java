/*
 * Stand-in for Nokia's DeviceControl (the phone's backlight; no registry serves this API): only
 * what unnamed.AccelerometerSensor calls. This host has no backlight to light.
 */
package com.nokia.mid.ui;

public final class DeviceControl {

    private DeviceControl() {
    }

    /**
     * Ignores both arguments, where Nokia's call sets the given light to the given level.
     */
    public static void setLights(int light, int level) {
    }
}
