/*
 * Holds rider and bike physics state as static fields and turns it into forces, an average speed
 * and a slope reading. SensorData feeds acceleration and slope values in through the two
 * exponential smoothing updates. The force getters combine these values and the sample averages
 * with the masses, gravity, efficiency and power offset. The sample arrays are always averaged
 * over all three slots, and calibrate switches the calibrating flag on alternate calls.
 */
package unnamed;

public final class PowerModel {
    public static double gravity = 9.8;
    public static byte sensorStatus = (byte)0;
    private static byte terrainType = (byte)0;
    private static int riderMass = 70;
    private static int bikeMass = 15;
    public static boolean calibrating = false;
    private static double powerOffset = -4.8;
    private static double lastPower = 0.0;
    private static double elapsed = 1.0;
    private static byte powerMode = 2;
    private static double smoothedAcceleration = 0.0;
    private static double smoothedSlope = 0.0;
    private static double smoothingFactor = 0.5;
    private static int samplePeriod = 4000;
    private static double efficiency = 1.0;
    private static double rollingFactor = 1.0;
    private static double[] accelSamples = new double[3];
    private static double[] speedSamples = new double[3];
    public static double totalEnergy = 0.0;

    /**
     * Divides by the array length, so samples 3, 6 and 0 average to 3.
     */
    private static double average(double[] samples) {
        double sum = 0.0;
        for (int i = 0; i < samples.length; ++i) {
            sum += samples[i];
        }
        return sum / (double)samples.length;
    }

    public static int getAverageSpeed() {
        if (SensorData.isStopped()) {
            return 0;
        }
        // The cast truncates toward zero and negative averages are clamped to 0; samples 10, 11
        // and 12.9 average 11.3 and give 11.
        int result = (int)PowerModel.average(speedSamples);
        return result < 0 ? 0 : result;
    }

    // Arcsine of the averaged samples by series approximation, scaled from radians by 200/pi.
    public static int getSlopeDegrees() {
        double value = PowerModel.average(accelSamples);
        // Averages within ±0.0157 count as level and give 0.
        if (value < 0.0157 && value > -0.0157) {
            return 0;
        }
        if (value < -1.0 || value > 1.0) {
            // outside the arcsine's domain; the undefined result converts to 0
            return 0;
        }
        // The ends ±1 map straight to ±100, because the tangent form below would divide by zero
        // there.
        if (value == -1.0) {
            return (int)(63.66197723675813 * -1.5707963267948966);
        }
        if (value == 1.0) {
            return (int)(63.66197723675813 * 1.5707963267948966);
        }
        // Rewrites the arcsine as an arctangent, asin(x) = atan(x / sqrt(1 - x²)), so the rest
        // only needs an arctangent.
        double d = value / Math.sqrt(1.0 - value * value);
        boolean negate = false;
        boolean complement = false;
        // Odd symmetry lets the work run on a non-negative value; values above 1 use atan(d) = π/2
        // - atan(1/d).
        if (d < 0.0) {
            negate = true;
            d = -d;
        }
        if (d > 1.0) {
            complement = true;
            d = 1.0 / d;
        }
        int shifts = 0;
        // Each pass applies atan(d) = π/6 + atan((d√3 - 1)/(d + √3)) until d is at most π/12,
        // where the rational approximation below is accurate; the π/6 parts are added back
        // afterwards. Example: 0.5 gives d ≈ 0.577, one pass brings it to about 0, then π/6 ≈
        // 0.5236 times 63.66 yields 33.
        while (d > 0.2617993877991494) {
            d = (d * 1.7320508075688772 - 1.0) * (1.0 / (d + 1.7320508075688772));
            ++shifts;
        }
        double d2 = d * d;
        d = 1.0 * ((0.60310579 + 0.55913709 / (d2 + 1.4087812)) - d2 * 0.05160454) * d;
        while (shifts > 0) {
            d += 0.5235987755982988;
            --shifts;
        }
        if (complement) {
            d = 1.5707963267948966 - d;
        }
        if (negate) {
            d = -d;
        }
        return (int)(63.66197723675813 * d);
    }

    public static double getInertialForce() {
        // Total mass times the smoothed acceleration; with the default masses and an acceleration
        // of 0.5 this gives (70 + 15) × 0.5 = 42.5.
        return (double)(riderMass + bikeMass)* PowerModel.smoothedAcceleration;
    }

    public static double getDrivingForce() {
        // Mode 0 switches this force off; every other mode uses the same formula.
        if (powerMode == 0) {
            return 0.0;
        }
        double slope = PowerModel.average(accelSamples);
        // With the defaults, a sample average of 0.05 gives 1.0 × 85 × 9.8 × 0.05 = 41.65.
        return efficiency * (double)(riderMass + bikeMass)* gravity * slope;
    }

    public static double getGradeForce() {
        // With the default offset of -4.8 the sign flips, so a smoothed slope of 0.5 gives 2.4.
        return -powerOffset* smoothedSlope;
    }

    public static void calibrate() {
        // The second call ends calibration and sets powerOffset; the first call resets lastPower
        // and elapsed and starts it.
        if (calibrating) {
            calibrating = false;
            double totalMass = riderMass + bikeMass;
            powerOffset = totalMass * 0.0 / elapsed;
            return;
        }
        lastPower = 0.0;
        elapsed = 0.0;
        calibrating = true;
    }

    public static byte getPowerMode() {
        return powerMode;
    }

    public static void setPowerMode(byte mode) {
        powerMode = mode;
    }

    public static byte getTerrainType() {
        return terrainType;
    }

    public static void setTerrainType(byte type) {
        terrainType = type;
    }

    public static int getRiderMass() {
        return riderMass;
    }

    public static void setRiderMass(int mass) {
        riderMass = mass;
    }

    public static int getBikeMass() {
        return bikeMass;
    }

    public static void setBikeMass(int mass) {
        bikeMass = mass;
    }

    public static void updateSmoothedAcceleration(double value) {
        // Exponential smoothing: with the factor at 0.5, a previous value of 2 and a new value of
        // 4 give 3. A factor of 1 follows the input exactly, and 0 freezes the old value.
        smoothedAcceleration = smoothingFactor * value + (1.0 - smoothingFactor) * smoothedAcceleration;
    }

    public static void updateSmoothedSlope(double value) {
        smoothedSlope = smoothingFactor * value + (1.0 - smoothingFactor) * smoothedSlope;
    }

    public static double getSmoothedAcceleration() {
        return smoothedAcceleration;
    }

    public static double getSmoothedSlope() {
        return smoothedSlope;
    }

    public static double getSmoothingFactor() {
        return smoothingFactor;
    }

    public static void setSmoothingFactor(double factor) {
        smoothingFactor = factor;
    }

    public static int getSamplePeriod() {
        return samplePeriod;
    }

    public static void setSamplePeriod(int period) {
        samplePeriod = period;
    }

    public static double getEfficiency() {
        return efficiency;
    }

    public static void setEfficiency(double eff) {
        efficiency = eff;
    }

    public static double getPowerOffset() {
        return powerOffset;
    }

    public static void setPowerOffset(double offset) {
        powerOffset = offset;
    }

    public static double getRollingFactor() {
        return rollingFactor;
    }

    public static void setRollingFactor(double factor) {
        rollingFactor = factor;
    }
}
