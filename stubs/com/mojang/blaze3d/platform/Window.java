// Stand-in for the game window (Blaze3D): a real GLFW window, hidden, on GLFW's null platform.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.system.MemoryUtil;

/** The game's GLFW window; needs no display. */
public final class Window {
    private final long handle;
    private final int guiScaledWidth;
    private final int guiScaledHeight;

    public Window(int guiScaledWidth, int guiScaledHeight, int guiScale) {
        // Unlike the game's window, this one has no graphics context, so nothing can be drawn into
        // it.
        GLFW.glfwInitHint(GLFW.GLFW_PLATFORM, GLFW.GLFW_PLATFORM_NULL);
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW failed to start");
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        handle = GLFW.glfwCreateWindow(guiScaledWidth * guiScale, guiScaledHeight * guiScale, "Minecraft",
                MemoryUtil.NULL, MemoryUtil.NULL);
        if (handle == MemoryUtil.NULL) throw new IllegalStateException("GLFW failed to make a window");
        this.guiScaledWidth = guiScaledWidth;
        this.guiScaledHeight = guiScaledHeight;
    }

    public long handle() { return handle; }

    /**
     * Returns the width given to the constructor, whereas the game's window recomputes it from its
     * framebuffer size and GUI scale.
     */
    public int getGuiScaledWidth() { return guiScaledWidth; }

    public int getGuiScaledHeight() { return guiScaledHeight; }
}
