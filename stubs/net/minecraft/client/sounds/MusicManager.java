// Stand-in for the game's music manager (net.minecraft.client.sounds): starts and stops the game's own music.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;

/** Plays the game's background music through the sound manager. */
public class MusicManager {
    private final SoundManager soundManager;
    private SimpleSoundInstance currentMusic;

    public MusicManager(SoundManager soundManager) { this.soundManager = soundManager; }

    /**
     * Unlike the game's manager, this never picks music by itself.
     */
    public SoundEngine.PlayResult startPlaying(SoundEvent music) {
        stopPlaying();
        SimpleSoundInstance instance = SimpleSoundInstance.forMusic(music);
        SoundEngine.PlayResult result = soundManager.play(instance);
        if (result != SoundEngine.PlayResult.NOT_STARTED) currentMusic = instance;
        return result;
    }

    public void stopPlaying() {
        if (currentMusic != null) soundManager.stop(currentMusic);
        currentMusic = null;
    }
}
