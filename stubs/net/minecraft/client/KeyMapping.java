// Stand-in for the game's key mapping (net.minecraft.client): counts the clicks of a bound key.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.resources.Identifier;

/** A named key binding. */
public class KeyMapping {
    /** A group of key mappings in the controls screen. */
    public record Category(Identifier id) {
        public static Category register(Identifier id) { return new Category(id); }
    }

    /** The mappings the game reads, as registered with it. */
    public static final List<KeyMapping> ALL = new CopyOnWriteArrayList<>();

    private final String name;
    private final int key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.name = name;
        this.key = key;
    }

    /** A press of a key: each mapping bound to it counts a click. */
    public static void click(int key) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key == key) mapping.clickCount++;
        }
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public String getName() { return name; }

    public int getKey() { return key; }
}
