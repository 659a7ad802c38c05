/*
 * Draws a bordered horizontal gauge whose filled part grows by a fixed unit width per advance
 * call. The instance holds the size, colours and fill count, while draw takes the position on each
 * call and paints the border, the filled run and the empty remainder in that order.
 */
import javax.microedition.lcdui.Graphics;

public final class ProgressBar {
    private short originX;
    private short originY;
    private short width;
    private short height;
    private short unitWidth;
    private byte filled;
    private int borderColor;
    private int fillColor;
    private int emptyColor;

    /**
     * The filled count starts at zero, so a new bar paints only its border and the empty colour.
     */
    public ProgressBar(short width, short height, short unitWidth, int borderColor, int fillColor, int emptyColor) {
        this.width = width;
        this.height = height;
        this.unitWidth = unitWidth;
        this.filled = 0;
        this.borderColor = borderColor;
        this.fillColor = fillColor;
        this.emptyColor = emptyColor;
    }

    public final void draw(Graphics graphics, short originX, short originY) {
        this.originX = originX;
        this.originY = originY;
        // drawRect spans width+1 by height+1 pixels, so the clip is one larger than the stored
        // size to keep the right and bottom border edges.
        graphics.setClip(this.originX, this.originY, this.width + 1, this.height + 1);
        graphics.setColor(this.borderColor);
        graphics.drawRect(this.originX, this.originY, this.width, this.height);
        graphics.setColor(this.fillColor);
        // With unitWidth 5 and filled 4 the fill runs 19 pixels from originX+1; with filled 0 the
        // width is -1 and nothing is filled.
        graphics.fillRect(this.originX + 1, this.originY + 1, this.unitWidth * this.filled - 1, this.height - 1);
        graphics.setColor(this.emptyColor);
        // With width 50, unitWidth 5 and filled 4 the empty part starts at originX+21 and is 29
        // pixels wide, reaching originX+49 inside the border.
        graphics.fillRect(this.originX + this.unitWidth * this.filled + 1, this.originY + 1, this.width - this.unitWidth * this.filled - 1, this.height - 1);
    }

    public final void advance() {
        this.filled++;
    }
}
