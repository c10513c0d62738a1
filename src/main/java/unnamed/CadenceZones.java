package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Cadence zones, given as ascending positive limits.
 * Number of zones is constant, but value of each zone is settable/editable.
 */
public final class CadenceZones {
	private final int[] zones;
	private int currentZone;
	
	/**
	 * Expects numbers separated by single spaces. Two spaces in a row give an empty token, and
	 * parsing it throws. Fractions are truncated, so "80.7 95" gives {80, 95}.
	 */
	public CadenceZones(String zonesString) {
		try {
			//split string into individual numbers
			Vector zonesVector = new Vector();
			zonesString = zonesString.trim(); //cut spaces in beginning and end
			while (zonesString.indexOf(" ") > -1) {
				String number = zonesString.substring(0, zonesString.indexOf(" "));
				zonesVector.addElement(new Float(Float.parseFloat(number)));
				zonesString = zonesString.substring(zonesString.indexOf(" ") + 1);
			}
			
			//get the last number
			if (zonesString.length() > 0)
				zonesVector.addElement(new Float(Float.parseFloat(zonesString)));
			
			//copy vector into actual array, which is much more memory efficient
			zones = new int[zonesVector.size()];
			Enumeration en = zonesVector.elements();
			int i = 0;
			while (en.hasMoreElements()) {
				zones[i] = ((Float) en.nextElement()).intValue();
				i++;
			}
			
			//check param legality: numbers need to be > 0 and put in ascending order
			if (zones[0] <= 0) {
				throw new Exception("Cadence zone values should be positive and put in ascending order.");
			}
			// Limits must strictly increase; a repeated value is rejected.
			for (i = 1; i < zones.length; i++) {
				if (zones[i - 1] >= zones[i])
					throw new Exception("Cadence zone values should be positive and put in ascending order.");
			}
		} catch (Throwable thrown) {
			// rethrow never returns. The throw here marks the path as ending, so zones need no
			// assignment on it.
			throw rethrow(thrown);
		}
	}
	
	private CadenceZones() {
		// Two limits give three zones.
		zones = new int[] {80, 95}; //3 zones: [0-79] [80-94] [95+]
	}
	
	public static CadenceZones createDefault() {
		return new CadenceZones();
	}
	
	/**
	 * Update zone number (if needed) and return result if zone changed
	 * @return true if a zone update occurred
	 */
	public final boolean updateZone() {
		int previousZone = currentZone;
		// currentZone starts at 0 and zoneFor never returns 0, so the first call always reports a
		// change.
		currentZone = zoneFor(DominantAxis.getDominantValue());
		return (currentZone != previousZone);
	}
	
	/**
	 * @param cadence to check
	 * @return number from 1 to zoneCount() representing the cadence zone (e.g. 1 for first, 2 for second...)
	 */
	public final int zoneFor(double cadence) {
		for (int i = 0; i < zones.length; i++) {
			// A limit belongs to the next zone. With the defaults, 79.9 is zone 1, 80 is zone 2
			// and 95 is zone 3.
			if (zones[i] > cadence) {
				return (i + 1);
			}
		}
		return zones.length + 1; //last zone
	}

	/**
	 * Produces the single-space format the string constructor parses.
	 */
	public final String toString() {
		String zonesString = "";
		for (int i = 0; i < zones.length; i++) {
			zonesString += " " + zones[i];
		}
		return zonesString.trim();
	}

	/**
	 * @return the number of zones available
	 */
	public final int zoneCount() {
		return zones.length + 1;
	}

	//rethrows any exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast lets checked exceptions pass through undeclared and unwrapped.
		throw (T) thrown;
	}
	
}
