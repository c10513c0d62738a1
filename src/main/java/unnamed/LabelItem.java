package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Displays text via a StripRenderer (this API uses the bitmap font API)
 *
 */
public final class LabelItem {
	private String text;
	private String lastText; //keep track of last text written, only paint new text
	private final BitmapFont font;
	private StripRenderer renderer;
	private final int xOffset, yOffset;
	private byte alignment; //0 = left, otherwise right
	private final int startX;
	private final int width;
	private boolean dirty;
	
	/**
	 * General template for a panel cell displaying a text label. 
	 * To set the alignment of the text in the width allowed here,
	 * use 0 for left, any other value for right.
	 */
	public LabelItem(String text, BitmapFont font, int xOffset, int sceneHeight, 
			int startX, int width, int panelHeight, byte alignment, int yOffset) {
		
		// Must run before lastText is assigned. lastText is still null here, so any non-null text
		// is stored.
		setText(text);
		lastText = text;
		this.font = font; 
		this.xOffset = xOffset;
		// Stored as a distance from the bottom: a sceneHeight of 320 with yOffset 20 gives 300.
		this.yOffset = sceneHeight - yOffset; //bottom-most "pixel"
		
		this.renderer = this.font.layoutText(text);
		this.dirty = true;
		
		this.alignment = alignment;
		this.startX = startX;
		this.width = width;
	}
	
	public final void draw(Graphics g) {
		// A null Graphics skips drawing. Otherwise text is laid out again only when it changed or
		// dirty is set.
		if (g != null && (!text.equals(lastText) || dirty)) {
			renderer = font.layoutText(text);
			if (alignment == 0) //default
				renderer.drawSegments(startX + xOffset, yOffset, g);
			else { //right aligned
				final int textWidth = renderer.getMaxWidth();
				// Right alignment ignores startX: width 240, text width 50 and xOffset 4 put the
				// text at x = 186.
				renderer.drawSegments(width - textWidth - xOffset, yOffset, g);
			}
			lastText = text;
			if (!dirty)
				dirty = true;
		}
	}
	
	public final void setText(String text) {
		// Compares references, not contents.
		if (text != this.text)
			this.text = text;
	}
	
}
