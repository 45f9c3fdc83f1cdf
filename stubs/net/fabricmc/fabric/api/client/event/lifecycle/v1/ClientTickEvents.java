// Stand-in for Fabric API's client tick events.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

/** Events of the client's tick. */
public final class ClientTickEvents {
    /** Fired at the end of each client tick. */
    public static final Event<EndTick> END_CLIENT_TICK =
            new Event<>(listeners -> client -> listeners.forEach(l -> l.onEndTick(client)));

    private ClientTickEvents() {}

    /** A listener of {@link #END_CLIENT_TICK}. */
    public interface EndTick { void onEndTick(Minecraft client); }
}
