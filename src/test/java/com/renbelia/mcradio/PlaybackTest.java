/*
 * Drives the booted game through GameDriver's commands to check toggling and playing radio tracks.
 * One game is booted for the whole class, and three files are dropped once: a 30-second WAV, the
 * bundled MP3 and an eight-byte broken.wav. Before each test all playback is stopped and the radio
 * is reopened if it was closed, so the tests share the track list and data.json but not playback.
 * Assertions read the line a command returns (its "STARTED"/"NOT_STARTED" result or trailing
 * "sounds=[...]"), the labels drawn on a row, the status line and data.json.
 */
package com.renbelia.mcradio;

import static com.renbelia.mcradio.GameDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renbelia.mcradio.audio.CustomAudioPlayer;
import com.renbelia.mcradio.music.RadioMusicManager;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.SoundEngine.PlayResult;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Toggling and playing tracks: the mixin's filter, vanilla and custom playback, volume and removal. */
class PlaybackTest {
    /**
     * Static because the boot and the drop happen once, in the static BeforeAll.
     */
    @TempDir
    static Path dir;

    @BeforeAll
    static void start() throws Exception {
        boot(dir.resolve("game"));
        // "key P" opens the radio first so that the drop reaches it. Files.write returns its path,
        // so all three files go in one space-separated drop.
        run("key P", "drop " + wav(dir, "long.wav", 30) + " " + mp3(dir) + " "
                + Files.write(dir.resolve("broken.wav"), new byte[] {1, 2, 3, 4, 5, 6, 7, 8}));
    }

    @BeforeEach
    void openRadioWithNothingPlaying() throws Exception {
        // The manager is one shared instance, so a track a previous test left playing would
        // otherwise still block music and keep playing() true.
        RadioMusicManager.INSTANCE.stopAll();
        // P opens the radio only over no screen, so it is pressed only when none is open.
        if (game.minecraft.screen == null) run("key P");
    }

    /**
     * True while the custom WAV/MP3 player plays; vanilla playback is checked through the
     * sounds=[...] list instead.
     */
    private static boolean playing() { return CustomAudioPlayer.INSTANCE.isPlaying(); }

    @Test
    void toggledTrackIsSavedAndTheGameCannotPlayItWhileDisabled() throws Exception {
        // The checkbox disables Overworld, whose id is minecraft:music.game, and the flag is
        // written to data.json straight away.
        click(CHECKBOX, "Overworld");
        assertTrue(dataJson().contains("\"minecraft:music.game\": false"));
        // While the flag is off, the game's own request to play the track is refused.
        assertTrue(run("music minecraft:music.game").startsWith("music minecraft:music.game: NOT_STARTED"));

        // DELETE does not remove a vanilla row; here it flips the flag back to true, and the game
        // may play the track again.
        click(DELETE, "Overworld");
        assertTrue(dataJson().contains("\"minecraft:music.game\": true"));
        assertTrue(run("music minecraft:music.game").startsWith("music minecraft:music.game: STARTED"));
    }

    @Test
    void vanillaTrackPlaysFromItsRowAndBlocksOtherMusicUntilStopped() throws Exception {
        // click returns the click command's line, whose sounds list shows the track now playing.
        String said = click(PLAY, "Creative Mode");
        assertTrue(said.endsWith("sounds=[minecraft:music.creative]"), said);
        assertEquals("||", label(row("Creative Mode"), PLAY));
        // While the radio's track plays, any other music the game asks for is refused.
        assertTrue(run("music minecraft:music.menu").startsWith("music minecraft:music.menu: NOT_STARTED"));

        // A second click on the same row stops it, leaving sounds empty.
        assertTrue(click(PLAY, "Creative Mode").endsWith("sounds=[]"));
        // Started again so that the footer's Stop button is checked as well, including the row's
        // label going back to ">".
        click(PLAY, "Creative Mode");
        assertTrue(run(STOP_BUTTON).endsWith("sounds=[]"));
        assertEquals(">", label(row("Creative Mode"), PLAY));
    }

