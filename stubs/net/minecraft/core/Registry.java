// Stand-in for the game's registry (net.minecraft.core): values by id, in registration order.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;

/** A registry of game objects by id. */
public class Registry<T> {
    private final Map<Identifier, T> values = new LinkedHashMap<>();

    public void register(Identifier id, T value) { values.put(id, value); }

    public boolean containsKey(Identifier id) { return values.containsKey(id); }

    public Set<Identifier> keySet() { return values.keySet(); }

    public T getValue(Identifier id) { return values.get(id); }
}
