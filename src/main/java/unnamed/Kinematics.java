package unnamed;

/**
 * Vector computations on two 3D vectors A and B.
 */
public final class Kinematics {

	// Vector A
	/** a x */
	public static double vectorAx;
	/** a y */
	public static double vectorAy;
	/** a z */
	public static double vectorAz;
	/** scalar A */
	public static double vectorAMag;

	// Vector B
	/** b x */
	public static double vectorBx;
	/** b y */
	public static double vectorBy;
	/** b z */
	public static double vectorBz;
	/** scalar B */
	private static double vectorBMag;

	/** Vector A is loaded and scalar computed */
	private static boolean ready;

	/** Ratio = Sin(slope) */
	private static double sinSlope;

	static {
		vectorAx = 0.0;
		vectorAy = 0.0;
		vectorAz = 0.0;
		vectorAMag = 0.0;

		vectorBx = 0.0;
		vectorBy = 0.0;
		vectorBz = 0.0;
		vectorBMag = 0.0;

		ready = false;
		sinSlope = 0.0;
	}

	/* Synchronized access to properties */

	/**
	 * Set vector A components and compute scalar A and the Sin(slope).
	 */
	public final static synchronized void setVectorA(double x, double y, double z) {
		vectorAx = x;
		vectorAy = y;
		vectorAz = z;

		// Only vector A's magnitude feeds sinSlope; an all-zero A gives 0/0, so sinSlope becomes
		// NaN.
		vectorAMag = Math.sqrt(vectorAx * vectorAx + vectorAy * vectorAy + vectorAz * vectorAz);

		// Sin(slope) = Sqrt(1 - Cos(slope)^2)
		double cosSlope;

		cosSlope = vectorAy / vectorAMag;

		// For A=(0,3,4): the magnitude is 5, cos is 0.6 and sinSlope is 0.8.
		sinSlope = Math.sqrt(1 - (cosSlope * cosSlope));

		// vector A must be set before any computation
		ready = true;
	}

	/**
	 * Set vector B components and compute scalar B.
	 */
	public final static synchronized void setVectorB(double x, double y, double z) {
		vectorBx = x;
		vectorBy = y;
		vectorBz = z;

		vectorBMag = Math.sqrt(vectorBx * vectorBx + vectorBy * vectorBy + vectorBz * vectorBz);
	}

	/**
	 * Force component along axis X, Y, or Z.
	 *
	 * @param axis - X, Y or Z
	 * @return component value
	 */
	private final static double forceComponent(int axis) {
		// Only setVectorA sets ready. Before that, every component reads as zero.
		if (!ready) {
			return 0.0;
		}

		// Axis 1 is Y and axis 2 is Z; any other value falls through to X.
		switch (axis) {
		case 1:

			// Y component
			return vectorBy - vectorAy;

		case 2:

			// Z component
			return -((vectorBy * vectorAz) - (vectorBz * vectorAy)) / vectorAMag;

		default: {
			// X component
			double cosSlope = vectorBy / vectorBMag;

			// With vector B still zero, vectorBMag is 0 and this divides by zero.
			return (vectorBy * sinSlope * vectorAMag / vectorBMag) - (vectorAy * Math.sqrt(1 - (cosSlope * cosSlope)));
		}
		}
	}

	/**
	 * Ratio of a force component to scalar B, clamped to [-1, 1].
	 * Note: always normalize by scalar B.
	 *
	 * @param axis - X, Y or Z
	 */
	public final static double componentRatio(int axis) {
		// Without vector B there is no scalar B to normalize by.
		if (!ready || vectorBMag == 0.0) {
			return 0.0;
		}

		double cosAngle = 0.0;

		// The subtracted term is multiplied by 0.0, so for finite values both branches give the
		// same ratio.
		if (PowerModel.getTerrainType() == 0) {
			// correction term, weighted by zero
			cosAngle = (forceComponent(axis) - (PowerModel.getRollingFactor() * vectorAMag
					* 0.0 / PowerModel.gravity))
					/ vectorBMag;
		} else {
			cosAngle = forceComponent(axis) / vectorBMag;
		}

		// Infinities are clamped to ±1, but NaN fails both tests and is returned unchanged.
		if (cosAngle > 1) {
			cosAngle = 1;
		}

		if (cosAngle < -1) {
			cosAngle = -1;
		}

		return cosAngle;
	}

	/**
	 * @return the Sin(slope) that setVectorA computed
	 */
	public final static synchronized double slopeSine() {
		return sinSlope;
	}

	/**
	 * Convenience method.
	 * @return the Z-component ratio
	 */
	public final static double getComponent() {
		double componentRatio = componentRatio(2);

		return componentRatio;
	}

}
