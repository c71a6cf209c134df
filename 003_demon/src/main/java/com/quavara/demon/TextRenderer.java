package com.quavara.demon;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws menu, dialog, help and shop text one character a cell: 14 px cells for size 0, 7 px for
 * size 1, as the callers lay out their lines. No font file is read; lcdui's Font draws the glyphs.
 */
public final class TextRenderer {
    public TextRenderer(String fontFile) {
    }

    /**
     * argb is the colour; x, y the top left of the line; characters starting at or past width are
     * left out; mark underlines the text.
     */
    public void drawText(Graphics g, String s, int argb, int x, int y, int width, boolean mark, int size) {
        int cell = size == 0 ? 14 : 7;
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, size == 0 ? Font.SIZE_MEDIUM : Font.SIZE_SMALL));
        g.setColor(argb & 0xffffff);
        int count = 0;
        for (int i = 0; i < s.length() && x + i * cell < width; i++, count++) {
            g.drawChar(s.charAt(i), x + i * cell + (cell >> 1), y, Graphics.TOP | Graphics.HCENTER);
        }
        if (mark) {
            g.drawLine(x, y + cell + 1, x + count * cell, y + cell + 1);
        }
    }
}
