// Stand-in for the game's mouse button event (net.minecraft.client.input).
package net.minecraft.client.input;

/** A left click at GUI coordinates. */
public record MouseButtonEvent(double x, double y) {}
