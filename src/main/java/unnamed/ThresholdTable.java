/*
 * Splits a value range into zones at ascending positive thresholds and tracks which zone a
 * changing value is in, with hysteresis on zone changes. The thresholds come from a
 * space-separated string, or are 10, 18 and 25 by default. startCoasting sets the starting value
 * and zone, and updateLevel reports whether a new value moved it into another zone.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class ThresholdTable {
    private float[] thresholds;
    private float currentValue = 0.0f;
    private int currentZone = 0;

    public ThresholdTable(String thresholdsSpec) {
        try {
            Vector temp = new Vector();
            // Splits on single spaces after trimming. Two spaces in a row yield an empty piece
            // that fails Float.parseFloat, and an empty string leaves no values, so thresholds[0]
            // throws; either error is rethrown unchanged.
            for (thresholdsSpec = thresholdsSpec.trim(); thresholdsSpec.indexOf(" ") > -1; thresholdsSpec = thresholdsSpec.substring(thresholdsSpec.indexOf(" ") + 1)) {
                String v = thresholdsSpec.substring(0, thresholdsSpec.indexOf(" "));
                temp.addElement(new Float(Float.parseFloat(v)));
            }
            if (thresholdsSpec.length() > 0) {
                temp.addElement(new Float(Float.parseFloat(thresholdsSpec)));
            }
            this.thresholds = new float[temp.size()];
            Enumeration en = temp.elements();
            int i = 0;
            while (en.hasMoreElements()) {
                this.thresholds[i++] = ((Float)en.nextElement()).floatValue();
            }
            // "10 18 25" passes, while "0 5" or "10 10" is rejected.
            if (this.thresholds[0] <= 0.0f) {
                throw new Exception("Vc values should be positive and put in ascending order.");
            }
            for (int i1 = 1; i1 < this.thresholds.length; ++i1) {
                if (this.thresholds[i1 - 1] >= this.thresholds[i1]) {
                    throw new Exception("Vc values should be positive and put in ascending order.");
                }
            }
        }
        catch (Throwable e) {
            // The checked Exception above leaves through rethrowUnchecked as the same object, even
            // though the constructor declares no exceptions.
            throw ThresholdTable.rethrowUnchecked(e);
        }
    }

    public final int getZoneCount() {
        // n thresholds make n + 1 zones, so the defaults give 4.
        return this.thresholds.length + 1;
    }

    private ThresholdTable() {
        this.thresholds = new float[]{10.0f, 18.0f, 25.0f};
    }

    public static ThresholdTable createDefault() {
        return new ThresholdTable();
    }

    public final String toString() {
        String result = "";
        for (int i = 0; i < this.thresholds.length; ++i) {
            // Produces "10.0 18.0 25.0" for the defaults, which the constructor can parse back.
            result = new StringBuffer().append(result).append(" ").append(this.thresholds[i]).toString();
        }
        return result.trim();
    }

    private int findZone(float v) {
        // Returns the index of the first threshold above v; with the defaults 5 gives 0, exactly
        // 10 gives 1 and 30 gives 3.
        for (int i = 0; i < this.thresholds.length; ++i) {
            if (!(this.thresholds[i] > v)) continue;
            return i;
        }
        return this.thresholds.length;
    }

    public final void startCoasting(float v) {
        this.currentValue = v;
        this.currentZone = this.findZone(v);
    }

    /**
     * currentValue follows moves inside a zone but not a rejected zone change, so a slow drift
     * across a boundary is measured from the last accepted value. Example: at 17 with hysteris 2,
     * 18.5 returns false and keeps 17; then 19.5 differs by 2.5 and switches to zone 2.
     */
    public final boolean updateLevel(float newValue, float hysteris) {
        if (newValue == this.currentValue) {
            return false;
        }
        int newZone = this.findZone(newValue);
        if (this.currentZone == newZone) {
            this.currentValue = newValue;
            return false;
        }
        if (Math.abs(newValue - this.currentValue) > hysteris) {
            this.currentZone = newZone;
            this.currentValue = newValue;
            return true;
        }
        return false;
    }

    public final int getLevel() {
        return this.currentZone;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Erasure makes the cast a no-op, so the original throwable propagates as it is; the
        // RuntimeException return type only lets callers write throw in front of the call.
        throw (T) thrown;
    }
}
