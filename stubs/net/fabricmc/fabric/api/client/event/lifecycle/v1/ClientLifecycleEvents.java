// Stand-in for Fabric API's client lifecycle events.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

/** Events of the client's life. */
public final class ClientLifecycleEvents {
    /** Fired once the client has started. */
    public static final Event<ClientStarted> CLIENT_STARTED =
            new Event<>(listeners -> client -> listeners.forEach(l -> l.onClientStarted(client)));

    private ClientLifecycleEvents() {}

    /** A listener of {@link #CLIENT_STARTED}. */
    public interface ClientStarted { void onClientStarted(Minecraft client); }
}
