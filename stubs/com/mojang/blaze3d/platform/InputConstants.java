// Stand-in for the game's input constants (Blaze3D): the kinds of key a mapping is bound to.
package com.mojang.blaze3d.platform;

/** Input constants of the game. */
public final class InputConstants {
    private InputConstants() {}

    /** How a key mapping's code is read. */
    public enum Type { KEYSYM }
}
