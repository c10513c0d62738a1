package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Referenced utility class avoiding any code repetition, referencing images to use
 * by relative path instead
 */
public final class ImageSet {
	
	private final String[] paths;
	/**
	 * There are always 10 slots, so paths needs at least 10 entries.
	 */
	private final Image[] images = new Image[10]; 
	
	public ImageSet(String[] paths) {
		this.paths = paths;
		loadImages();
	}
	
	private void loadImages() {
		//extract images into digit cell images
		for (int i=0; i < images.length; i++) {
			try {
				images[i] = Image.createImage(paths[i]);
			} 
			catch (IOException e) {
				// A failed load leaves that slot null.
				e.printStackTrace();
			}
		}
	}
	
	public final Image getImage(int number) {
		return images[number];
	}
	
	//useful method used everywhere else...
	public static Image loadImage(String path) {
        // Any failure returns null.
        Image image = null;
        try {
            image = Image.createImage(path);    
        } catch (Exception ignored) {
        }
        return image;
    }

}
