// Stand-in for the game's sound categories (net.minecraft.sounds).
package net.minecraft.sounds;

/** The category a sound plays under, each with its own volume slider. */
public enum SoundSource { MASTER, MUSIC }
