// Stand-in for NeoForge (host program): the game's folders.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    /**
     * Only the config folder is stubbed.
     */
    CONFIGDIR;

    private static Path gameDir;

    public static void loadAbsolutePaths(Path root) throws IOException {
        gameDir = root;
        Files.createDirectories(CONFIGDIR.get());
    }

    public Path get() {
        return gameDir.resolve("config");
    }
}
