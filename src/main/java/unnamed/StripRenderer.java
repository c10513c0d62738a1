package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Renders horizontal image strips with varying widths.
 * Glyphs are mapped to slices of a sprite image and laid out in rows.
 */
public final class StripRenderer {

    private final Image image;
    private final short[] xPositions;
    private final byte[] widths;
    private final int rowHeight;
    private int gap;
    private int maxWidth;
    private int rowCount;
    private short[] rowWidths;

    /**
     * Creates a segment renderer.
     *
     * @param image       the bitmap sprite image
     * @param segments    array of segment indices (-1 = skip, -2 = new row, else = glyph index)
     * @param glyphX      x-coordinates of glyphs in the sprite
     * @param glyphWidths widths of glyphs in the sprite
     * @param height      height of each row
     * @param flags       unused
     * @param unused      unused
     */
    public StripRenderer(Image image, int segments[], short glyphX[], byte glyphWidths[], int height, int flags, int unused) {
        this.image = image;
        // Starts with room for 20 rows and grows by 10 as needed.
        rowWidths = new short[20];
        gap = 1;
        xPositions = new short[segments.length];
        widths = new byte[segments.length];
        short rowIndex = 0;
        short accumulatedWidth = 0;
        short maxRowWidth = 0;
        for (int idx = 0; idx < segments.length; idx++) {
            int segment = segments[idx];
            // Skipped entries keep width 0, so drawSegments() skips them too.
            if (segment == -1) {
                continue;
            }
            if (segment == -2) { // row break
                if (accumulatedWidth > maxRowWidth) {
                    maxRowWidth = accumulatedWidth;
                }
                rowWidths[rowIndex] = accumulatedWidth;
                accumulatedWidth = 0;
                // A row break is stored as width -2; drawSegments() treats any negative width as a
                // new row.
                widths[idx] = -2;
                rowIndex++;
                // Growing right after the increment keeps rowWidths[rowIndex] valid for the next
                // row and for the final write below.
                if (rowIndex >= rowWidths.length) {
                    short newRowW[] = new short[rowWidths.length + 10];
                    System.arraycopy(rowWidths, 0, newRowW, 0, rowWidths.length);
                    rowWidths = newRowW;
                }
                continue;
            }
            // The segment must be a valid index into glyphX and glyphWidths. A negative glyph
            // width would later be drawn as a row break.
            xPositions[idx] = glyphX[segment];
            byte width = glyphWidths[segment];
            widths[idx] = width;
            accumulatedWidth += width;
        }

        rowWidths[rowIndex] = accumulatedWidth;
        if (accumulatedWidth > maxRowWidth) {
            maxRowWidth = accumulatedWidth;
        }
        // The row count is row breaks plus one, so an empty segment array yields one row of width
        // 0.
        rowCount = rowIndex + 1;
        maxWidth = maxRowWidth;
        rowHeight = height;
    }

    /**
     * Renders a sequence of glyph segments to the graphics context.
     * Starts a new row at each row break and skips glyphs right of the clip.
     *
     * @param startX   the starting x-coordinate
     * @param startY   the starting y-coordinate
     * @param g        the graphics context
     */
    public final void drawSegments(int startX, int startY, Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        int clipRight = clipX + clipW;
        int x = startX;
        for (int i = 0; i < xPositions.length; i++) {
            int widthTarget = widths[i];
            if (widthTarget == 0) {
                continue;
            }
            if (widthTarget < 0) { // newline marker -2
                x = startX;
                // Rows are separated by gap pixels, which is 1 as set in the constructor.
                startY += rowHeight + gap;
                continue;
            }
            // Only the right edge is tested here; left and vertical clipping are left to
            // clipRect().
            if (x >= clipRight) {
                continue;
            }
            // clipRect() intersects with the caller's clip, so a glyph never draws outside it. The
            // full clip is restored after each glyph.
            g.clipRect(x, startY, widthTarget, rowHeight);
            // The sprite is shifted so the glyph's slice lands at x. A glyph at sprite x 30 drawn
            // at x 100 puts the image at 70.
            int drawX = x - xPositions[i];
            // 20 is Graphics.TOP | Graphics.LEFT (16 + 4).
            g.drawImage(image, drawX, startY, 20);
            x += widthTarget;
            g.setClip(clipX, clipY, clipW, clipH);
        }
    }

    public final int getMaxWidth() {
        return maxWidth;
    }
}
