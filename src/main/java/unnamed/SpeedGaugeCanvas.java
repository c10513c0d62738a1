/*
 * Supplies DisplayPanel with the layout of a fixed 240 by 320 panel: a table of x coordinates, a
 * pair of bitmap fonts, ten icon images and a font size for each index.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SpeedGaugeCanvas extends DisplayPanel {

    /**
     * Holds 41 entries and getX indexes it directly, so valid indices run from 0 to 40.
     */
    private static final int x[] = {
        4, 173, 12, 4, 3, 104, 38, 38, 4, 97,
        3, 97, 4, 133, 3, 153, 4, 204, 77, 10,
        170, 10, 170, 70, 10, 116, 96, 3, 116, 51,
        3, 160, 4, 204, 164, 3, 104, 3, 40, 3,
        64
    };
    private static final String ICON_PATHS[] = {
        "/up-240.png", "/dn-240.png", "/w-average-240.png", "/w-diff-240.png", "/w-maxspeed-240.png", "/w-odometer-240.png", "/w-power-240.png", "/w-grade-240.png", "/w-cadence-240.png", "/w-cadence-240a.png"
    };
    private final UnitPair font = new UnitPair("/big-240a.bmf", "/small-240a.bmf");
    private final ImageSet icons;

    public SpeedGaugeCanvas(int i, int j) {
        super(i, j);
        font.applyDefaults();
        icons = new ImageSet(ICON_PATHS);
    }

    protected final UnitPair getFonts() {
        return font;
    }

    protected final int getPanelWidth() {
        return 240;
    }

    protected final int getPanelHeight() {
        return 320;
    }

    protected final int getX(byte byte0) {
        return x[byte0];
    }

    protected final Image getIcon(byte byte0) {
        return icons.getImage(byte0);
    }

    /**
     * Index 0 gets 22 and every other index gets 8.
     */
    protected final int getFont(byte byte0) {
        return byte0 != 0 ? 8 : 22;
    }
}
