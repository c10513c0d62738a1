package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Display panel for 128x128 screens, using image icons and bitmap fonts.
 *
 */
public final class ImageFace extends DisplayPanel {

	/** Element coordinates, indexed by segment. */
	private static final int[] segments;

	/** Icon resource file names. */
	private static final String[] iconPaths;

	/** Bitmap fonts for values */
	private final UnitPair units;

	/** Set of icons */
	private final ImageSet icons;

	/**
	 * Create an instance for the given canvas size.
	 *
	 * @param width Width of the current canvas.
	 * @param height Height of the current canvas.
	 */
	public ImageFace(int width, int height) {
		super(width, height);
		units = new UnitPair("/big-128a.bmf","/small-128a.bmf");
		// Font layout runs before the icons are loaded.
		units.applyDefaults();
		icons = new ImageSet(iconPaths);
	}

	protected final UnitPair getFonts() {
		return units;
	}

	protected final int getPanelWidth() {
		return 128;
	}

	protected final int getPanelHeight() {
		return 128;
	}

	protected final int getX(byte segment) {
		// The segment must be between 0 and 36; other values throw ArrayIndexOutOfBoundsException.
		return segments[segment];
	}

	protected final Image getIcon(byte unit) {
		return icons.getImage(unit);
	}

	protected final int getFont(byte segment) {
		// Segment 0 uses font 10; every other segment uses 4.
		return (segment == 0) ? 10 : 4;
	}

	static {
		// These are raw coordinates on the 128x128 panel, looked up directly by segment index.
		segments = new int[] { 4, 85, 4, 4, 10, 59, 16, 16, 4, 38, 10, 38, 4, 59, 10, 59,
			4, 81, 47, 4, 86, 4, 86, 25, 4, 45, 54, 10, 45, 33, 10, 62, 4, 81, 85, 3, 59 };

		// Icons: up, down, average, diff, max speed, odometer, power, grade, cadence
		iconPaths = new String[] { "/up-128.png", "/dn-128.png", "/w-average-128.png", "/w-diff-128.png",
			"/w-maxspeed-128.png", "/w-odometer-128.png", "/w-power-128.png", "/w-grade-128.png",
			"/w-cadence-128.png", "/w-cadence-128a.png" };
	}
}
