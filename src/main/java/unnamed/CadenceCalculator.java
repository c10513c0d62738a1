package unnamed;

/**
 * Real-time peak detector that estimates a rate per minute from a sampled signal.
 * Tracks state transitions between rising and falling edges to find peaks.
 * Uses adaptive thresholding based on recent signal amplitude range.
 */
final class CadenceCalculator {

    private float previousValue;
    private byte state = -1;
    private boolean rising = true;
    private long lastBeatTime = 0L;
    private long peakTime = 0L;
    private float cadence = 0.0F;
    private float threshold = 350.0F;
    private float valley = 0.0F;
    private float peak = 0.0F;
    private float troughValue = 0.0F;
    private float crestValue = 0.0F;
    private float varianceSum;

    /**
     * The string argument is ignored.
     */
    CadenceCalculator(String s) {
    }

    /**
     * Processes a new signal sample and updates internal state.
     * Detects state transitions to identify peaks and updates the rate.
     *
     * @param value      the sample value
     * @param timestamp  the current timestamp (ms)
     */
    public final void addSample(float value, long timestamp) {
        // The first sample adds no variance, since there is no earlier value to compare with.
        if (state > -1) {
            float diff = value - previousValue;
            varianceSum += diff * diff;
        }
        if (value > this.peak) {
            this.peak = value;
            peakTime = timestamp;
            crestValue = value;
        }
        if (value < this.valley) {
            this.valley = value;
            troughValue = value;
        }
        rising = value > previousValue;
        // With no beat for more than 3 s the rate drops to 0 and the threshold resets to 350.
        // lastBeatTime starts at 0, so this holds until the first beat.
        if (timestamp - lastBeatTime > 3000L) {
            cadence = 0.0F;
            threshold = 350.0F;
        }
        // States: -1 init, 0 wait for a first drop, 3 wait for rising, 4 confirm the rise, 1 wait
        // for falling, 2 confirm the drop and count a beat.
        switch (state) {
            case -1:
                this.valley = value;
                this.peak = value;
                troughValue = value;
                crestValue = value;
                state = 0;
                break;
            case 0:
                if (value < this.peak - threshold) {
                    state = 3;
                    crestValue = this.peak;
                    troughValue = valley;
                    this.peak = value;
                    this.valley = value;
                }
                break;
            case 1:
                boolean falling = !rising;
                if (falling && troughValue + threshold < previousValue) {
                    state = 2;
                }
                break;
            case 2:
                if (!rising && (crestValue - threshold > value)) {
                    // Beats closer than 300 ms are ignored, which caps the rate at 60000 / 300 =
                    // 200. Peaks 500 ms apart give 120.
                    if (peakTime - lastBeatTime > 300L) {
                        float newBPM = 60000.0F / (peakTime - lastBeatTime);
                        if (peakTime - lastBeatTime > 3000L) {
                            // A first beat, or one after a pause, only starts the timing: its
                            // interval spans the pause.
                        } else if (cadence == 0.0F) {
                            cadence = newBPM;
                        } else {
                            // Exponential smoothing weighted by DominantAxis.smoothing; the first
                            // rate after a reset is taken as is.
                            cadence = DominantAxis.smoothing * newBPM + (1.0F - DominantAxis.smoothing) * cadence;
                        }
                        lastBeatTime = peakTime;
                        float currentRange = crestValue - troughValue;
                        // The threshold is blended with half the last crest-to-trough range, so it
                        // follows the signal amplitude.
                        threshold = Settings.lerp(currentRange * 0.5F, threshold, 0.5F);
                        troughValue = value;
                        valley = value;
                    }
                    // State 3 is entered even when a beat was too soon to count.
                    state = 3;
                }
                break;
            case 3:
                if (rising && (crestValue - threshold > previousValue)) {
                    troughValue = previousValue;
                    state = 4;
                }
                break;
            case 4:
                if (rising && troughValue + threshold < value) {
                    state = 1;
                    crestValue = value;
                    this.peak = value;
                }
                break;
        }
        previousValue = value;
    }

    /**
     * Takes the accumulated variance and resets the counter to zero.
     *
     * @return the accumulated variance value
     */
    final float takeVariance() {
        // The finally block clears the sum after the return value is taken, so each call reports
        // only what has accumulated since the last call.
        try {
            return varianceSum;
        } finally {
            varianceSum = 0.0F;
        }
    }

    /**
     * Returns the current rate per minute.
     *
     * @return rate value (0 if not yet detected)
     */
    public final float getCadence() {
        return cadence;
    }
}
