package com.renbelia.mcradio;

import com.renbelia.mcradio.music.MusicEntry;
import com.renbelia.mcradio.music.RadioMusicManager;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.minecraft.client.gui.GuiGraphicsExtractor.Text;
import net.minecraft.client.main.Main;

/** Test helper: the mod booted once in the stand-in game, driven by the game's own commands. */
final class GameDriver {
    // Row buttons' x centres and the footer's Stop button, in GUI coordinates (RadioScreen's layout)
    static final int CHECKBOX = 47, RENAME = 336, PLAY = 356, DELETE = 375;
    static final String STOP_BUTTON = "click 80 220";
    /** The status line's top. */
    static final int STATUS_Y = 223;

    static Main game;
    static Path gameDir;

    private GameDriver() {}

    static void boot(Path dir) throws Exception {
        gameDir = dir;
        game = Main.boot(dir);
    }

    /** Runs commands through the stand-in game; returns the last one's line. */
    static String run(String... commands) throws Exception {
        String said = "";
        for (String command : commands) said = game.command(command);
        return said;
    }

    static List<Text> texts() { return game.draw().graphics().texts; }

    static List<String> shown() { return texts().stream().map(Text::text).collect(Collectors.toList()); }

    static String status() {
        // Null when no text is drawn exactly at STATUS_Y, such as when no screen is open.
        return texts().stream().filter(t -> t.y() == STATUS_Y).map(Text::text).findFirst().orElse(null);
    }

    /** Scrolls until the row named {@code name} shows; returns its name's text. */
    static Text row(String name) throws Exception {
        // Looks in place, then at the top (+20) and at the end (-20); a row that shows at none of
        // these fails.
        for (String scroll : new String[] {"scroll 200 100 0", "scroll 200 100 20", "scroll 200 100 -20"}) {
            run(scroll);
            Optional<Text> text = texts().stream().filter(t -> t.text().equals(name)).findFirst();
            if (text.isPresent()) return text.get();
        }
        throw new AssertionError("no row " + name + " in " + shown());
    }

    /** Clicks the button at x on the row named {@code name}. */
    static String click(int x, String name) throws Exception {
        // 4 below the name's top, so the click falls on that row.
        return run("click " + x + " " + (row(name).y() + 4));
    }

    /** The label drawn on the row of the text, at the button's x centre. */
    static String label(Text row, int x) {
        // Matches a text whose centre, its left edge plus half its width, is within 4 of x: a text
        // 6 wide drawn at 372 centres on 375, DELETE.
        return texts().stream().filter(t -> t.y() == row.y() && t != row
                        && Math.abs(t.x() + game.minecraft.font.width(t.text()) / 2 - x) <= 4)
                .map(Text::text).findFirst().orElse(null);
    }

    static MusicEntry entry(String name) {
        return RadioMusicManager.INSTANCE.getEntries().stream()
                .filter(e -> e.getDisplayName().equals(name)).findFirst().orElse(null);
    }

    static String dataJson() throws Exception {
        return Files.readString(gameDir.resolve("mcradio/data.json"));
    }

    /** A 16-bit stereo tone, written through javax.sound. */
    static Path wav(Path dir, String name, double seconds) throws Exception {
        AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
        int frames = (int) (44100 * seconds);
        // 4 bytes a frame, 2 channels of 2 bytes each; 0.2 s is 8820 frames, 35280 bytes.
        byte[] pcm = new byte[frames * 4];
        for (int i = 0; i < frames; i++) {
            short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 44100));
            for (int c = 0; c < 2; c++) {
                // Low byte first, as the format is little-endian (bigEndian false).
                pcm[i * 4 + c * 2] = (byte) s;
                pcm[i * 4 + c * 2 + 1] = (byte) (s >> 8);
            }
        }
        Path file = dir.resolve(name);
        // The stream length is counted in frames, not bytes.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, frames),
                AudioFileFormat.Type.WAVE, file.toFile());
        return file;
    }

    /** The MP3 under src/test/resources, copied to a file. */
    static Path mp3(Path dir) throws Exception {
        Path file = dir.resolve("tone.mp3");
        // Files.copy refuses an existing target, so this works once per directory.
        Files.copy(GameDriver.class.getResourceAsStream("/tone.mp3"), file);
        return file;
    }
}
