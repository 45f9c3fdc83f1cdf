// Stand-in for the game's key event (net.minecraft.client.input).
package net.minecraft.client.input;

/** A key press, by GLFW key code. */
public record KeyEvent(int key) {}
