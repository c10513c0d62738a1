/*
 * Supplies a DisplayPanel with the fixed geometry of a 176x220 screen: panel size, table-driven
 * positions, two bitmap fonts and ten icons loaded from resources.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Summary view of the onboard computer for a 176x220 panel.
 */
public final class DashboardView extends DisplayPanel {

	/**
	 * Layout values of the panel, looked up by index.
	 */
	private static final int segmentTable[] = { 0x2, 0x7D, 0xa,
			0x2, 0x01, 0x4C,
			0x1B, 0x1B,
			0x2, 0x48, 0x1, 0x48,
			0x2, 0x6F, 0x1, 0x6F,
			0x1, 0x96,
			0x38,
			0x07, 0x7D,
			0x07, 0x7D,
			0x32,
			0x02, 0x56, 0x46, 0x01, 0x56, 0x25, 0x01, 0x75, 0x01, 0x96, 0x7D, 0x03, 0x4C, };

	/**
	 * Field initializers run once super(width, height) returns, so font is set by the time its
	 * defaults are applied on the next line.
	 */
	public DashboardView(final int width, final int height) {
		super(width, height);
		this.font.applyDefaults();
		images = new ImageSet(IMAGES);
	}

	protected final UnitPair getFonts() {
		return font;
	}

	protected final int getPanelWidth() {
		return 176;
	}

	protected final int getPanelHeight() {
		return 220;
	}

	/**
	 * Returns the table entry as stored; any index outside 0 to 36 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected final int getX(byte index) {
		return segmentTable[index];
	}

	protected final Image getIcon(byte key) {
		return images.getImage(key);
	}

	/**
	 * Index 0 gives 16, every other index gives 5.
	 */
	protected final int getFont(byte index) {
		if (index == 0)
		{
			return 16;
		}
		return 5;
	}

	private final ImageSet images;

	private final UnitPair font = new UnitPair("/big-176a.bmf",
			"/small-176a.bmf");

	private static final String IMAGES[] = { "/up-176.png", "/dn-176.png",
			"/w-average-176.gif", "/w-diff-176.gif", "/w-maxspeed-176.gif",
			"/w-odometer-176.png", "/w-power-176.png", "/w-grade-176.png",
			"/w-cadence-176.png", "/w-cadence-176a.png" };

};
