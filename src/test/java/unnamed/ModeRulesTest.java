/*
 * Feeds one ModeController a sequence of speed and acceleration pairs. After each pair it checks
 * the state number and the clip name the chosen mode maps to. The controller is built with null
 * for both constructor arguments, so these steps need neither of them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The riding mode ModeController picks from speed and acceleration, and the clip it asks for.
 */
public class ModeRulesTest {

    final ModeController controller = new ModeController(null, null);

    /**
     * The controller carries its state from call to call, so each expectation depends on the rides
     * before it.
     */
    void ride(float speed, float acceleration, int mode, String clip) {
        controller.updateMode(speed, acceleration);
        assertEquals(mode, ModeController.getState(controller));
        assertEquals(clip, ModeController.modeName(ModeController.getMode(controller)));
    }

    @Test
    public void modesFollowSpeedAndAcceleration() {
        // Standing still from the start is sleep.
        ride(0, 0, 0, "sleep");
        ride(20, 2, 2, "accelerate");
        ride(20, -2, 3, "decelerate");
        // 20 km/h lies in the third coasting level (18 to 25).
        ride(20, 0, 4, "coasting3");
        ride(26, 0, 4, "coasting4");
        // Below the coasting speed, and then stopped.
        ride(1, 0, 1, "idle");
        // Stopping after riding gives idle (state 1), unlike the sleep state 0 that standing still
        // from the start gives.
        ride(0, 0, 1, "idle");
    }
}
