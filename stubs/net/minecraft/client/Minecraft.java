// Stand-in for the game client (net.minecraft.client): its window, screen, options and sound.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;

/** The one game client. */
public class Minecraft {
    private static Minecraft instance;

    public final Options options = new Options();
    public final Font font = new Font();
    public Screen screen;
    private final Window window;
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager(soundManager);

    public Minecraft(Window window) {
        this.window = window;
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    /** Shows a screen (null for none), sized to the window's GUI. */
    public void setScreen(Screen screen) {
        if (this.screen != null) this.screen.removed();
        // Null leaves none; without a world the game would show its title screen.
        this.screen = screen;
        if (screen != null) {
            screen.added();
            screen.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public Window getWindow() { return window; }

    public SoundManager getSoundManager() { return soundManager; }

    public MusicManager getMusicManager() { return musicManager; }
}