    @Test
    void vanillaTrackThatRunsOutNoLongerShowsOrBlocksMusic() throws Exception {
        click(PLAY, "Ender Dragon");
        // "finish" ends the sound as if it had run out; both the row label and the music block
        // must follow.
        run("finish");
        assertEquals(">", label(row("Ender Dragon"), PLAY));
        assertTrue(run("music minecraft:music.menu").startsWith("music minecraft:music.menu: STARTED"));
    }

    @Test
    void customWavAndMp3PlayToTheDeviceUntilStopped() throws Exception {
        // Audio output is written to this raw file, so its growth between two waits shows samples
        // still reaching the device.
        Path device = Path.of("target/audio-out.raw");
        click(PLAY, "long");
        run("wait 300");
        // Size after 300 ms is the baseline; after 500 ms more the file must be larger.
        long early = Files.size(device);
        run("wait 500");
        assertTrue(playing() && Files.size(device) > early, "the WAV goes to the device");
        assertEquals("||", label(row("long"), PLAY));
        // Play on the row that is playing stops it, as for vanilla rows.
        click(PLAY, "long");
        assertFalse(playing());

        click(PLAY, "tone");
        run("wait 300");
        assertTrue(playing(), "the MP3 decodes through the bundled jlayer.bin");
        // lastError stays null, so the MP3 decoded without failure.
        assertNull(CustomAudioPlayer.INSTANCE.lastError);
        run(STOP_BUTTON);
        assertFalse(playing());
    }

    @Test
    void brokenFileShowsItsErrorInTheStatusLine() throws Exception {
        // These eight bytes do not read as audio: within 300 ms playback has ended and the status
        // line starts with "Error: ".
        click(PLAY, "broken");
        run("wait 300");
        assertFalse(playing());
        assertTrue(status().startsWith("Error: "), status());
    }

    @Test
    void customTrackVolumeFollowsTheMusicSlider() throws Exception {
        click(PLAY, "long");
        // The 200 ms wait lets the line open before the music slider is set to 0.5.
        run("wait 200", "volume 0.5");
        // activeLine is private, so reflection reads the open SourceDataLine to check its gain
        // directly.
        Field field = CustomAudioPlayer.class.getDeclaredField("activeLine");
        field.setAccessible(true);
        SourceDataLine line = (SourceDataLine) field.get(CustomAudioPlayer.INSTANCE);
        float gain = ((FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN)).getValue();
        // The slider is restored before asserting, so a failure does not leave later tests at half
        // volume.
        run("volume 1");
        // The slider's linear 0.5 becomes decibels: 20 × log10(0.5) ≈ −6.02 dB, accepted within
        // 0.1 dB.
        assertEquals(20 * Math.log10(0.5), gain, 0.1);
    }

    @Test
    void removedTrackIsGoneFromListAndFileAndStops() throws Exception {
        // A fresh file, so removing it leaves the tracks other tests use alone.
        Path gone = wav(dir, "gone.wav", 30);
        run("drop " + gone);
        click(PLAY, "gone");
        // Playing the track first checks that removing it also stops playback.
        click(DELETE, "gone");
        assertFalse(playing());
        assertNull(entry("gone"));
        assertFalse(dataJson().contains(gone.toString()));
    }

    @Test
    void mixinPassesOwnPlaysAndNonMusicButBlocksOtherMusicWhileTheRadioPlays() throws Exception {
        // End Credits is disabled first, so its play below passes only because the radio itself
        // asked for it.
        click(CHECKBOX, "End Credits");
        assertTrue(click(PLAY, "End Credits").endsWith("sounds=[minecraft:music.credits]"), "its own plays pass");
        // Enabled again so that the flag does not carry into other tests.
        click(CHECKBOX, "End Credits");

        click(PLAY, "long");
        // A UI click sound is played while the custom track is on: non-music sounds must still
        // start; it is stopped right after.
        SimpleSoundInstance click = new SimpleSoundInstance(
                BuiltInRegistries.SOUND_EVENT.getValue(Identifier.parse("ui.button.click")), SoundSource.MASTER);
        assertEquals(PlayResult.STARTED, game.minecraft.getSoundManager().play(click));
        game.minecraft.getSoundManager().stop(click);
        // Other music is still refused; the next test's BeforeEach stops the custom track.
        assertTrue(run("music minecraft:music.end").startsWith("music minecraft:music.end: NOT_STARTED"));
    }
}
