/*
 * Sets up the client side of the radio feature by registering a key binding (default P) in its own
 * category, initializing the music manager once the client has started, and adding a per-tick
 * handler. On each client tick, the handler drains pending key presses to open the radio screen
 * when no other screen is shown. While custom audio is playing, it also resyncs the player's
 * volume.
 */
package com.renbelia.mcradio;

import com.renbelia.mcradio.audio.CustomAudioPlayer;
import com.renbelia.mcradio.client.gui.RadioScreen;
import com.renbelia.mcradio.music.RadioMusicManager;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.logging.LogUtils;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;

public class MCRadio implements ClientModInitializer {
    public static final String MODID = "mcradio";
    private static final Logger LOGGER = LogUtils.getLogger();

    public static KeyMapping keyOpenRadio;

    @Override
    public void onInitializeClient() {
        // The category is registered first because the key mapping below is constructed with it.
        KeyMapping.Category radioCategory = KeyMapping.Category.register(
                Identifier.fromNamespaceAndPath(MODID, "main"));
        keyOpenRadio = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.mcradio.open",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_P,
                radioCategory
        ));

        // Initialize music manager once the game directory is available
        ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
            RadioMusicManager.INSTANCE.init(FabricLoader.getInstance().getGameDir());
        });

        // Open the radio screen when the keybind is pressed and no screen is open
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The loop consumes every queued press, so presses are not carried over into later
            // ticks.
            while (keyOpenRadio.consumeClick()) {
                if (client.screen == null) {
                    client.setScreen(new RadioScreen());
                }
            }
            // Sync volume with game music slider while playing
            if (CustomAudioPlayer.INSTANCE.isPlaying()) {
                CustomAudioPlayer.INSTANCE.syncVolume();
            }
        });

        LOGGER.info("MCRadio initialized");
    }
}
