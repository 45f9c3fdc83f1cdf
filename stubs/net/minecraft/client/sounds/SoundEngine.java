// Stand-in for the game's sound engine (net.minecraft.client.sounds): keeps what plays, makes no sound.
// The stand-in game hooks the mods' @Inject(method = "play", at = @At("HEAD")) handlers in, as Mixin would.
package net.minecraft.client.sounds;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import net.minecraft.client.resources.sounds.SoundInstance;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Starts and stops sound instances. */
public class SoundEngine {
    /** Whether a sound started. */
    public enum PlayResult { STARTED, NOT_STARTED }

    private static final List<BiConsumer<SoundInstance, CallbackInfoReturnable<PlayResult>>> HEAD_HOOKS =
            new CopyOnWriteArrayList<>();

    private final List<SoundInstance> playing = new CopyOnWriteArrayList<>();

    /** Injects a handler at the head of {@link #play}. */
    public static void injectAtPlayHead(BiConsumer<SoundInstance, CallbackInfoReturnable<PlayResult>> handler) {
        HEAD_HOOKS.add(handler);
    }

    public PlayResult play(SoundInstance sound) {
        CallbackInfoReturnable<PlayResult> cir = new CallbackInfoReturnable<>("play", true);
        for (BiConsumer<SoundInstance, CallbackInfoReturnable<PlayResult>> hook : HEAD_HOOKS) {
            hook.accept(sound, cir);
            if (cir.isCancelled()) return cir.getReturnValue();
        }
        playing.add(sound);
        return PlayResult.STARTED;
    }

    public void stop(SoundInstance sound) { playing.remove(sound); }

    public List<SoundInstance> getPlaying() { return playing; }
}
