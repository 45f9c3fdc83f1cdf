// Stand-in for the game's text field (net.minecraft.client.gui.components): types at the end, BACKSPACE deletes.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/** A one-line text field. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        setValue(value);
    }

    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    public String getValue() { return value; }

    private boolean takesInput() { return visible && isFocused(); }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!takesInput() || event.key() != GLFW.GLFW_KEY_BACKSPACE || value.isEmpty()) return false;
        value = value.substring(0, value.length() - 1);
        return true;
    }

    @Override
    public boolean charTyped(char c) {
        // Accepts any character, including control characters, whereas the game's field drops
        // characters not allowed in chat.
        if (!takesInput()) return false;
        setValue(value + c);
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        g.fill(x - 1, y - 1, x + width + 1, y + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.fill(x, y, x + width, y + height, 0xFF000000);
        g.text(font, value + (isFocused() ? "_" : ""), x + 4, y + (height - 8) / 2, 0xFFE0E0E0);
    }
}
