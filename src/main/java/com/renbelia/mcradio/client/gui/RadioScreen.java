/*
 * Shows a client-side radio window listing the tracks held by RadioMusicManager. Each row has an
 * enable checkbox, a play/stop button, a delete button (which toggles vanilla tracks instead) and,
 * for custom tracks only, a rename button. A footer has a Stop button and a status line. MP3 and
 * WAV files dropped onto the game window are added through a GLFW drop callback that is installed
 * in added() and restored in removed(). The layout fields computed in init() are shared by
 * rendering, clicking and scrolling, and mouseClicked mirrors the row geometry of renderTrackList.
 * Rename mode lasts while renamingEntry is non-null and the EditBox is visible.
 */
package com.renbelia.mcradio.client.gui;

import com.renbelia.mcradio.audio.CustomAudioPlayer;
import com.renbelia.mcradio.music.MusicEntry;
import com.renbelia.mcradio.music.RadioMusicManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWDropCallback;

public class RadioScreen extends Screen {

    // --- Layout Constants ---
    private static final int GUI_W = 360;
    /**
     * The panel height is clamped into this range in init, so short windows still get a 140-pixel
     * panel even if it overflows the screen.
     */
    private static final int GUI_H_MAX = 270;
    private static final int GUI_H_MIN = 140;
    private static final int HEADER_H = 24;
    private static final int FOOTER_H = 32;
    private static final int ROW_H = 20;
    private static final int PADDING = 6;

    // --- Colors (ARGB) ---
    private static final int COL_BG = 0xE0101018;
    private static final int COL_PANEL = 0xFF1A1A28;
    private static final int COL_BORDER = 0xFF3A3A5A;
    private static final int COL_ROW_EVEN = 0xFF161622;
    private static final int COL_ROW_ODD = 0xFF1E1E2E;
    private static final int COL_ROW_HOVER = 0xFF252538;
    private static final int COL_ROW_PLAYING = 0xFF1A2A1A;
    private static final int COL_ACCENT = 0xFF5A8FFF;
    private static final int COL_ACCENT_DIM = 0xFF3A5FAA;
    private static final int COL_TEXT = 0xFFDDDDFF;
    private static final int COL_TEXT_DIM = 0xFF888899;
    private static final int COL_GREEN = 0xFF55DD55;
    private static final int COL_RED = 0xFFDD5555;
    private static final int COL_ORANGE = 0xFFFFAA33;
    private static final int COL_CHECK_ON = 0xFF44BB44;
    private static final int COL_CHECK_OFF = 0xFF555566;

    // --- State ---
    private int guiX, guiY, guiH;
    private int listX, listY, listW, listH;
    /**
     * Index of the first entry drawn; kept within 0..(entries - visible rows) by renderTrackList
     * and mouseScrolled.
     */
    private int scrollOffset = 0;
    /**
     * Rewritten on every frame to the index of the entry under the cursor, or -1 when the cursor
     * is over no row.
     */
    private int hoveredRow = -1;
    private Button stopButton;

    // GLFW drop callback
    private GLFWDropCallback previousDropCallback = null;

    // Rename mode
    private EditBox renameBox;
    /**
     * Non-null exactly while a rename is in progress; keyPressed and mouseClicked branch on it.
     */
    private MusicEntry renamingEntry = null;

    // Drop feedback
    private String dropMessage = null;
    /**
     * Wall-clock time in milliseconds after which the drop message stops showing.
     */
    private long dropMessageExpiry = 0;

    public RadioScreen() {
        super(Component.literal("MCRadio"));
    }

    @Override
    protected void init() {
        // Example: a height of 200 gives min(270, 192) = 192, which stays 192; a height of 100
        // gives 92, which is raised to 140.
        guiH = Math.max(GUI_H_MIN, Math.min(GUI_H_MAX, this.height - 8));
        guiX = (this.width - GUI_W) / 2;
        // Clamped to 4 so a panel taller than the screen starts near the top instead of above it.
        guiY = Math.max(4, (this.height - guiH) / 2);

        listX = guiX + PADDING;
        listY = guiY + HEADER_H + PADDING;
        listW = GUI_W - PADDING * 2;
        // Example: with guiH 270 the list is 270 - 24 - 32 - 6 = 208 pixels tall, so it shows 10
        // full rows of 20.
        listH = guiH - HEADER_H - FOOTER_H - PADDING;

        // The buttons sit PADDING below the footer divider line.
        int footerY = guiY + guiH - FOOTER_H + PADDING;
        int btnW = 60;

        stopButton = Button.builder(Component.literal("\u25A0 Stop"), btn ->
                RadioMusicManager.INSTANCE.stopAll()
        ).bounds(guiX + PADDING, footerY, btnW, 20).build();
        addRenderableWidget(stopButton);

        // Hidden rename text box
        renameBox = new EditBox(this.font, guiX + PADDING, listY, listW - 60, 18, Component.literal(""));
        renameBox.setVisible(false);
        renameBox.setMaxLength(64);
        addRenderableWidget(renameBox);
    }

