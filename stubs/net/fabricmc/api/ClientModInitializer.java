// Stand-in for Fabric Loader's client entry point type (net.fabricmc.api).
package net.fabricmc.api;

/** A mod's client entry point, named under "client" in fabric.mod.json. */
public interface ClientModInitializer {
    void onInitializeClient();
}
