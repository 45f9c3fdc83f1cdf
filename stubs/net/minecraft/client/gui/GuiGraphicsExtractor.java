// Stand-in for the game's GUI renderer (net.minecraft.client.gui): draws with java.awt onto an image,
// and keeps the text it drew so that what a screen shows can be read back.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/** Draws rectangles and text in GUI coordinates. */
public class GuiGraphicsExtractor {
    /** A text as drawn: its left edge, top and ARGB colour. */
    public record Text(String text, int x, int y, int color) {}

    public final List<Text> texts = new ArrayList<>();
    private final Graphics2D graphics;

    public GuiGraphicsExtractor(BufferedImage image, int guiScale) {
        graphics = image.createGraphics();
        graphics.scale(guiScale, guiScale);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void text(Font font, String text, int x, int y, int color) {
        texts.add(new Text(text, x, y, color));
        graphics.setColor(new Color(color, true));
        graphics.setFont(font.awtFont);
        graphics.drawString(text, x, y + font.lineHeight - 2);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color);
    }
}
