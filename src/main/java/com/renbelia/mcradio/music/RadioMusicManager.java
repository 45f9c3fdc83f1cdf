/*
 * A single shared instance builds the music list from the sound registry, restores user changes
 * from mcradio/data.json and tracks what the radio itself is playing. init must run first, because
 * it sets the save path and fills the list; save and loadSaved do nothing while that path is null.
 * The sound-engine mixin consults this manager on every music play: isAllowingOwnPlay lets the
 * manager's own play call pass, isActivelyPlaying blocks other music while a station plays, and
 * isBlocked drops disabled vanilla tracks. Custom files are handed to CustomAudioPlayer, and each
 * play method calls stopAll first.
 */
package com.renbelia.mcradio.music;

import com.renbelia.mcradio.audio.CustomAudioPlayer;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

import org.slf4j.Logger;

/**
 * Manages the radio music list, enabled/disabled state, custom entries,
 * persistence, and playback state.
 */
public class RadioMusicManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * The constructor is private, so the mixin and the rest of the code reach the manager only
     * through this eager instance.
     */
    public static final RadioMusicManager INSTANCE = new RadioMusicManager();

    /** All entries: vanilla sounds first, custom after. */
    private final List<MusicEntry> entries = new CopyOnWriteArrayList<>();

    /** Currently playing vanilla sound ID (for the "currently playing" display), or null */
    private volatile String playingVanillaId = null;

    /** Current SoundInstance being played by us, or null */
    private volatile SoundInstance playingInstance = null;

    /** Flag: we are the ones calling play right now */
    private volatile boolean allowingOwnPlay = false;

    /**
     * Stays null until init runs, so nothing is loaded or persisted before then.
     */
    private Path saveFile;

    private RadioMusicManager() {}

    /**
     * Vanilla entries must be in the list before loadSaved runs, because saved states and names
     * are applied only to entries that already exist. A failure to create the directory is only
     * logged, and init carries on.
     */
    public void init(Path gameDir) {
        Path radioDir = gameDir.resolve("mcradio");
        try { Files.createDirectories(radioDir); } catch (IOException e) {
            LOGGER.error("Failed to create mcradio directory", e);
        }
        this.saveFile = radioDir.resolve("data.json");
        loadVanillaEntries();
        loadSaved();
    }

    // ---- Vanilla discovery ----

    private void loadVanillaEntries() {
        // LinkedHashMap keeps insertion order, so the known tracks appear in the list in exactly
        // this order.
        Map<String, String> friendlyNames = new LinkedHashMap<>();
        friendlyNames.put("minecraft:music.menu", "Main Menu");
        friendlyNames.put("minecraft:music.creative", "Creative Mode");
        friendlyNames.put("minecraft:music.game", "Overworld");
        friendlyNames.put("minecraft:music.game.creative", "Creative (In-game)");
        friendlyNames.put("minecraft:music.game.end", "The End");
        friendlyNames.put("minecraft:music.game.nether_wastes", "Nether Wastes");
        friendlyNames.put("minecraft:music.game.basalt_deltas", "Basalt Deltas");
        friendlyNames.put("minecraft:music.game.crimson_forest", "Crimson Forest");
        friendlyNames.put("minecraft:music.game.warped_forest", "Warped Forest");
        friendlyNames.put("minecraft:music.game.soul_sand_valley", "Soul Sand Valley");
        friendlyNames.put("minecraft:music.game.underwater", "Underwater");
        friendlyNames.put("minecraft:music.game.deep_dark", "Deep Dark");
        friendlyNames.put("minecraft:music.credits", "End Credits");
        friendlyNames.put("minecraft:music.dragon", "Ender Dragon");
        friendlyNames.put("minecraft:music.end.boss", "End Boss");
        friendlyNames.put("minecraft:music.under_water", "Underwater (alt)");

        // Ids in this set are skipped by the discovery pass even when they were not added above,
        // so an unregistered known id never gets a generated name.
        Set<String> knownIds = new LinkedHashSet<>(friendlyNames.keySet());

        // Known sounds first with friendly names
        for (Map.Entry<String, String> e : friendlyNames.entrySet()) {
            Identifier soundId = Identifier.parse(e.getKey());
            // Ids missing from the sound registry are left out of the list.
            if (BuiltInRegistries.SOUND_EVENT.containsKey(soundId)) {
                entries.add(MusicEntry.vanilla(soundId, e.getValue()));
            }
        }
        // Discover any extra music sounds not in the friendly list
        for (Identifier key : BuiltInRegistries.SOUND_EVENT.keySet()) {
            // getPath excludes the namespace, so music sounds from other namespaces are picked up
            // too.
            if (!key.getPath().startsWith("music.")) continue;
            if (knownIds.contains(key.toString())) continue;
            if (entries.stream().anyMatch(e -> e.getId().equals(key.toString()))) continue;
            entries.add(MusicEntry.vanilla(key, generateDisplayName(key)));
        }
    }

    private static String generateDisplayName(Identifier soundId) {
        // Callers pass only paths that start with "music.". For example,
        // "minecraft:music.game.lush_caves" becomes "game.lush caves", then "game / lush caves",
        // and finally "Game / lush caves". A path of exactly "music." falls back to the raw path,
        // and "mymod:music.boss" yields "[mymod] Boss".
        String path = soundId.getPath().substring("music.".length());
        path = path.replace("_", " ").replace(".", " / ");
        String name = path.isEmpty() ? soundId.getPath() : Character.toUpperCase(path.charAt(0)) + path.substring(1);
        if (!"minecraft".equals(soundId.getNamespace())) name = "[" + soundId.getNamespace() + "] " + name;
        return name;
    }

    // ---- Persistence ----

    private void loadSaved() {
        // Without a file, the defaults stay in place: every vanilla entry is enabled and there are
        // no custom entries.
        if (saveFile == null || !Files.exists(saveFile)) return;
        try (Reader r = new InputStreamReader(new FileInputStream(saveFile.toFile()), StandardCharsets.UTF_8)) {
            // Any exception aborts the rest of the load, but sections already applied (for
            // example, enabled states) keep their changes.
            JsonObject root = JsonParser.parseReader(r).getAsJsonObject();

            JsonObject states = root.getAsJsonObject("enabled");
            if (states != null) {
                for (MusicEntry e : entries) {
                    if (e.isCustom()) continue;
                    // Try full ID first, then short path
                    String stateKey = resolveKey(states, e.getId());
                    if (stateKey != null) e.setEnabled(states.get(stateKey).getAsBoolean());
                }
            }
            JsonObject names = root.getAsJsonObject("displayNames");
            if (names != null) {
                for (MusicEntry e : entries) {
                    if (e.isCustom()) continue;
                    String nameKey = resolveKey(names, e.getId());
                    if (nameKey != null) e.setDisplayName(names.get(nameKey).getAsString());
                }
            }
            JsonArray customs = root.getAsJsonArray("custom");
            if (customs != null) {
                for (JsonElement el : customs) {
                    JsonObject obj = el.getAsJsonObject();
                    String path = obj.get("filePath").getAsString();
                    String name = obj.get("displayName").getAsString();
                    // A missing "enabled" key means disabled for custom entries, unlike vanilla
                    // entries, which default to enabled.
                    boolean enabled = obj.has("enabled") && obj.get("enabled").getAsBoolean();
                    // Files that no longer exist are dropped and so vanish from the file on the
                    // next save. When the JSON repeats a file path, only the first occurrence is
                    // kept.
                    if (new File(path).exists()
                        && entries.stream().noneMatch(e -> path.equals(e.getFilePath()))) {
                        MusicEntry ce = MusicEntry.custom(path, name);
                        ce.setEnabled(enabled);
                        entries.add(ce);
                    }
                }
            }
        } catch (Exception e) {
            // The catch is broad, so malformed JSON, wrong value types or a missing filePath are
            // only logged.
            LOGGER.error("Failed to load MCRadio data", e);
        }
    }

    /** Resolve a JSON key from the fully-qualified ID: try namespace:path, then just path. */
    private static String resolveKey(JsonObject obj, String fullId) {
        if (obj.has(fullId)) return fullId;
        // For example, a file keyed "music.menu" still applies to the entry
        // "minecraft:music.menu", although save itself always writes full ids.
        int colon = fullId.indexOf(':');
        if (colon >= 0) {
            String pathOnly = fullId.substring(colon + 1);
            if (obj.has(pathOnly)) return pathOnly;
        }
        return null;
    }

    /**
     * Rewrites the whole file from the current list: vanilla states and names are keyed by full
     * id, and custom entries are written as an array in list order.
     */
    public void save() {
        if (saveFile == null) return;
        try (Writer w = new OutputStreamWriter(new FileOutputStream(saveFile.toFile()), StandardCharsets.UTF_8)) {
            JsonObject root = new JsonObject();
            JsonObject states = new JsonObject();
            JsonObject names = new JsonObject();
            JsonArray customs = new JsonArray();
            for (MusicEntry e : entries) {
                if (e.isCustom()) {
                    JsonObject obj = new JsonObject();
                    obj.addProperty("filePath", e.getFilePath());
                    obj.addProperty("displayName", e.getDisplayName());
                    obj.addProperty("enabled", e.isEnabled());
                    customs.add(obj);
                } else {
                    states.addProperty(e.getId(), e.isEnabled());
                    names.addProperty(e.getId(), e.getDisplayName());
                }
            }
            root.add("enabled", states);
            root.add("displayNames", names);
            root.add("custom", customs);
            new GsonBuilder().setPrettyPrinting().create().toJson(root, w);
        } catch (IOException e) {
            LOGGER.error("Failed to save MCRadio data", e);
        }
    }

    // ---- API: entries ----

    public List<MusicEntry> getEntries() { return entries; }

    /** Returns true if this vanilla sound should be blocked (disabled by user). */
    public boolean isBlocked(Identifier soundLocation) {
        // A linear scan: only a vanilla entry with this exact id that is disabled blocks the
        // sound, and a sound not in the list is never blocked.
        String fullId = soundLocation.toString();
        for (MusicEntry e : entries) {
            if (!e.isCustom() && e.getId().equals(fullId) && !e.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    // ---- API: playback ----

    public void playVanilla(MusicEntry entry) {
        // Clears any custom playback and any previous instance of ours before the new track
        // starts.
        stopAll();
        Minecraft mc = Minecraft.getInstance();
        Identifier soundId = Identifier.parse(entry.getId());
        SoundEvent event = BuiltInRegistries.SOUND_EVENT.getValue(soundId);
        // With no registered event, nothing plays and the state stays as stopAll cleared it.
        if (event == null) {
            LOGGER.warn("MCRadio: sound event not found: {}", entry.getId());
            return;
        }
        SimpleSoundInstance instance = SimpleSoundInstance.forMusic(event);
        playingVanillaId = entry.getId();
        playingInstance = instance;
        // Stops the game's own music manager so its track does not overlap the station.
        mc.getMusicManager().stopPlaying();
        // While this flag is true, the mixin lets the MUSIC sound through; without it, this play
        // could be treated as foreign music and blocked, for example when the entry is disabled.
        allowingOwnPlay = true;
        mc.getSoundManager().play(instance);
        allowingOwnPlay = false;
    }

    public void playCustom(MusicEntry entry) {
        stopAll();
        // Custom playback state lives in the player, so playingVanillaId stays null after this
        // call.
        CustomAudioPlayer.INSTANCE.play(entry.getFilePath());
    }

    public void stopAll() {
        CustomAudioPlayer.INSTANCE.stop();
        Minecraft mc = Minecraft.getInstance();
        // The null check lets stopAll run even when no client instance is available; the tracked
        // fields are cleared either way.
        if (mc != null) {
            mc.getMusicManager().stopPlaying();
            // Also stop our own playing sound, if any
            if (playingInstance != null) {
                mc.getSoundManager().stop(playingInstance);
            }
        }
        playingVanillaId = null;
        playingInstance = null;
    }

    public boolean isActivelyPlaying() {
        // Custom playback is counted through the player; vanilla playback goes through
        // getPlayingVanillaId, which may clear stale state as a side effect.
        return getPlayingVanillaId() != null || CustomAudioPlayer.INSTANCE.isPlaying();
    }

    public boolean isAllowingOwnPlay() { return allowingOwnPlay; }

    public SoundInstance getPlayingInstance() { return playingInstance; }

    /** The vanilla track we play, or null; cleared once the sound engine has let it end. */
    public String getPlayingVanillaId() {
        Minecraft mc = Minecraft.getInstance();
        // This is how the natural end of a track is detected: once the engine stops reporting the
        // instance as active, both fields are reset lazily here.
        if (playingInstance != null && mc != null && !mc.getSoundManager().isActive(playingInstance)) {
            playingVanillaId = null;
            playingInstance = null;
        }
        return playingVanillaId;
    }

    public void addCustomFile(File file) {
        String path = file.getAbsolutePath();
        // A path that is already listed is ignored, and nothing is saved.
        if (entries.stream().anyMatch(e -> path.equals(e.getFilePath()))) return;
        String name = file.getName();
        // "song.final.ogg" becomes "song.final", while ".hidden" keeps its full name because the
        // dot is at index 0.
        if (name.lastIndexOf('.') > 0) name = name.substring(0, name.lastIndexOf('.'));
        MusicEntry entry = MusicEntry.custom(path, name);
        entry.setEnabled(true);
        entries.add(entry);
        save();
    }

    public void removeEntry(MusicEntry entry) {
        // Vanilla entries can be removed too; save then omits them, and the next init re-adds them
        // enabled with their default name.
        entries.remove(entry);
        // Custom playback stops only when the removed entry's path equals the file currently
        // playing.
        if (entry.getFilePath() != null && entry.getFilePath().equals(CustomAudioPlayer.INSTANCE.getCurrentFile()))
            CustomAudioPlayer.INSTANCE.stop();
        save();
    }

    /**
     * Unlike isActivelyPlaying, this ignores vanilla playback.
     */
    public boolean isPlayingCustom() { return CustomAudioPlayer.INSTANCE.isPlaying(); }
}
