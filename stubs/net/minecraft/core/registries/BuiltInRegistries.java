// Stand-in for the game's built-in registries (net.minecraft.core.registries): some of its sound events.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/** The game's built-in registries. */
public final class BuiltInRegistries {
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>();

    static {
        // Only these ten sound events are registered, so containsKey gives false for the game's
        // other sounds.
        for (String path : new String[] {"music.menu", "music.creative", "music.game", "music.credits",
                "music.dragon", "music.end", "music.under_water", "music.nether.crimson_forest",
                "music.overworld.deep_dark", "ui.button.click"}) {
            Identifier id = Identifier.fromNamespaceAndPath("minecraft", path);
            SOUND_EVENT.register(id, new SoundEvent(id));
        }
    }

    private BuiltInRegistries() {}
}
