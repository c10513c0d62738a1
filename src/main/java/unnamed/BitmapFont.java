/*
 * Loads a proportional bitmap font from a resource on first use and turns strings into arrays of
 * glyph indices for StripRenderer. get keeps one instance per resource path in a shared table, and
 * layoutText reads the resource lazily: a case flag, the character set as UTF, one width byte per
 * character, then the glyph strip image. The widths are summed into per-glyph x offsets into that
 * strip.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class BitmapFont {
    private boolean caseSensitive;
    private String charset;
    private byte[] widths;
    private short[] offsets;
    private Image image;
    private int imageHeight;
    private int spaceIndex;
    private String resourcePath;
    private static Hashtable cache = new Hashtable();

    private BitmapFont(String string) {
        this.resourcePath = string;
    }

    public final StripRenderer layoutText(String string) {
        if (this.image == null) {
            DataInputStream in = null;
            try {
                InputStream stream = this.getClass().getResourceAsStream(this.resourcePath);
                if (stream == null) {
                    return null;
                }
                in = new DataInputStream(stream);
                this.caseSensitive = in.readBoolean();
                this.charset = in.readUTF();
                // Holds -1 when the charset has no space character.
                this.spaceIndex = this.charset.indexOf(32);
                int count = this.charset.length();
                this.widths = new byte[count];
                this.offsets = new short[count];
                // The running sum gives each glyph's x start in the strip: widths 3, 5, 4 give
                // offsets 0, 3, 8.
                short offset = 0;
                for (int i = 0; i < count; ++i) {
                    byte width = in.readByte();
                    this.widths[i] = width;
                    this.offsets[i] = offset;
                    offset = (short) (offset + width);
                }
                // The image is decoded from the bytes left after the width table.
                this.image = Image.createImage((InputStream) in);
                this.imageHeight = this.image.getHeight();
                // The path is cleared only after a full load, so a failed load leaves image null
                // and the next call tries again with the path.
                this.resourcePath = null;
            } catch (IOException e) {
                return null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        if (!this.caseSensitive) {
            string = string.toLowerCase();
        }
        int length = string.length();
        int[] indices = new int[length];
        int i = length - 1;
        while (i >= 0) {
            char c = string.charAt(i);
            if (c == '\n') {
                indices[i] = -2;
            } else {
                // A character missing from the charset maps to -1, while a line break is marked
                // with -2.
                indices[i] = this.charset.indexOf(c);
            }
            --i;
        }
        return new StripRenderer(this.image, indices, this.offsets, this.widths, this.imageHeight, this.spaceIndex, 1);
    }

    public static BitmapFont get(String string) {
        BitmapFont bitmapFont = (BitmapFont) cache.get(string);
        if (bitmapFont == null) {
            bitmapFont = new BitmapFont(string);
            cache.put(string, bitmapFont);
        }
        return bitmapFont;
    }

    /**
     * Only the table entry is dropped, so instances already handed out keep their loaded data.
     */
    public static void evict(String string) {
        cache.remove(string);
    }
}
