// Stand-in for the game's simple sound instance (net.minecraft.client.resources.sounds).
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/** A sound instance of one event under one category. */
public class SimpleSoundInstance implements SoundInstance {
    private final Identifier identifier;
    private final SoundSource source;

    public SimpleSoundInstance(SoundEvent event, SoundSource source) {
        this.identifier = event.location();
        this.source = source;
    }

    public static SimpleSoundInstance forMusic(SoundEvent event) {
        return new SimpleSoundInstance(event, SoundSource.MUSIC);
    }

    @Override
    public Identifier getIdentifier() { return identifier; }

    @Override
    public SoundSource getSource() { return source; }
}
