/*
 * Client-side Forge bus handlers connect the radio to the game: music-category sounds are filtered
 * through RadioMusicManager, the radio key opens RadioScreen, and CustomAudioPlayer volume is
 * resynced every tick while it plays. In the sound filter, the own-play check comes before the
 * active-playback check, so the manager's own tracks pass even while the radio is playing.
 */
package com.renbelia.mcradio.events;

import com.renbelia.mcradio.MCRadio;
import com.renbelia.mcradio.audio.CustomAudioPlayer;
import com.renbelia.mcradio.client.gui.RadioScreen;
import com.renbelia.mcradio.music.RadioMusicManager;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = MCRadio.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class ForgeEventHandler {

    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event) {
        if (event.getSound() == null) return;
        if (event.getSound().getSource() != SoundSource.MUSIC) return;

        RadioMusicManager mgr = RadioMusicManager.INSTANCE;

        if (mgr.isAllowingOwnPlay()) return;

        if (mgr.isActivelyPlaying()) {
            // A null sound cancels playback, so every other music-category sound is dropped while
            // the radio plays.
            event.setSound(null);
            return;
        }

        ResourceLocation loc = event.getSound().getLocation();
        // The location is converted through its string form into an Identifier for the manager's
        // block check.
        if (mgr.isBlocked(Identifier.parse(loc.toString()))) {
            event.setSound(null);
        }
    }

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        Minecraft mc = Minecraft.getInstance();
        // This returns before consumeClick, so the radio screen opens only when no other screen is
        // shown.
        if (mc.screen != null) return;

        if (MCRadio.keyOpenRadio.consumeClick()) {
            mc.setScreen(new RadioScreen());
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Client ticks fire in both START and END phases, so filtering to END makes the volume
        // sync run once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (CustomAudioPlayer.INSTANCE.isPlaying()) {
            CustomAudioPlayer.INSTANCE.syncVolume();
        }
    }
}
