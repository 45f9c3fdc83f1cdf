// Stand-in for the game's widget base (net.minecraft.client.gui.components).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/** A rectangle on a screen that draws itself and takes input. */
public abstract class AbstractWidget {
    protected int x, y, width, height;
    protected Component message;
    protected boolean visible = true;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void setX(int x) { this.x = x; }

    public void setY(int y) { this.y = y; }

    public void setWidth(int width) { this.width = width; }

    public void setVisible(boolean visible) { this.visible = visible; }

    public boolean isVisible() { return visible; }

    public void setFocused(boolean focused) { this.focused = focused; }

    public boolean isFocused() { return focused; }

    public boolean isMouseOver(double mouseX, double mouseY) {
        // Unlike the game's widget, this check ignores whether the widget is active and tests only
        // visibility and bounds.
        return visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public void onClick() {}

    public boolean keyPressed(KeyEvent event) { return false; }

    public boolean charTyped(char c) { return false; }

    public abstract void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY);
}
