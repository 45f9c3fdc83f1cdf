/*
 * Holds one row of the radio list: an id, an editable display name, an enabled flag and, for
 * custom entries, the backing file path. The two factories fix the id's shape: vanilla entries use
 * the sound identifier's string form, while custom entries prefix the file path with "custom:".
 * getSoundLocation turns the id back into an identifier only for non-custom entries.
 */
package com.renbelia.mcradio.music;

import net.minecraft.resources.Identifier;

/**
 * A single entry in the MCRadio music list.
 * Can represent either a vanilla Minecraft sound or a custom audio file.
 */
public class MusicEntry {
    private String id;
    private String displayName;
    private boolean enabled;
    private final boolean custom;
    private String filePath;

    public MusicEntry(String id, String displayName, boolean enabled, boolean custom, String filePath) {
        this.id = id;
        this.displayName = displayName;
        this.enabled = enabled;
        this.custom = custom;
        this.filePath = filePath;
    }

    public static MusicEntry vanilla(Identifier soundId, String displayName) {
        // Vanilla entries are enabled by default
        return new MusicEntry(soundId.toString(), displayName, true, false, null);
    }

    public static MusicEntry custom(String filePath, String displayName) {
        // The prefix keeps custom ids apart from registry ids; for example, path "/music/a.ogg"
        // gives the id "custom:/music/a.ogg".
        return new MusicEntry("custom:" + filePath, displayName, true, true, filePath);
    }

    public String getId() { return id; }

    public String getDisplayName() { return displayName; }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isCustom() { return custom; }

    public String getFilePath() { return filePath; }

    public Identifier getSoundLocation() {
        // A custom id carries a file path rather than an identifier, so it is not parsed and null
        // is returned.
        if (custom) return null;
        return Identifier.parse(id);
    }
}
