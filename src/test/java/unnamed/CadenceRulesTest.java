/*
 * Checks that CadenceCalculator finds 75 rpm in a strong swing and reports 0 for a weak one. It
 * also checks that the rate falls to 0 after 3.1 s of flat input and comes back once the swing
 * resumes. Finally it checks that DominantAxis follows whichever of three axes swings widest, even
 * when the widest axis changes halfway through.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Beat detection and the choice of axis, on signals the test makes: 50 samples a second.
 */
public class CadenceRulesTest {

    /**
     * Gives sin(2π·rpm·t/60000), a unit wave with rpm cycles a minute. At 75 rpm one cycle lasts
     * 800 ms, which is 40 samples at the 20 ms step.
     */
    static double wave(double rpm, long millis) {
        return Math.sin(2 * Math.PI * rpm * millis / 60000.0);
    }

    @Test
    public void beatsGiveTheRateAndStopAfterThreeSecondsOrBelowTheThreshold() {
        CadenceCalculator pedal = new CadenceCalculator("y");
        CadenceCalculator weak = new CadenceCalculator("x");
        long t = 0;
        for (; t < 10000; t += 20) {
            pedal.addSample((float) (1000 + 600 * wave(75, t)), t);
            // Same 75 rpm but an amplitude of 150 against the pedal's 600, which by the test's
            // name stays under the beat threshold, so this calculator must keep reporting 0.
            weak.addSample((float) (150 * wave(75, t)), t);
        }
        assertEquals(75, pedal.getCadence(), 2);
        assertEquals(0, weak.getCadence(), 0);
        // A flat 1000 for 3.1 s, just over the three seconds after which the test expects the
        // cadence to drop to 0.
        for (long end = t + 3100; t < end; t += 20) {
            pedal.addSample(1000, t);
        }
        assertEquals(0, pedal.getCadence(), 0);
        // Pedalling again: the first beat spans the pause and only starts the timing.
        for (long end = t + 2500; t < end; t += 20) {
            pedal.addSample((float) (1000 + 600 * wave(75, t)), t);
        }
        assertEquals(75, pedal.getCadence(), 2);
    }

    @Test
    public void theAxisThatVariesMostGivesTheCadence() {
        long t = 0;
        for (; t < 10000; t += 20) {
            // Amplitudes 100, 800 and 500 on x, y and z: y swings most, so its 90 rpm is expected.
            DominantAxis.addSample((float) (100 * wave(40, t)), (float) (800 * wave(90, t)),
                    (float) (500 * wave(60, t)), t);
        }
        assertEquals(90, DominantAxis.getDominantValue(), 2);
        for (long end = t + 10000; t < end; t += 20) {
            // DominantAxis is used through static calls, so it keeps the first phase's history.
            // Here z (900) now outswings y (300), and after another 10 s z's 60 rpm must win.
            DominantAxis.addSample((float) (100 * wave(40, t)), (float) (300 * wave(90, t)),
                    (float) (900 * wave(60, t)), t);
        }
        assertEquals(60, DominantAxis.getDominantValue(), 2);
    }
}
