/*
 * Keeps one lazily created processor backed by the accelerometer; repeat create calls return it,
 * and any construction failure becomes ConfigException.
 */
package unnamed;

import java.util.Vector;

public abstract class Processor {
    private static Processor instance = null;
    public static Vector pending = new Vector();
	
    //use of singleton, one-time creation... not instantiable otherwise
	static Processor create(SensorSmoother smoother) throws ConfigException {
        if (instance != null) 
            return instance;
        try {
        	instance = new AccelerometerSensor(smoother);
        }
	 	catch (Exception e) {
	 		// The assignment never completed, so instance stays null and a later create call tries
	 		// again.
	 		throw new ConfigException();
	 	} 
        return instance;
    }
	
	abstract void execute();
	
	
}
