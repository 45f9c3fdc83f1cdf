// Stand-in for the game's chat component (net.minecraft.network.chat): plain text only.
package net.minecraft.network.chat;

/** A piece of text shown by the game. */
public record Component(String getString) {
    public static Component literal(String text) { return new Component(text); }
}
