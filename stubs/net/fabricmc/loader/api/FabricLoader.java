// Stand-in for Fabric Loader (net.fabricmc.loader.api): the game directory it was started with.
package net.fabricmc.loader.api;

import java.nio.file.Path;

/** The loader the game was started by. */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private Path gameDir;

    private FabricLoader() {}

    public static FabricLoader getInstance() { return INSTANCE; }

    public Path getGameDir() { return gameDir; }

    /** Set by the game at start, from {@code --gameDir}. */
    public void setGameDir(Path gameDir) { this.gameDir = gameDir; }
}
