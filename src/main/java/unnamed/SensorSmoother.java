/*
 * Smooths three-axis sensor samples kept in static fields that every instance shares, and forwards
 * them to Kinematics and DominantAxis. update branches on the power mode and the smoothing mode:
 * it applies an exponential filter, records raw samples into ring buffers of windowSize, or passes
 * them straight through. flush averages the ring buffers into Kinematics vector A. Constructing an
 * instance reallocates those buffers, so windowSize must be set before construction.
 */
package unnamed;

public class SensorSmoother {
    private static int mode = 1;
    private static float lastX = 0.0f;
    private static float lastY = 0.0f;
    private static float lastZ = 0.0f;
    private static float sumX = 0.0f;
    private static float sumY = 0.0f;
    private static float sumZ = 0.0f;
    private static float[] xHistory;
    private static float[] yHistory;
    private static float[] zHistory;
    private static int bufferIndex;
    private static int sampleCount = 1;
    public static int modeX = 1;
    public static int modeY = 1;
    /**
     * Starts at 100000 and only ever falls, to the smallest gap that update has seen.
     */
    public static long minInterval = 100000L;
    public static long lastInterval = 0L;
    private long lastTime = System.currentTimeMillis();
    public static int windowSize = 30;
    private Processor worker;

    /**
     * Divides by the full length, so unfilled zero slots count too: ten samples of 1.0 in a
     * 30-slot buffer average about 0.333.
     */
    private static float average(float[] buffer) {
        float total = 0;
        for (int i = 0; i < buffer.length; ++i)
            total += buffer[i];
        return total / (float) buffer.length;
    }

    public static synchronized void flush() {
        Kinematics.setVectorA(SensorSmoother.average(xHistory),
                SensorSmoother.average(yHistory), SensorSmoother.average(zHistory));
    }

    public SensorSmoother() {
        xHistory = new float[windowSize];
        yHistory = new float[windowSize];
        zHistory = new float[windowSize];
        bufferIndex = 0;
    }

    public final boolean start() {
        try {
            // Processor runs with this instance; a ConfigException makes start return false.
            worker = Processor.create(this);
            worker.execute();
            return true;
        } catch (ConfigException e) {
            e.printStackTrace();
            return false;
        }
    }


    public final void update(float x, float y, float z, long timestamp) {
        if (PowerModel.getPowerMode() == 1) {
            if (mode == 2) {
                synchronized (SensorSmoother.class) {
                    // low-pass filter over the incoming samples
                    lastX = lastX * 0.7f + x * 0.3f;
                    // Each axis keeps 70% of its previous value: starting from 0, two inputs of 10
                    // give 3 and then 5.1.
                    lastY = lastY * 0.7f + y * 0.3f;
                    lastZ = lastZ * 0.7f + z * 0.3f;
                    Kinematics.setVectorB(lastX, lastY, lastZ);
                }
            } else {
                synchronized (SensorSmoother.class) {
                    lastX = x;
                    lastY = y;
                    lastZ = z;
                }
                if (mode == 1) {
                    if (mode == 3) {
                        sumX = average(xHistory);
                        sumY = average(yHistory);
                        sumZ = average(zHistory);
                    }
                    sumX += lastX;
                    sumY += lastY;
                    sumZ += lastZ;
                    ++sampleCount;
                    // ring buffer of the most recent samples
                    xHistory[bufferIndex] = lastX;
                    yHistory[bufferIndex] = lastY;
                    zHistory[bufferIndex] = lastZ;
                    ++bufferIndex;
                    // Once the buffers are full, each write replaces the oldest sample.
                    if (bufferIndex >= xHistory.length) {
                        bufferIndex = 0;
                    }
                }
            }
        } else {
            synchronized (SensorSmoother.class) {
                lastX = x;
                lastY = y;
                lastZ = z;
                Kinematics.setVectorB(lastX, lastY, lastZ);
                DominantAxis.addSample(lastX, lastY, lastZ, timestamp);
            }
        }
        // The first gap is measured from the construction time taken from
        // System.currentTimeMillis.
        long gap = timestamp - this.lastTime;
        if (gap < minInterval) {
            minInterval = gap;
        }
        lastInterval = gap;
        this.lastTime = timestamp;
    }
}
