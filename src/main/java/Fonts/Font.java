package Fonts;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bitmap font: charCount glyphs side by side in one image strip, each image width / charCount
 * wide and the full image height.
 */
public class Font {

    /** Glyph order of alfabet.png, used by drawText. */
    private static final String TEXT_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789.,!?:-";
    /** Glyph order of mynum.png, used by drawNumber. */
    private static final String NUMBER_CHARS = "0123456789/:+-";

    private Image image;
    private int charWidth, charHeight, spacing;

    /**
     * spacing is the extra pixels between two characters.
     */
    public Font(Image image, int charCount, int spacing) {
        this.image = image;
        this.charWidth = image.getWidth() / charCount;
        this.charHeight = image.getHeight();
        this.spacing = spacing;
    }

    public final void drawText(Graphics g, int x, int y, String text) {
        draw(g, x, y, text, TEXT_CHARS);
    }

    public final void drawNumber(Graphics g, int x, int y, String text) {
        draw(g, x, y, text, NUMBER_CHARS);
    }

    /**
     * Each glyph is drawn like a FrameAnimation frame: clip to the cell, shift the strip left. A
     * character the strip lacks, such as a space, leaves one glyph's width blank. The clip is
     * restored afterwards.
     */
    private void draw(Graphics g, int x, int y, String text, String chars) {
        int clipX = g.getClipX(), clipY = g.getClipY();
        int clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
        for (int i = 0; i < text.length(); i++) {
            int index = chars.indexOf(text.charAt(i));
            if (index >= 0) {
                g.setClip(x, y, charWidth, charHeight);
                g.drawImage(image, x - index*charWidth, y, g.LEFT | g.TOP);
            }
            x += charWidth + spacing;
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
