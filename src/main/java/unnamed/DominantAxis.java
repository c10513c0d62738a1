/*
 * Keeps one CadenceCalculator per accelerometer axis in static state and reports the cadence of
 * the axis that moves most. addSample feeds all three filters, and on every 50th sample it
 * compares the variances they return to pick the dominant axis. getDominantValue reads cadence
 * from that axis. The smoothing value is only stored and handed out here.
 */
package unnamed;

public final class DominantAxis {
    static float smoothing = 0.5f;
    private static CadenceCalculator xFilter = new CadenceCalculator("x");
    private static CadenceCalculator yFilter = new CadenceCalculator("y");
    private static CadenceCalculator zFilter = new CadenceCalculator("z");
    private static int sampleCount = 0;
    private static byte dominantAxis = 0;

    public static void addSample(float x, float y, float z, long timestamp) {
        xFilter.addSample(x, timestamp);
        yFilter.addSample(y, timestamp);
        zFilter.addSample(z, timestamp);
        sampleCount++;
        if (sampleCount % 50 == 0) {
            float vx = xFilter.takeVariance();
            float vy = yFilter.takeVariance();
            float vz = zFilter.takeVariance();
            // Ties go to the earlier axis: vx=2, vy=2, vz=1 picks x. Until 50 samples have
            // arrived, x is used.
            if (vx >= vy && vx >= vz) {
                dominantAxis = 0;
            } else if (vy >= vx && vy >= vz) {
                dominantAxis = 1;
            } else {
                dominantAxis = 2;
            }
        }
    }

    public static double getDominantValue() {
        CadenceCalculator f;
        switch (dominantAxis) {
            case 0: f = xFilter; break;
            case 1: f = yFilter; break;
            case 2: f = zFilter; break;
            default: f = xFilter; break;
        }
        return f.getCadence();
    }

    public static float getSmoothing() {
        return smoothing;
    }

    public static void setSmoothing(float value) {
        smoothing = value;
    }

}
