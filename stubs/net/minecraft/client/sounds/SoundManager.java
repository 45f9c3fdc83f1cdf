// Stand-in for the game's sound manager (net.minecraft.client.sounds): hands sounds to the engine.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

/** The game's front to its sound engine. */
public class SoundManager {
    public final SoundEngine soundEngine = new SoundEngine();

    public SoundEngine.PlayResult play(SoundInstance sound) { return soundEngine.play(sound); }

    public void stop(SoundInstance sound) { soundEngine.stop(sound); }

    public boolean isActive(SoundInstance sound) { return soundEngine.getPlaying().contains(sound); }
}
