package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Lightweight splash screen that draws a logo centered on a white background.
 *
 */
public final class SplashCanvas extends Canvas {
	/** The loaded logo image (PNG/GIF). */
	private Image logoImage;

	/**
	 * Construct the splash canvas, set the command listener and preload the logo.
	 */
	public SplashCanvas(CommandListener listener, int index) {
		setCommandListener(listener);
		try {
			// Only an IOException is caught. A null logo reaches paint, which then draws no logo.
			logoImage = loadLogo(index);
		} catch (IOException e) {
			// if the resource isn't available, silently keep logoImage null
			logoImage = null;
		}
	}

	/**
	 * Load the application logo.
	 */
	private static Image loadLogo(int index) throws IOException {
		Image interim;
		// Index 0 loads the GIF; any other index loads logo.png.
		switch (index)
		{
		case 0: interim = Image.createImage("/JavaPowered.gif");
			break;
		default: interim = Image.createImage("/logo.png");
		}
		return interim;
	}

	public final void showDefaultLogo(int index) {
		try {
			// The index argument is not used: this always loads logo.png.
			logoImage = loadLogo(1);
		} catch (IOException e1) {
			// On failure the previous logo stays and no repaint is requested.
			return;
		}
		repaint();
	}

	/**
	 * Draw a plain white background and center the logo on the canvas.
	 */
	public final void paint(Graphics g) {
		// background
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, getWidth(), getHeight());
		// a missing logo leaves the background alone
		if (logoImage == null)
			return;
		// center logo
		int x = (getWidth() - logoImage.getWidth()) / 2;
		// On a 176x208 canvas a 100x60 logo lands at x=38, y=74.
		int y = (getHeight() - logoImage.getHeight()) / 2;
		g.drawImage(logoImage, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
