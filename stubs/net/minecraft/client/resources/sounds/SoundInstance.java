// Stand-in for the game's sound instance (net.minecraft.client.resources.sounds).
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

/** One playing of a sound. */
public interface SoundInstance {
    Identifier getIdentifier();

    SoundSource getSource();
}
