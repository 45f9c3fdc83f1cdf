package com.renbelia.mcradio.mixin;

import com.renbelia.mcradio.music.RadioMusicManager;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.sounds.SoundSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SoundEngine.class)
public abstract class SoundEngineMixin {

    @Inject(method = "play", at = @At("HEAD"), cancellable = true)
    private void mcradio$filterMusic(SoundInstance sound,
            CallbackInfoReturnable<SoundEngine.PlayResult> cir) {
        if (sound == null) return;
        // Only intercept music category sounds
        if (sound.getSource() != SoundSource.MUSIC) return;

        RadioMusicManager mgr = RadioMusicManager.INSTANCE;

        // Always allow our own sounds
        if (mgr.isAllowingOwnPlay()) return;

        // If our station is playing, block any other music
        if (mgr.isActivelyPlaying()) {
            cir.setReturnValue(SoundEngine.PlayResult.NOT_STARTED);
            return;
        }

        // Check the disabled list for vanilla sounds
        if (mgr.isBlocked(sound.getIdentifier())) {
            cir.setReturnValue(SoundEngine.PlayResult.NOT_STARTED);
        }
    }
}
