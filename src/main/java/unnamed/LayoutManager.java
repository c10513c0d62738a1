package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Holds and selects screen layouts.
 *
 */
public final class LayoutManager {

	/** The layout currently in use. */
	private static DisplayPanel layout;

	/** Screen width of the target device, set by {@link #setScreenSize(Canvas)}. */
	private static int screenWidth;

	/** Screen height of the target device, set by {@link #setScreenSize(Canvas)}. */
	private static int screenHeight;

	static {
		layout = null;
	}

	/**
	 * Store the screen size of the given canvas for layout selection.
	 *
	 */
	public static void setScreenSize(Canvas display) {
		// This must run before selectLayout(0); otherwise both sizes are 0 and type 1 is chosen.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
	}

	/**
	 * Draw the current layout. The layout is defined by
	 * {@link #selectLayout(byte)}, which must be called first.
	 *
	 * @param g screen graphics context
	 */
	public final static void paintLayout(Graphics g) {
		layout.paint(g);
	}

	/**
	 * Instantiate a layout class. Note: causes re-calculation of all labels if
	 * current layout is different.
	 *
	 * @param panelType New panel type for the instance, 0 selects by screen size.
	 */
	public final static void selectLayout(byte panelType) {
		// A new panel is built only when the type changes or none exists yet, so repeated calls
		// are cheap.
		if (DisplayPanel.getPanelType() != panelType || layout == null) {
			if (layout != null) {
				// release the previous layout
				layout.refresh();
				layout = null;
			}

			// Select a layout by the screen size of the current device
			if (panelType == 0) {
				// In all branches, height below 176 gives type 1. Type 3 needs width ≥236 and
				// height ≥235: 240x320 gives 3, 176x208 gives 2.
				if (screenWidth < 174) {
					if (screenHeight < 176) {
						DisplayPanel.setPanelType((byte) 1);
					} else {
						DisplayPanel.setPanelType((byte) 2);
					}
				} else if (screenWidth < 236) {
					if (screenHeight < 176) {
						DisplayPanel.setPanelType((byte) 1);
					} else {
						DisplayPanel.setPanelType((byte) 2);
					}
				} else {
					if (screenHeight < 176) {
						DisplayPanel.setPanelType((byte) 1);
					} else {
						if (screenHeight < 235) {
							DisplayPanel.setPanelType((byte) 2);
						} else {
							DisplayPanel.setPanelType((byte) 3);
						}
					}
				}
			} else {
				DisplayPanel.setPanelType(panelType);
			}

			// The panel is created from the stored screen size after its type is set, so the type
			// must be set first.
			layout = DisplayPanel.createPanel(screenWidth, screenHeight);
			layout.initLabels();
		}
	}
}
