// Stand-in for the game's sound event (net.minecraft.sounds): a registered sound id.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/** A sound the game can play, by id. */
public record SoundEvent(Identifier location) {}
