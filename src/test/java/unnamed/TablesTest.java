/*
 * Checks how ThresholdTable and CadenceZones parse and print a space-separated list of limits. It
 * also checks their level and zone lookups and that both reject malformed specs. The last test
 * fills a SensorSmoother window with one constant sample, flushes it and checks that
 * Kinematics.slopeSine gives the matching value.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The coasting levels, the cadence zones and the slope sine, as ModeController, the midlet and the
 * raw screen read them.
 */
public class TablesTest {

    @Test
    public void coastingLevelsFollowTheSpeedPastTheHysteresis() {
        // Three limits make four levels, numbered from 0: below 10, 10 to 18, 18 to 25, and 25 up.
        ThresholdTable table = new ThresholdTable("10 18 25");
        assertEquals(4, table.getZoneCount());
        assertEquals("10.0 18.0 25.0", table.toString());
        table.startCoasting(9.9f);
        assertEquals(0, table.getLevel());
        // Into the next level by less than the hysteresis: no change.
        assertFalse(table.updateLevel(10.05f, 0.2f));
        assertEquals(0, table.getLevel());
        // 9.5 stays within level 0, so no change is reported.
        assertFalse(table.updateLevel(9.5f, 0.2f));
        // 18 is well past 10 + 0.2, and the level jumps straight to 2, the one 18 lies in, without
        // stopping at 1.
        assertTrue(table.updateLevel(18f, 0.2f));
        assertEquals(2, table.getLevel());
        assertTrue(table.updateLevel(30f, 0.2f));
        assertEquals(3, table.getLevel());
    }

    @Test
    public void cadenceZonesCountFromOneAndALimitStartsTheNextZone() {
        CadenceZones zones = new CadenceZones("80.7 95");
        // Limits are kept as whole rpm, so 80.7 prints as 80.
        assertEquals("80 95", zones.toString());
        assertEquals(3, zones.zoneCount());
        // Zones count from 1: below 80 is zone 1, 80 up to 95 is zone 2, and 95 up is zone 3.
        assertEquals(1, zones.zoneFor(79.9));
        assertEquals(2, zones.zoneFor(80));
        assertEquals(3, zones.zoneFor(95));
        // No cadence yet is zone 1, a change from the zone 0 it starts in.
        assertTrue(zones.updateZone());
        assertFalse(zones.updateZone());
    }

    @Test
    public void tablesRefuseValuesThatAreNotPositiveAndAscending() {
        // Empty, zero, descending, repeated, double-spaced and non-numeric specs must each throw
        // from both constructors.
        for (String spec : new String[] { "", "0 5", "18 10", "10 10", "10  18", "ten" }) {
            try {
                new ThresholdTable(spec);
                fail(spec);
            } catch (Exception expected) {
            }
            try {
                new CadenceZones(spec);
                fail(spec);
            } catch (Exception expected) {
            }
        }
    }

    @Test
    public void slopeSineComesFromTheAveragedSamples() {
        PowerModel.setPowerMode((byte) 1);
        SensorSmoother smoother = new SensorSmoother();
        for (int i = 0; i < SensorSmoother.windowSize; i++) {
            // One constant sample (0, 0.3, 0.4) fills the whole window, so the averages equal
            // these values.
            smoother.update(0f, 0.3f, 0.4f, i);
        }
        SensorSmoother.flush();
        // 0.8 is z over the vector's length: 0.4 / √(0.3² + 0.4²) = 0.4 / 0.5.
        assertEquals(0.8, Kinematics.slopeSine(), 1e-6);
    }
}