    @Override
    public void added() {
        // Set up drag & drop once: init runs again on every resize
        setupDropCallback();
    }

    private void setupDropCallback() {
        long window = Minecraft.getInstance().getWindow().handle();
        // glfwSetDropCallback returns the callback it replaces, which is kept so it can be
        // restored later.
        previousDropCallback = GLFW.glfwSetDropCallback(window, (win, count, names) -> {
            List<File> accepted = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                // Decodes the i-th dropped path from the native array GLFW passes in.
                String path = GLFWDropCallback.getName(names, i);
                // Lower-casing with Locale.ROOT makes the extension check ignore case and avoids
                // locale-specific case mapping.
                String lower = path.toLowerCase(Locale.ROOT);
                if (lower.endsWith(".mp3") || lower.endsWith(".wav")) {
                    accepted.add(new File(path));
                }
            }
            if (!accepted.isEmpty()) {
                for (File f : accepted) {
                    RadioMusicManager.INSTANCE.addCustomFile(f);
                }
                dropMessage = "Added " + accepted.size() + " track(s)";
            } else {
                dropMessage = "Only MP3/WAV files supported";
            }
            // Either message is shown in the status bar for three seconds, unless an audio error
            // overrides it.
            dropMessageExpiry = System.currentTimeMillis() + 3000;
        });
    }

    @Override
    public void removed() {
        // Restore previous drop callback, whether closed or replaced by another screen
        long window = Minecraft.getInstance().getWindow().handle();
        // Putting the old callback back returns ours, whose native memory is released with free().
        GLFWDropCallback ourCallback = GLFW.glfwSetDropCallback(window, previousDropCallback);
        if (ourCallback != null) ourCallback.free();
        previousDropCallback = null;
    }

    @Override
    public void onClose() {
        // A rename that was not confirmed is discarded before the track list is saved.
        cancelRename();
        RadioMusicManager.INSTANCE.save();
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind the radio window.
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Dark overlay over the game
        g.fill(0, 0, this.width, this.height, 0x88000000);

        // Main panel
        drawPanel(g, guiX, guiY, GUI_W, guiH);

        // Title bar
        g.fill(guiX, guiY, guiX + GUI_W, guiY + HEADER_H, COL_PANEL);
        drawHLine(g, guiX, guiY + HEADER_H - 1, GUI_W);
        g.centeredText(this.font, "MCRadio", guiX + GUI_W / 2, guiY + 7, COL_ACCENT);

        // Footer
        int footerTop = guiY + guiH - FOOTER_H;
        drawHLine(g, guiX, footerTop, GUI_W);
        g.fill(guiX, footerTop, guiX + GUI_W, guiY + guiH, COL_PANEL);

        // Status bar
        String audioErr = CustomAudioPlayer.INSTANCE.lastError;
        String hint;
        int hintColor;
        if (audioErr != null) {
            // Errors wider than 344 pixels are cut to 336 pixels plus an ellipsis so they fit
            // inside the panel.
            String display = this.font.width(audioErr) > GUI_W - 16
                    ? this.font.plainSubstrByWidth(audioErr, GUI_W - 24) + "..." : audioErr;
            hint = "Error: " + display;
            hintColor = COL_RED;
        } else if (dropMessage != null && System.currentTimeMillis() < dropMessageExpiry) {
            hint = dropMessage;
            hintColor = COL_GREEN;
        } else {
            hint = "Drop MP3 / WAV files here to add tracks";
            hintColor = COL_TEXT_DIM;
        }
        // The status line is drawn inside the footer, 13 pixels above the panel's bottom edge.
        g.centeredText(this.font, hint, guiX + GUI_W / 2, guiY + guiH - 13, hintColor);

        // Track list
        renderTrackList(g, mouseX, mouseY);

        // Widgets (stop button, rename box)
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    private void renderTrackList(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        List<MusicEntry> entries = RadioMusicManager.INSTANCE.getEntries();
        // Example: listH 208 gives 10 visible rows; with 15 entries maxScroll is 5.
        int visibleRows = listH / ROW_H;
        int maxScroll = Math.max(0, entries.size() - visibleRows);
        // The entry list can shrink between frames (for example after a delete), so the stored
        // offset is clamped again here.
        scrollOffset = Math.min(scrollOffset, maxScroll);

        // Section separator
        boolean hasVanilla = entries.stream().anyMatch(e -> !e.isCustom());

        int y = listY;
        boolean inCustomSection = false;

        hoveredRow = -1;
        for (int i = scrollOffset; i < entries.size() && y < listY + listH; i++, y += ROW_H) {
            MusicEntry entry = entries.get(i);

            // Draw custom section header
            if (entry.isCustom() && hasVanilla && !inCustomSection) {
                inCustomSection = true;
                // The header is drawn only if its 12 pixels fit; drawing it pushes every following
                // row down by 12.
                if (y + 12 <= listY + listH) {
                    g.fill(listX, y, listX + listW, y + 12, COL_BG);
                    g.text(this.font, "--- Custom Tracks ---", listX + 4, y + 2, COL_TEXT_DIM);
                    y += 12;
                    if (y >= listY + listH) break;
                }
            }

            boolean playing = isEntryPlaying(entry);
            boolean rowHovered = mouseX >= listX && mouseX < listX + listW
                    && mouseY >= y && mouseY < y + ROW_H;

            if (rowHovered) hoveredRow = i;

            // Row background
            int bg = playing ? COL_ROW_PLAYING : (rowHovered ? COL_ROW_HOVER : (i % 2 == 0 ? COL_ROW_EVEN : COL_ROW_ODD));
            g.fill(listX, y, listX + listW, y + ROW_H, bg);

            // Checkbox
            int checkX = listX + 3;
            int checkY = y + 4;
            drawCheckbox(g, checkX, checkY, entry.isEnabled());

            // Track name
            String name = entry.getDisplayName();

            // Max width for text: leave room for buttons
            int nameMaxW = listW - 80 - (entry.isCustom() ? 20 : 0);
            if (this.font.width(name) > nameMaxW) {
                name = this.font.plainSubstrByWidth(name, nameMaxW - 6) + "...";
            }

            int textColor = entry.isEnabled() ? COL_TEXT : COL_TEXT_DIM;
            if (playing) textColor = COL_GREEN;
            g.text(this.font, name, listX + 18, y + 6, textColor);

            // Right side buttons
            int btnX = listX + listW - 2;

            // Delete button
            btnX -= 18;
            boolean delHov = mouseX >= btnX && mouseX < btnX + 16 && mouseY >= y + 2 && mouseY < y + ROW_H - 2;
            // The x is dimmed on vanilla rows because clicking it there toggles the track instead
            // of removing it.
            drawSmallButton(g, btnX, y + 2, 16, 16, "x", delHov, entry.isCustom() ? COL_RED : COL_TEXT_DIM);

            // Play/Stop button
            btnX -= 20;
            boolean playHov = mouseX >= btnX && mouseX < btnX + 18 && mouseY >= y + 2 && mouseY < y + ROW_H - 2;
            drawSmallButton(g, btnX, y + 2, 18, 16, playing ? "||" : ">", playHov, playing ? COL_GREEN : COL_ACCENT);

            // Rename button (custom only)
            if (entry.isCustom()) {
                btnX -= 20;
                boolean renHov = mouseX >= btnX && mouseX < btnX + 18 && mouseY >= y + 2 && mouseY < y + ROW_H - 2;
                drawSmallButton(g, btnX, y + 2, 18, 16, "R", renHov, COL_ORANGE);
            }
        }

        // Empty space below track list
        if (y < listY + listH) {
            g.fill(listX, y, listX + listW, listY + listH, COL_BG);
        }

        // Scrollbar
        if (entries.size() > visibleRows && visibleRows > 0) {
            int scrollBarX = listX + listW - 3;
            int scrollBarH = listH;
            g.fill(scrollBarX, listY, scrollBarX + 3, listY + scrollBarH, 0xFF222233);

            // Example: listH 208, 10 visible rows and 15 entries give a thumb of max(16, 138) =
            // 138. At offset 5 the thumb moves down (208 - 138) * 5 / 5 = 70 pixels, to the bottom
            // of the bar.
            int thumbH = Math.max(16, scrollBarH * visibleRows / entries.size());
            int thumbY = listY + (scrollBarH - thumbH) * scrollOffset / Math.max(1, entries.size() - visibleRows);
            g.fill(scrollBarX, thumbY, scrollBarX + 3, thumbY + thumbH, COL_ACCENT_DIM);
        }
    }

    private boolean isEntryPlaying(MusicEntry entry) {
        if (entry.isCustom()) {
            // A custom entry counts as playing only while the player is active and its current
            // file path equals the entry's path.
            String current = CustomAudioPlayer.INSTANCE.getCurrentFile();
            return CustomAudioPlayer.INSTANCE.isPlaying()
                    && current != null && current.equals(entry.getFilePath());
        } else {
            return entry.getId().equals(RadioMusicManager.INSTANCE.getPlayingVanillaId());
        }
    }

    private void drawCheckbox(GuiGraphicsExtractor g, int x, int y, boolean checked) {
        // A 10-pixel square whose outer pixel ring acts as a border around the inner fill.
        g.fill(x, y, x + 10, y + 10, checked ? COL_CHECK_ON : COL_CHECK_OFF);
        g.fill(x + 1, y + 1, x + 9, y + 9, checked ? 0xFF66DD66 : 0xFF333344);
        if (checked) {
            // Simple checkmark
            g.fill(x + 3, y + 5, x + 5, y + 7, 0xFFFFFFFF);
            g.fill(x + 5, y + 3, x + 7, y + 7, 0xFFFFFFFF);
        }
    }

    private void drawSmallButton(GuiGraphicsExtractor g, int x, int y, int w, int h, String label, boolean hovered, int color) {
        int bg = hovered ? 0xFF333355 : 0xFF222233;
        g.fill(x, y, x + w, y + h, bg);
        // Border
        g.fill(x, y, x + w, y + 1, COL_BORDER);
        g.fill(x, y + h - 1, x + w, y + h, COL_BORDER);
        g.fill(x, y, x + 1, y + h, COL_BORDER);
        g.fill(x + w - 1, y, x + w, y + h, COL_BORDER);

        int textW = this.font.width(label);
        // Centres the label in the button; the +1 nudges the text down a pixel.
        g.text(this.font, label, x + (w - textW) / 2, y + (h - this.font.lineHeight) / 2 + 1, color);
    }

    private void drawPanel(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, COL_PANEL);
        g.fill(x, y, x + w, y + 1, COL_BORDER);
        g.fill(x, y + h - 1, x + w, y + h, COL_BORDER);
        g.fill(x, y, x + 1, y + h, COL_BORDER);
        g.fill(x + w - 1, y, x + w, y + h, COL_BORDER);
    }

    private void drawHLine(GuiGraphicsExtractor g, int x, int y, int w) {
        g.fill(x, y, x + w, y + 1, COL_BORDER);
    }

    // --- Input Handling ---

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        double mouseX = event.x();
        double mouseY = event.y();

        // Confirm rename if clicking elsewhere; a click in the box only edits it
        if (renamingEntry != null) {
            if (renameBox.isMouseOver(mouseX, mouseY)) return super.mouseClicked(event, doubled);
            // Confirming first lets the same click still act on the list or on the widgets.
            confirmRename();
        }

        // Track list clicks
        List<MusicEntry> entries = RadioMusicManager.INSTANCE.getEntries();
        int y = listY;
        boolean inCustomSection = false;
        // The rows are walked from scrollOffset the same way renderTrackList walks them, so the
        // hit areas line up with what was drawn.
        boolean hasVanilla = entries.stream().anyMatch(e -> !e.isCustom());

        for (int i = scrollOffset; i < entries.size() && y < listY + listH; i++, y += ROW_H) {
            MusicEntry entry = entries.get(i);

            if (entry.isCustom() && hasVanilla && !inCustomSection) {
                inCustomSection = true;
                // Skips the custom section header height so the following rows match their drawn
                // positions.
                y += 12;
                if (y >= listY + listH) break;
            }

            // Inside a row, button areas are tested from right to left; the first one hit handles
            // the click and consumes it.
            if (mouseY >= y && mouseY < y + ROW_H && mouseX >= listX && mouseX < listX + listW) {
                int mx = (int) mouseX;

                // Check button areas (right side)
                int btnX = listX + listW - 2;

                // Delete button (toggles vanilla tracks instead)
                int delX = btnX - 18;
                // Delete removes custom entries; on vanilla entries it flips the enabled flag and
                // saves.
                if (mx >= delX && mx < delX + 16) {
                    if (entry.isCustom()) {
                        RadioMusicManager.INSTANCE.removeEntry(entry);
                    } else {
                        entry.setEnabled(!entry.isEnabled());
                        RadioMusicManager.INSTANCE.save();
                    }
                    return true;
                }

                // Play/Stop button
                int playX = delX - 20;
                // Stops everything if this entry is playing; otherwise starts it through the
                // manager call that matches its kind.
                if (mx >= playX && mx < playX + 18) {
                    if (isEntryPlaying(entry)) {
                        RadioMusicManager.INSTANCE.stopAll();
                    } else {
                        if (entry.isCustom()) {
                            RadioMusicManager.INSTANCE.playCustom(entry);
                        } else {
                            RadioMusicManager.INSTANCE.playVanilla(entry);
                        }
                    }
                    return true;
                }

                // Rename button (custom only)
                if (entry.isCustom()) {
                    int renX = playX - 20;
                    if (mx >= renX && mx < renX + 18) {
                        startRename(entry, i, y);
                        return true;
                    }
                }

                // Checkbox
                if (mx >= listX + 3 && mx < listX + 13) {
                    entry.setEnabled(!entry.isEnabled());
                    RadioMusicManager.INSTANCE.save();
                    return true;
                }
            }
        }

        return super.mouseClicked(event, doubled);
    }

    private void startRename(MusicEntry entry, int rowIndex, int rowY) {
        // Clears any earlier rename first, so only one entry is ever being edited.
        cancelRename();
        renamingEntry = entry;
        renameBox.setValue(entry.getDisplayName());
        renameBox.setVisible(true);
        renameBox.setFocused(true);
        // The box starts over the name at listX+18 and is 308 pixels wide, reaching listX+326, so
        // it covers the rename and play buttons but leaves delete visible.
        int renameW = listW - 40;
        renameBox.setX(listX + 18);
        renameBox.setY(rowY + 1);
        renameBox.setWidth(renameW);
        // Screen focus must move to the box so typed characters reach it.
        this.setFocused(renameBox);
    }

    private void confirmRename() {
        if (renamingEntry != null) {
            // A blank or whitespace-only name keeps the old name, but the manager still saves.
            String newName = renameBox.getValue().trim();
            if (!newName.isEmpty()) {
                renamingEntry.setDisplayName(newName);
            }
            RadioMusicManager.INSTANCE.save();
        }
        cancelRename();
    }

    private void cancelRename() {
        renamingEntry = null;
        renameBox.setVisible(false);
        renameBox.setValue("");
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int keyCode = event.key();

        // While renaming, Enter confirms and Escape cancels the rename instead of closing the
        // screen; every other key goes straight to the box.
        if (renamingEntry != null) {
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                confirmRename();
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                cancelRename();
                return true;
            }
            // Let the EditBox handle other keys
            return renameBox.keyPressed(event);
        }

        // Escape goes through onClose so any pending rename is dropped and the list is saved.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            this.onClose();
            return true;
        }

        return super.keyPressed(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (mouseX >= listX && mouseX < listX + listW && mouseY >= listY && mouseY < listY + listH) {
            int visibleRows = listH / ROW_H;
            int maxScroll = Math.max(0, RadioMusicManager.INSTANCE.getEntries().size() - visibleRows);
            // Scrolling up (positive scrollY) lowers the offset. Example: offset 3 and scrollY 0.5
            // give 2.5, which the int cast truncates to 2; offset 0 and scrollY 1 clamp to 0.
            scrollOffset = (int) Math.max(0, Math.min(maxScroll, scrollOffset - scrollY));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }
}
