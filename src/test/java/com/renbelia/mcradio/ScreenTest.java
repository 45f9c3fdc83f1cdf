/*
 * Checks the radio screen through the game's commands: opening it with P, the list of vanilla and
 * custom rows, dropping files, renaming, scrolling and closing. One game is booted for the class,
 * and each test reopens the radio only if a previous test closed it, so dropped tracks and
 * data.json build up across tests. Rows are found by scrolling with GameDriver.row, and buttons by
 * a label centred within 4 pixels of a button's x.
 */
package com.renbelia.mcradio;

import static com.renbelia.mcradio.GameDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renbelia.mcradio.music.MusicEntry;
import com.renbelia.mcradio.music.RadioMusicManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor.Text;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The radio screen: opening, the list, drops, renaming, scrolling and closing. */
class ScreenTest {
    @TempDir
    static Path dir;

    @BeforeAll
    static void start() throws Exception {
        boot(dir.resolve("game"));
    }

    @BeforeEach
    void openRadio() throws Exception {
        // Several tests end by closing the screen with ESCAPE, so it is reopened only when no
        // screen is open.
        if (game.minecraft.screen == null) run("key P");
    }

    private static long customCount() {
        // Custom entries only, used to show a rejected drop adds nothing.
        return RadioMusicManager.INSTANCE.getEntries().stream().filter(MusicEntry::isCustom).count();
    }

    @Test
    void pOpensTheRadioOnlyWhenNoScreenIsOpen() throws Exception {
        // ESCAPE closes the radio first, so P meets no screen and opens it; the returned line
        // starts with the open screen's title.
        run("key ESCAPE");
        assertTrue(run("key P").startsWith("screen=MCRadio"));
        // With another screen open, P leaves that screen in place.
        game.minecraft.setScreen(new Screen(Component.literal("Other")) {});
        assertTrue(run("key P").startsWith("screen=Other"));
        // Cleared so that the next test's BeforeEach can open the radio.
        game.minecraft.setScreen(null);
    }

    @Test
    void listShowsVanillaTracksThenCustomOnesWithTheirButtons() throws Exception {
        run("key ESCAPE", "key P");
        List<String> top = shown();
        // The first track's name is the second text after the title.
        assertEquals("Main Menu", top.get(top.indexOf("MCRadio") + 2));
        assertTrue(top.contains("Nether / crimson forest"));
        assertEquals("Drop MP3 / WAV files here to add tracks", status());

        String longName = "an_uncommonly_long_track_name_that_cannot_fit_in_one_row_of_the_radio_list";
        // Scrolling by −50 moves toward the list's end, where the custom rows are.
        run("drop " + wav(dir, "short.wav", 0.2) + " " + wav(dir, longName + ".wav", 0.2), "scroll 200 100 -50");
        Text shortRow = row("short");
        List<String> bottom = shown();
        // The custom-track header must come before the first custom row.
        int header = bottom.indexOf("--- Custom Tracks ---");
        assertTrue(header >= 0 && header < bottom.indexOf("short"));
        assertEquals(List.of("R", ">", "x"), List.of(label(shortRow, RENAME), label(shortRow, PLAY), label(shortRow, DELETE)));
        // The long name is cut to fit the row and ends in "..."; what is left must be the start of
        // the name.
        String cut = bottom.stream().filter(t -> t.endsWith("...")).findFirst().orElseThrow();
        assertTrue(longName.startsWith(cut.substring(0, cut.length() - 3)));
        // label finds no text at RENAME's x on a vanilla row.
        assertNull(label(row("Overworld"), RENAME), "vanilla rows have no rename button");
    }

    @Test
    void droppedAudioFilesAreAddedOnceNamedAfterTheirFile() throws Exception {
        Path a = wav(dir, "dropped.wav", 0.2);
        // The same WAV is dropped twice in one drop, and only one entry may result, counted by
        // file path.
        run("drop " + a + " " + mp3(dir) + " " + a);
        assertTrue(status().startsWith("Added "));
        assertEquals(1, RadioMusicManager.INSTANCE.getEntries().stream()
                .filter(e -> a.toString().equals(e.getFilePath())).count());
        // The MP3 entry is named after its file, without the extension.
        assertNotNull(entry("tone"));
        assertTrue(dataJson().contains("dropped.wav"));

        long before = customCount();
        // A text file is refused with a status message and no new entry.
        Path text = Files.writeString(dir.resolve("notes.txt"), "not audio");
        run("drop " + text);
        assertEquals("Only MP3/WAV files supported", status());
        assertEquals(before, customCount());
    }

    @Test
    void renameWithEnterSavesTheNewName() throws Exception {
        run("drop " + wav(dir, "old.wav", 0.2));
        click(RENAME, "old");
        // Three BACKSPACEs erase "old" before typing; ENTER saves the name to data.json.
        run("key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "type Night", "key ENTER");
        assertNotNull(entry("Night"));
        assertTrue(dataJson().contains("\"Night\""));
    }

    @Test
    void renameKeepsTheNameWhenEmptyOrEscapedAndEndsOnAClickElsewhere() throws Exception {
        run("drop " + wav(dir, "kept.wav", 0.2));
        click(RENAME, "kept");
        // Four BACKSPACEs empty "kept"; ENTER on an empty field keeps the old name.
        run("key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key ENTER");
        assertNotNull(entry("kept"), "an empty name keeps the old one");

        click(RENAME, "kept");
        // run returns the ESCAPE line: the screen is still MCRadio and the typed text is dropped.
        assertEquals("screen=MCRadio sounds=[]", run("type Lost", "key ESCAPE"), "ESCAPE ends the rename, not the screen");
        assertNotNull(entry("kept"));

        click(RENAME, "kept");
        // A click at (200, 3), away from the field, ends the rename and keeps its text: "kept"
        // plus "Clicked", as nothing was erased.
        run("type Clicked", "click 200 3");
        assertNotNull(entry("keptClicked"));
    }

    @Test
    void wheelScrollsTheList() throws Exception {
        // row scrolls until Main Menu shows, leaving the list at its top.
        row("Main Menu");
        // One wheel step down moves Main Menu out and makes Creative Mode the first row.
        run("scroll 200 100 -1");
        List<String> shown = shown();
        assertFalse(shown.contains("Main Menu"));
        assertEquals("Creative Mode", shown.get(shown.indexOf("MCRadio") + 2));
    }

    @Test
    void escapeClosesSavesAndGivesTheWindowItsDropCallbackBack() throws Exception {
        // The save file is deleted first, so the assertion shows closing writes it.
        Files.deleteIfExists(gameDir.resolve("mcradio/data.json"));
        assertEquals("screen=none sounds=[]", run("key ESCAPE"));
        assertTrue(dataJson().contains("minecraft:music.menu"));
        // Once closed, a drop goes back to the window's own handler, which reports the file as
        // ignored and adds no entry.
        assertTrue(run("drop " + wav(dir, "late.wav", 0.2)).startsWith("the game ignores 1"));
        assertNull(entry("late"));
    }

    @Test
    void closingAfterAResizeStillGivesTheWindowItsDropCallbackBack() throws Exception {
        // Closing after a resize must still restore the window's drop callback.
        run("resize", "key ESCAPE");
        assertTrue(run("drop " + wav(dir, "resized.wav", 0.2)).startsWith("the game ignores 1"));
        assertNull(entry("resized"));
    }
}
