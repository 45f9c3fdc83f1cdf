/*
 * Checks that settings survive a restart. A first game runs in a child JVM with the test's
 * classpath and is fed commands on its standard input; then the same game directory is booted
 * again in this JVM. Between the two sessions b.wav is deleted and Main Menu's saved key is
 * rewritten to its path-only form, so the restart must read both key forms and drop custom tracks
 * whose file is gone. The child's output is kept for the start-up check.
 */
package com.renbelia.mcradio;

import static com.renbelia.mcradio.GameDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renbelia.mcradio.music.MusicEntry;
import com.renbelia.mcradio.music.RadioMusicManager;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.KeyMapping;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/**
 * A first session in the stand-in game's own process sets tracks up and quits;
 * the game then starts again, here, on the same game dir.
 */
class StartAndRestartTest {
    @TempDir
    static Path dir;
    /**
     * The first session's standard output and error, merged.
     */
    static String firstSession;

    @BeforeAll
    static void playFirstSessionThenRestart() throws Exception {
        Path game = dir.resolve("game");
        Path gone = wav(dir, "b.wav", 0.2);
        // Same java binary and classpath, so the child runs the same game and mod classes.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.minecraft.client.main.Main", "--gameDir", game.toString())
                .redirectErrorStream(true).start();
        // The x values match CHECKBOX, DELETE and RENAME; one BACKSPACE erases "a" before typing
        // Kept. Closing the stream ends the input after "quit".
        try (OutputStream in = process.getOutputStream()) {
            // open; add a.wav and b.wav; untick Main Menu, x on Creative Mode; to the list's end, rename a to Kept
            in.write(String.join("\n", "key P", "drop " + wav(dir, "a.wav", 0.2) + " " + gone,
                    "click 47 44", "click 375 64", "scroll 200 100 -20", "click 336 176",
                    "key BACKSPACE", "type Kept", "key ENTER", "key ESCAPE", "quit", "").getBytes(StandardCharsets.UTF_8));
        }
        // All output is read until the stream closes, before waitFor, so the child cannot block on
        // a full pipe.
        firstSession = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();

        // With b.wav gone, its entry must be dropped on restart.
        Files.delete(gone);
        // a key by its path only, as older saves have it
        Path data = game.resolve("mcradio/data.json");
        // Only the first match is rewritten, turning Main Menu's full id into the path-only key.
        Files.writeString(data, Files.readString(data).replaceFirst("\"minecraft:music.menu\": false", "\"music.menu\": false"));
        // boot sets gameDir, which dataJson and the mcradio directory check read.
        boot(game);
    }

    private static Map<String, String> namesById() {
        // Vanilla entries only, keyed by id; toMap throws on a duplicate id.
        return RadioMusicManager.INSTANCE.getEntries().stream().filter(e -> !e.isCustom())
                .collect(Collectors.toMap(MusicEntry::getId, MusicEntry::getDisplayName));
    }

    @Test
    void startRegistersTheKeyAndBuildsTheMusicList() {
        // The log line shows the client entry point ran in the first session.
        assertTrue(firstSession.contains("MCRadio initialized"), firstSession);
        assertTrue(KeyMapping.ALL.stream().anyMatch(k -> k.getName().equals("key.mcradio.open") && k.getKey() == GLFW.GLFW_KEY_P));
        assertTrue(Files.isDirectory(gameDir.resolve("mcradio")));
        Map<String, String> names = namesById();
        assertEquals("Main Menu", names.get("minecraft:music.menu"));
        assertEquals("Nether / crimson forest", names.get("minecraft:music.nether.crimson_forest"));
        // Exactly nine vanilla entries, so only music sounds are listed.
        assertEquals(9, names.size(), "music only: " + names);
    }

    @Test
    void restartBringsBackFlagsNamesAndCustomTracksWhoseFileIsThere() {
        List<MusicEntry> entries = RadioMusicManager.INSTANCE.getEntries();
        // Disabled through the rewritten path-only key.
        assertFalse(entry("Main Menu").isEnabled(), "key by path only");
        assertFalse(entry("Creative Mode").isEnabled(), "key by full id");
        assertTrue(entry("Overworld").isEnabled());
        // Only Kept is left among the custom tracks: a.wav was renamed and b.wav's file is gone.
        assertEquals(List.of("Kept"), entries.stream().filter(MusicEntry::isCustom)
                .map(MusicEntry::getDisplayName).collect(Collectors.toList()), "b.wav is gone");
    }
}
